package eu.lanvalin.android.scratch;

import android.database.Cursor;
import android.provider.ContactsContract;
import org.junit.Test;
import eu.lanvalin.android.AppTest;
import eu.lanvalin.android.Device;

public class ScratchTest extends AppTest {
    @Test
    public void explore() throws Exception {
        Cursor c = Device.app().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
        System.out.println("DBG cursor=" + c + " count=" + (c == null ? -1 : c.getCount()));
    }
}
