package com.blueware.agent.android.instrumentation;

import android.os.AsyncTask;

/**
 * The agent's AsyncTask call sites: the task is started as AsyncTask.execute does.
 */
public final class AsyncTaskInstrumentation {

    private AsyncTaskInstrumentation() {
    }

    @SuppressWarnings("unchecked")
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.execute(params);
    }
}
