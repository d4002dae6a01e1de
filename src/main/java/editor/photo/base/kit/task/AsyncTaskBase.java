/*
 * Adapts android.os.AsyncTask to overridable public methods. The inner task forwards its
 * pre-execute, background and post-execute steps to this object, and execute, cancel and getStatus
 * act on that one task. The task is created once per object and an AsyncTask runs only once, so
 * each instance can be executed once.
 */
package editor.photo.base.kit.task;

import android.os.AsyncTask;

/** A background task run through android.os.AsyncTask, with overridable public steps. */
public abstract class AsyncTaskBase<Params, Progress, Result> {
    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    public final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            AsyncTaskBase.this.onPreExecute();
        }

        @Override
        @SafeVarargs
        protected final Result doInBackground(Params... params) {
            return AsyncTaskBase.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTaskBase.this.onPostExecute(result);
        }
    };

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        task.execute(params);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public final TaskStatus getStatus() {
        // Maps by name, so TaskStatus must keep the same constant names as AsyncTask.Status or
        // valueOf throws.
        return TaskStatus.valueOf(task.getStatus().name());
    }
}
