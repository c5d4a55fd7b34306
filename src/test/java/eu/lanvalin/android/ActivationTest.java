/*
 * Tests the imprint, help and activation screens, each opened from the main screen's menu on a
 * device that Device.tryApp prepares. The helpers web and activation tap a menu item, take the
 * intent the main activity started and build the target activity from it. loaded reads the URL the
 * WebView last loaded. enter types a code and sends the editor's done action, which the activation
 * screen reacts to as a submitted code. Purchases are put into the store through StoreForTests
 * before the buy button is pressed.
 */
package eu.lanvalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.StoreForTests;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import eu.lanvalin.android.activities.ActivationActivity;
import eu.lanvalin.android.activities.MainActivity;
import eu.lanvalin.android.activities.SplashActivity;
import eu.lanvalin.android.activities.WebViewActivity;
import eu.lanvalin.android.helper.ActivationHelper;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

/** J17 imprint, J18 help, J19 activation */
public class ActivationTest extends AppTest {

    /**
     * Taps the menu item, then builds WebViewActivity from the intent the main activity just
     * queued, so the page it loads is the one the menu chose.
     */
    static WebViewActivity web(MainActivity main, int item) {
        Device.menu(main, item);
        return Robolectric.buildActivity(WebViewActivity.class, Device.nextStarted(main)).setup().get();
    }

    static String loaded(WebViewActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void theImprintIsThePageInTheAppsAssets() throws Exception {
        WebViewActivity web = web(Device.tryApp(), R.id.menu_tv_item4);
        assertEquals("file:///android_asset/html/lanvalinImprint.html", loaded(web));
        // The asset itself is opened to check that the page under that URL exists and carries its
        // heading.
        try (InputStream page = web.getAssets().open("html/lanvalinImprint.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Impressum</h1>"));
        }
    }

    @Test
    public void helpLoadsTheHelpPageOnlyWithANetwork() {
        MainActivity main = Device.tryApp();
        assertTrue(loaded(web(main, R.id.menu_item_help)).startsWith("http://www.calendar-vendor.example/"));

        // With no active network, the help item shows a dialog instead of starting the web screen.
        shadowOf((ConnectivityManager) main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Device.menu(main, R.id.menu_item_help);
        AlertDialog noNetwork = Device.latestDialog();
        assertEquals(main.getString(R.string.noInternetConnectionAvailable),
                ((TextView) noNetwork.findViewById(android.R.id.message)).getText().toString());
        // No activity was queued after the dialog, so help without a network starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static ActivationActivity activation(MainActivity main) {
        Device.menu(main, R.id.menu_tv_item1);
        return Robolectric.buildActivity(ActivationActivity.class, Device.nextStarted(main)).setup().get();
    }

    /**
     * Sending IME_ACTION_DONE to the field submits the code the same way the keyboard's done key
     * does.
     */
    static void enter(ActivationActivity activation, String code) {
        EditText text = activation.findViewById(R.id.activateCodeText);
        text.setText(code);
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void aCodeIsRefusedAnEmptyCodeDeactivatesBuyingAnswersUnpaidAndTheCodeCanBeShown() {
        MainActivity main = Device.tryApp();
        ActivationActivity activation = activation(main);
        ImageView mark = activation.findViewById(R.id.activateCheckMark);
        enter(activation, "ABC-123");
        // The check mark gets its drawable only once the code has been checked, so the test waits
        // for it before reading which image was set.
        Device.waitFor(() -> mark.getDrawable() != null);
        assertEquals(R.drawable.checkmarkfalse, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertFalse(ActivationHelper.isActivated(activation));

        EditText code = activation.findViewById(R.id.activateCodeText);
        // The show-code checkbox switches the field between plain text and password input, and a
        // second click hides the code again.
        activation.findViewById(R.id.activationShowCodeCb).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, code.getInputType());
        activation.findViewById(R.id.activationShowCodeCb).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, code.getInputType());

        // Buying: the store answers unpaid and the purchase controls stay
        activation.findViewById(R.id.btn_activity_activate_in_app_purchase_button).performClick();
        Device.waitFor(() -> true);
        assertFalse(ActivationHelper.isActivatedByInAppPurchase(activation));
        assertEquals(View.VISIBLE, activation.findViewById(R.id.llIappPurchase).getVisibility());

        enter(activation, "");
        // While the latest dialog is still the progress dialog the lambda gives null, so the wait
        // goes on until the restart dialog replaces it.
        AlertDialog restart = Device.waitFor(() -> Device.latestDialog() instanceof ProgressDialog ? null : Device.latestDialog());
        assertEquals(activation.getString(R.string.deactivationRestartDialogTitle), shadowOf(restart).getTitle());
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the restart starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), Device.nextStarted(activation).getComponent().getClassName());
    }

    @Test
    public void aPurchaseInTheStoreActivatesThroughTheBuyButton() {
        MainActivity main = Device.tryApp();
        ActivationActivity activation = activation(main);
        // The full-version purchase is in the store before the button is pressed, so the purchase
        // check finds it paid and asks for a restart.
        StoreForTests.buy("lanvalin_fullversion", "f325dc67c5ef92760c8d60f609d47cbf");
        activation.findViewById(R.id.btn_activity_activate_in_app_purchase_button).performClick();
        AlertDialog restart = Device.latestDialog();
        assertEquals(activation.getString(R.string.activationRestartDialogTitle), shadowOf(restart).getTitle());
        assertTrue(ActivationHelper.isActivatedByInAppPurchase(activation));
        assertEquals(View.VISIBLE, activation.findViewById(R.id.llActivatedByInAppPurchase).getVisibility());
    }

    @Test
    public void deactivatingKeepsTheSettingsAndThePurchaseAndDropsTheActivation() {
        // Every setting is set before deactivate runs on the application context. The asserts then
        // show which values deactivate clears: the code and demo flag. Country, first day,
        // language and the purchase flag are kept.
        SharedPreferenceHelper.setCountry(Device.app(), "uk");
        SharedPreferenceHelper.setFirstDayOfWeek(Device.app(), Calendar.SUNDAY);
        SharedPreferenceHelper.setLanguage(Device.app(), java.util.Locale.US);
        ActivationHelper.setActivatedByInAppPurchase(Device.app(), true);
        ActivationHelper.setCode(Device.app(), "ABC-123");
        ActivationHelper.setIsDemo(Device.app(), true);
        ActivationHelper.deactivate(Device.app());
        assertEquals("uk", SharedPreferenceHelper.getCountry(Device.app()));
        assertEquals(Calendar.SUNDAY, SharedPreferenceHelper.getFirstDayOfWeek(Device.app()));
        // The language is compared in the lower-case form its toString gives.
        assertEquals("en_us", SharedPreferenceHelper.getLanguage(Device.app()).toString());
        assertTrue(ActivationHelper.isActivatedByInAppPurchase(Device.app()));
        assertNull(ActivationHelper.getCode(Device.app()));
        assertFalse(ActivationHelper.isDemo(Device.app()));
    }
}
