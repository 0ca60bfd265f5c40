/*
 * Records whichever callback fires first. get() idles the main looper up to 1000 times with 10 ms
 * sleeps, about 10 seconds. It then throws an AssertionError wrapping the error, throws one for no
 * answer, or returns the value.
 */
package com.solvoria.android.sdk.melvoza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;

/** A listener that records its outcome; get() runs the main looper until one arrives. */
public class Result<T> implements SolvoriaRequestListener<T> {

    public T value;
    public Throwable error;
    /**
     * Kept apart from value so that a successful null result still ends the wait.
     */
    private boolean done;

    @Override
    public void onSuccess(T result) {
        value = result;
        done = true;
    }

    @Override
    public void onFailure(Throwable e) {
        error = e;
        done = true;
    }

    public T get() throws Exception {
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Error is checked before done, since an error means done was set too.
        if (error != null) {
            throw new AssertionError(error);
        }
        if (!done) {
            throw new AssertionError("no answer");
        }
        return value;
    }
}
