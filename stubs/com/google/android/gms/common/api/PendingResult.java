/*
 * Stand-in for Google Play services (see README, stubs/): the stand-in answers each request in
 * this process, so the result is known at once and handed to the callback when it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
