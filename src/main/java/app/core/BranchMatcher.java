/*
 * Fixes at construction which of two static A2dpStatusRunnable tests every matches call delegates
 * to.
 */
package app.core;

final class BranchMatcher implements ObjectMatcher {
    final boolean usePrimary;

    BranchMatcher(boolean usePrimary) {
        this.usePrimary = usePrimary;
    }

    @Override
    public boolean matches(Object obj) {
        if (usePrimary) {
            return A2dpStatusRunnable.testPrimary(obj);
        }
        return A2dpStatusRunnable.testAlternate(obj);
    }
}
