/*
 * Splits MultiAutoCompleteTextView input at space characters, so each space-separated word is
 * completed on its own and an accepted completion gets a trailing space.
 */
package eu.lanvalin.android.classes;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer
{

    /**
     * Walks back to just after the previous space, then skips spaces up to the cursor. In "foo
     * bar" with the cursor at 7 it returns 4.
     */
    public int findTokenStart(CharSequence text, int cursor)
    {
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    /**
     * Returns the index of the next space at or after the cursor, or the text length if there is
     * none. In "foo bar" from 1 it returns 3.
     */
    public int findTokenEnd(CharSequence text, int cursor)
    {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    /**
     * Text that already ends in a space is returned unchanged; otherwise one space is appended.
     * Spans of Spanned input are copied to the new string so styling survives. Empty text becomes
     * a single space.
     */
    public CharSequence terminateToken(CharSequence text)
    {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        if (i < text.length()) {
            return text;
        } else {
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }
    }
}
