package app.update;

// Holds the shared CloudConfigStore instance.
class CloudConfigHolder {
    /**
     * Built once when this class is first used; JVM class initialization makes creation lazy and
     * thread-safe.
     */
    static final CloudConfigStore instance = new CloudConfigStore();
}
