/*
 * Runnable that starts the owning UnlockProperty's authentication when posted.
 */
package unlock;

class ResetTask implements Runnable {
    final UnlockProperty owner;

    ResetTask(UnlockProperty owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UnlockProperty.runAuthenticationOf(owner);
    }
}
