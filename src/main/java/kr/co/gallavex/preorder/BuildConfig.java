package kr.co.gallavex.preorder;

/**
 * Build settings that the code reads (the release build's values).
 */
public final class BuildConfig {
    /** Web contents debugging for the app's web views. */
    public static final boolean LOG_ENABLE = false;

    private BuildConfig() {
    }
}
