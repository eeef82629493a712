package options;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask that shows a progress dialog with a message while it runs. publishProgress sets the
 * dialog message; after the task the dialog closes once closeDelayMs has passed, so a last
 * message can still be read.
 */
public abstract class ContextAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
    public Context context, c;
    public final int messageRes;
    public boolean cancelable;
    public int closeDelayMs;
    public ProgressDialog dialog;

    public ContextAsyncTask(Context context, int messageRes) {
        this.context = this.c = context;
        this.messageRes = messageRes;
    }

    @Override
    public void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(d -> cancel(true));
        dialog.show();
    }

    @Override
    public void onProgressUpdate(Pr... values) {
        dialog.setMessage(String.valueOf(values[0]));
    }

    /** Runs on the UI thread when the task has finished, before the dialog closes. */
    public void onPostExecute() {
    }

    @Override
    public void onPostExecute(R result) {
        onPostExecute();
        new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, closeDelayMs);
    }

    @Override
    public void onCancelled() {
        dialog.dismiss();
    }
}
