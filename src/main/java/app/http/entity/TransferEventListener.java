/*
 * Callbacks for lifecycle changes of a transfer identified by a long id.
 */
package app.http.entity;

public interface TransferEventListener {

    void onStart(long id);

    void onResume(long id);

    void onPause(long id);

    void onComplete(long id);

    void onError(long id);

    void onCancel(long id);
}
