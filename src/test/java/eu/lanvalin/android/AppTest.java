package eu.lanvalin.android;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each test runs on a device prepared as the start prepares it, in a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @Before
    public void setUpDevice() throws Exception {
        Device.setUp();
    }

    @After
    public void endProcess() throws Exception {
        Device.endProcess();
    }
}
