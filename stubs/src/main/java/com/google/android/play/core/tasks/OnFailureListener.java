/* Stand-in for Play Core's task failure callback (not served by any reachable registry). */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
