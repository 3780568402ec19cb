/*
 * Callback pair for a request: a result on success, or an error bounded by Error on failure.
 */
package com.xiaomi.wugansdk.network;

public interface NetCallback<R, E extends Error> {
    void onSuccess(R result);

    void onFailure(E error);
}
