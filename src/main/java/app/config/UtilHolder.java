package app.config;

/**
 * Holds the shared AppConfigManager instance.
 */
@SuppressWarnings("PMD")
class UtilHolder {

    /**
     * Class initialization runs once, so every caller shares this single instance.
     */
    final static AppConfigManager instance = new AppConfigManager();
}
