/*
 * Wraps AsyncTask so that the background work and the UI callbacks get the target from a weak
 * reference at each step, and are skipped once it has been collected. Each final override looks
 * the target up, then calls the overload that takes the target as its first argument. Only the
 * background overload is abstract; the two UI overloads do nothing by default.
 */
package com.vallavex.hangjia.task;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that holds its target (usually the Activity that started it) only weakly, so a
 * running task does not keep a closed screen alive. Subclasses get the target handed in; once the
 * target is gone the callbacks are skipped and doInBackground returns null.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget target) {
        mTarget = new WeakReference<WeakTarget>(target);
    }

    @Override
    protected final Result doInBackground(Params... params) {
        // The target is read once into a local, so it cannot be collected between the null check
        // and the call.
        final WeakTarget target = mTarget.get();
        if (target != null) {
            return doInBackground(target, params);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Result result) {
        final WeakTarget target = mTarget.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    @Override
    protected final void onProgressUpdate(Progress... values) {
        final WeakTarget target = mTarget.get();
        if (target != null) {
            onProgressUpdate(target, values);
        }
    }

    protected abstract Result doInBackground(WeakTarget target, Params... params);

    protected void onPostExecute(WeakTarget target, Result result) {
    }

    protected void onProgressUpdate(WeakTarget target, Progress... values) {
    }
}
