/*
 * Asks the user a yes/no question in a dialog and hands the answer to a waiting thread through the
 * shared holder. Each button stores its Boolean in result.answer, then counts down result.latch,
 * so whoever awaits that latch can then read the choice.
 */
package app.dropbox;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garbelio.webcam.pro.R;

import app.util.AppHolder;

import java.util.concurrent.CountDownLatch;

public final class AuthorizePromptRunnable implements Runnable {
        /**
         * Supplies the context the dialog is built with.
         */
        public final SftpPreferenceFragment.SftpTestTask task;
        /**
         * Shared with the waiting side; its latch must be a CountDownLatch, or the casts below
         * throw.
         */
        public final AppHolder result;

        public AuthorizePromptRunnable(SftpPreferenceFragment.SftpTestTask task, AppHolder result) {
            this.task = task;
            this.result = result;
        }

        @Override
        public final void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(task.context);
            builder.setMessage(R.string.question_add_to_authorized);

            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // The answer is set before countDown so the awaiting thread never reads a
                    // stale value.
                    result.answer = Boolean.TRUE;
                    ((CountDownLatch) result.latch).countDown();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    result.answer = Boolean.FALSE;
                    ((CountDownLatch) result.latch).countDown();
                }
            });

            // Showing a dialog needs a thread with a looper, such as the main thread.
            builder.show();
        }
    }
