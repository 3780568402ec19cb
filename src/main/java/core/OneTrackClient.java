/*
 * Holds the policy in a volatile static, so a value set on one thread is seen by getters on any
 * other. It starts at 0, and setPrivacyPolicy stores any int without checking it.
 */
package core;

/** The global privacy policy of the analytics client: 0 as each client says, 1 never private, 2 always private. */
public class OneTrackClient {
    private static volatile int privacyPolicy;

    public static int getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void setPrivacyPolicy(int policy) {
        privacyPolicy = policy;
    }
}
