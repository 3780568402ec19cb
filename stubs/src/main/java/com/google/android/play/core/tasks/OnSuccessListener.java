/* Stand-in for Play Core's task success callback (not served by any reachable registry). */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
