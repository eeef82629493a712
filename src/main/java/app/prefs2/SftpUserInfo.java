package app.prefs2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import app.util.AppHolder;

import com.garbelio.webcam.pro.R;
import com.jcraft.jsch.UserInfo;

/**
 * Answers JSch's questions during a connect on a worker thread: each one is a dialog posted to
 * handler's (UI) thread while the worker waits for the answer.
 */
public final class SftpUserInfo implements UserInfo {
	public final Context context;
	public final Handler handler;
	public String password;

	public SftpUserInfo(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** Shows message (with a password field if asked) and waits: the text or TRUE on OK, null on cancel. */
	public Object ask(final String message, final boolean withPassword) {
		final AppHolder result = new AppHolder();
		handler.post(new Runnable() {
			@Override
			public void run() {
				final EditText field = withPassword ? new EditText(context) : null;
				if (withPassword)
					field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				new AlertDialog.Builder(context).setMessage(message).setView(field).setCancelable(false)
						.setPositiveButton(R.string.ok, (d, w) -> {
							result.answer = field == null ? Boolean.TRUE : field.getText().toString();
							result.latch.countDown();
						})
						.setNegativeButton(R.string.cancel, (d, w) -> result.latch.countDown()).show();
			}
		});
		try {
			result.latch.await();
		} catch (InterruptedException e) {
			return null;
		}
		return result.answer;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public boolean promptPassword(String message) {
		password = (String) ask(message, true);
		return password != null;
	}

	@Override
	public String getPassphrase() {
		return null;
	}

	@Override
	public boolean promptPassphrase(String message) {
		return false;
	}

	@Override
	public boolean promptYesNo(String message) {
		return ask(message, false) != null;
	}

	@Override
	public void showMessage(final String message) {
		handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
	}
}
