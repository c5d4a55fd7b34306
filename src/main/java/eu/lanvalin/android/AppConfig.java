package eu.lanvalin.android;

/**
 * Keys of the outside services the app reports to.
 */
public final class AppConfig {

    /** App Center app secret used for crash reporting. */
    public static final String APP_CENTER_APP_ID = "lanvalin-calendar";

    private AppConfig() {
    }
}
