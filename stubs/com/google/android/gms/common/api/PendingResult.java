// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): this one is
// made with its result ready, and hands it to the callback as soon as one is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Runs synchronously here; the SDK calls back on the main thread.
        callback.onResult(result);
    }
}
