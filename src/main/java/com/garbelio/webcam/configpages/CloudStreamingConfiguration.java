/*
 * Builds the cloud streaming settings page and drives its account dialogs and background requests.
 * The page holds a streaming on/off checkbox, an account entry whose summary shows the stored
 * email, and an FAQ entry. Logging in runs a session request, then a roster request that registers
 * this device and stores the returned uin and password, then chooseResolution probes the camera
 * and encoders to suggest a video size. Account creation runs its own request and then feeds into
 * the same login chain. Each background task reports back through an onFinished Runnable, and a
 * dialog that fails validation or a request is reopened with the typed values and an error.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.navigation.s_2;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceScreen;

import app.prefs.BasePrefsFragment;
import app.prefs.handlers.AccountOptionClickListener;
import app.prefs.handlers.EmailPrefClickListener;
import app.prefs.handlers.FaqPrefClickListener;
import handlers.HdResolutionComparator;
import app.prefs.handlers.ResolutionSortComparator;
import app.prefs.handlers.StreamingToggleListener;

import com.garbelio.webcam.App;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.AacEncoder;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.H264Encoder;
import com.garbelio.webcam.utils.ZentarixApiClient;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.Prefs.PrefKey;
import com.garbelio.webcam.utils.Size2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import options.Choice;
import options.ChoiceDialog;
import options.ContextAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudStreamingConfiguration extends BasePrefsFragment
{
	/**
	 * Values stored in the tasks' resultCode fields; those fields start at -1 until a request has
	 * finished.
	 */
	public final static Integer RESULT_SUCCESS = 1,
						 RESULT_NOT_REGISTERED = 2,
						 RESULT_FAILURE = 3,
						 RESULT_CONNECTION_ERROR = 4;
	
	/**
	 * Both preferences are created in buildPreferences and dereferenced by refreshPreferences,
	 * which therefore must not run before them.
	 */
	public PreferenceScreen emailPref;
	public CheckBoxPreference enabledPref;
	
	/**
	 * Read from the resources when the page is built; its language code is later appended to the
	 * password-recovery address.
	 */
	public Locale locale;
	
	/**
	 * Raw list of Size2 candidates, filled once by chooseResolution from the camera, or from the
	 * current video size on error. Null means not probed yet; later calls reuse the filled list.
	 */
	public ArrayList resolutions = null;
	
	/**
	 * State for one credentials dialog. isCreateMode picks the create or login layout, a non-null
	 * error is made visible, and accountExists adds a switch-to-login button in create mode.
	 */
	public static final class Credentials
	{
		public final boolean isCreateMode;
		public String email = "";
		public String password = "";
		public String error;
		public boolean accountExists;
		
		public Credentials(boolean createMode)
		{
			isCreateMode = createMode;
		}
	}

	/**
	 * Adds the checkbox first, then the account entry, then the FAQ entry.
	 */
	@Override
	public final void buildPreferences()
	{
		locale = getResources().getConfiguration().locale;
		
		final Context context = getPageContext();
		
		final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(context);
		
		emailPref = createPreferenceScreen(R.string.zentarix_login_email, -1,
				new EmailPrefClickListener(this));
		
		enabledPref = createCheckBoxPreference(BoolKey.ZentarixEnabled,
				false, R.string.cloud_streaming_active, R.string.cloud_streaming_active_desc,
				new StreamingToggleListener(this, context));
		root.addPreference(enabledPref);
		
		root.addPreference(emailPref);
		
		root.addPreference(createPreferenceScreen(R.string.cloud_faq, R.string.cloud_faq_desc,
				new FaqPrefClickListener(context)));
		
		// Needs enabledPref and emailPref, so it runs only after both have been created.
		refreshPreferences();
		
		setPreferenceScreen(root);
	}
	
	/**
	 * Shows the FAQ titles as a list, and choosing one opens its text. Both OK and cancel on that
	 * text reopen the list, so the user returns to the titles until they dismiss the list itself.
	 */
	public static void showFaq(final Context context)
	{
		// The two Choice values serve as the column keys for the title and description pairs in
		// the array below.
		final Choice
				title = s_2.d(),
				msg = s_2.d();
		
		final ChoiceDialog faqDialog = ChoiceDialog.create(context,
				new Object[]
					{
						R.string.zentarix_faq_1, R.string.zentarix_faq_1_desc,
						R.string.zentarix_faq_2, R.string.zentarix_faq_2_desc,
						R.string.zentarix_faq_3, R.string.zentarix_faq_3_desc,
						R.string.zentarix_faq_4, R.string.zentarix_faq_4_desc,
						R.string.zentarix_faq_5, R.string.zentarix_faq_5_desc,
						R.string.zentarix_faq_6, R.string.zentarix_faq_6_desc,
						R.string.zentarix_faq_7, R.string.zentarix_faq_7_desc
					},
				new Choice[] {title, msg});
		
		new AlertDialog.Builder(context)
			.setItems(faqDialog.getColumn(title), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int position)
				{
					AlertDialog faqDetail = (AlertDialog)
							new AlertDialog.Builder(context)
								.setTitle((Integer)faqDialog.get(position, title))
								.setMessage((Integer)faqDialog.get(position, msg))
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface arg0, int arg1)
									{
										showFaq(context);
									}
								})
								.setOnCancelListener(new DialogInterface.OnCancelListener()
								{									
									@Override
									public void onCancel(DialogInterface arg0)
									{
										showFaq(context);
									}
								})
								.show();
					
					// Looked up after show(), since the dialog builds its views then.
					// LinkMovementMethod makes links inside the FAQ text clickable.
					TextView msgText = (TextView)faqDetail.findViewById(android.R.id.message);
					if (msgText != null)
						msgText.setMovementMethod(LinkMovementMethod.getInstance());
				}
			})
			.show();
	}

	/**
	 * With ZentarixValid set, only the log-out entry is offered and baseChoices goes unused.
	 * Otherwise a two-line list offers account creation or login.
	 */
	public static void showLoginOptions(final CloudStreamingConfiguration self)
	{
		final Context context = self.getPageContext();
		
		final Choice
				title = s_2.d(),
				msg = s_2.d();
		
		final ChoiceDialog baseChoices = ChoiceDialog.create(context,
				new Object[]
					{
						R.string.cloud_create_an_account, R.string.cloud_create_an_account_desc,
						R.string.cloud_log_in, R.string.cloud_log_in_desc
					},
				new Choice[] {title, msg});
		
		if (Prefs.getBool(BoolKey.ZentarixValid))
		{
			final ChoiceDialog aux = ChoiceDialog.create(context,
					new Object[]
						{
							R.string.cloud_log_out, R.string.cloud_log_out_desc
						},
					new Choice[] {title, msg});
			
			new AlertDialog.Builder(context)
				.setTitle(R.string.zentarix_account)
				.setItems(aux.getColumn(title), new AccountOptionClickListener(self, context))
				.setNegativeButton(R.string.cancel, new CancelClickListener())
				.show();
		}
		else
		{
			ListView lv = new ListView(context);
			
			// Each row becomes a map with keys title and sub, bound to the two text views of the
			// platform's two-line list item.
			final List<HashMap<String, Object>> data =
					baseChoices.toMapList(new Choice[] {title, msg}, new String[] {"title", "sub"});
			
			lv.setAdapter(new SimpleAdapter(context,
					data,
					android.R.layout.simple_list_item_2,
					new String[] {"title", "sub"},
					new int[] {android.R.id.text1, android.R.id.text2}));
			
			final AlertDialog dialog = (AlertDialog)new AlertDialog.Builder(context)
				.setNegativeButton(R.string.cancel, new CancelClickListener())
				.setView(lv)
				.show();
			
			// Attached after show() so the listener can be handed the shown dialog along with the
			// choices.
			lv.setOnItemClickListener(new CloudAccountClickListener(self, dialog, baseChoices, title));
		}
	}

	/**
	 * Enabling also sets ZentarixValid, changes AudioMode 2 to 0 and forces VideoFormat 4.
	 * Disabling clears only the enabled flag, and ZentarixValid keeps its value.
	 */
	public final void setZentarixEnabled(boolean b)
	{
		final BoolKey k = BoolKey.ZentarixEnabled;
		if (b)
		{
			Prefs.setBool(k, true);
			Prefs.setBool(BoolKey.ZentarixValid, true);
			if (Prefs.getInt(IntPref.AudioMode) == 2)
				Prefs.setInt(IntPref.AudioMode, 0);
			
			final Context context = getPageContext();
			
			Prefs.setInt(IntPref.VideoFormat, 4);
		}
		else
			Prefs.setBool(k, false);
		
		// Both branches end by syncing the checkbox and email summary with the new prefs.
		refreshPreferences();
	}

	/**
	 * Registers this device for the logged-in email in the background. On success, uin and
	 * password hold the returned device credentials. onFinished is run without a null check, so it
	 * must be set before execute.
	 */
	public final class RosterLoginTask extends ContextAsyncTask
	{
		public Runnable onFinished;
		public int resultCode = -1;
		public ZentarixApiClient request;
		public String
			uin = null,
			password = null;
		public Context context;
		public final String email;
		
		public RosterLoginTask(Context ctx, String e)
		{
			super(ctx, R.string.contacting_zentarix);
			context = ctx;
			email = e;
		}

		@Override
		public final void onPostExecute()
		{
			super.onPostExecute();
			
			// Streaming is switched on before onFinished runs, so the result handler already sees
			// the enabled prefs.
			if (resultCode == RESULT_SUCCESS)
				CloudStreamingConfiguration.this.setZentarixEnabled(true);
			
			onFinished.run();
		}
		
		@Override
		public final Object doInBackground(Object[] params)
		{
			String[] aP = (String[])params;
			
			final String CON = " \u2014 IP Webcam";
			
			// An install id is seeded from the current time in milliseconds only when the stored
			// one is empty.
			if ("".equals(Prefs.getString(PrefKey.ZentarixInstallId)))
				Prefs.putString(PrefKey.ZentarixInstallId, Long.toString(System.currentTimeMillis()));
			
			int nRetry = 0;
			
			String base = Prefs.getDeviceName() + CON;
			String name = base;
			
			// Allows up to 99 attempts. Attempt 1 sends the plain device name, and later ones
			// append the attempt number; for example, the third try sends the base name followed
			// by " [3]".
			while (++nRetry < 100)
			{
				name = (nRetry == 1)
						? base
						: new StringBuilder().append(base).append(" [")
							.append(Integer.toString(nRetry)).append("]")
							.toString();
				
				request = new ZentarixApiClient();
				request.apiPath = "roster";
				request.addQueryParam("login", email);
				request.addQueryParam("name", name);
				request.addQueryParam("deviceId", Settings.System.getString(
						context.getContentResolver(), "android_id"));
				// instanceId is the current time, so each attempt sends a fresh value.
				request.addQueryParam("instanceId", Long.toString(System.currentTimeMillis()));
								
				try
				{
					if (request.execute())
					{
						JSONObject resp = request.response;
						long uin = resp.getLong("uin");
						String pw = resp.getString("password");
						
						this.uin = Long.toString(uin);
						this.password = pw;
						
						return (resultCode = RESULT_SUCCESS);
					}
					else
					{
						// Error 10005 moves on to the next numbered name, 10004 ends with
						// RESULT_NOT_REGISTERED, and any other error ends the loop.
						if (request.errorNumber == 10005)
							continue;
						else if (request.errorNumber == 10004)
							return (resultCode = RESULT_NOT_REGISTERED);
						else
							break; // an error
					}
				}
				catch (JSONException e)
				{
					// A reply missing uin or password is reported as progress text, then the loop
					// ends with RESULT_FAILURE.
					publishProgress(new String[] {e.toString()});
				}
				// Only reached after a JSON error, so error 10005 is the only case that keeps the
				// loop going.
				break;
			}
			
			// Reached after a non-retry error, a JSON error, or 99 consecutive 10005 replies.
			return (resultCode = RESULT_FAILURE);
		}
	}

	/**
	 * Checks the email and password against the sessions API; params must hold them in the order
	 * login, password. SessionLoginResultRunnable reads loggedIn as the result. On failure,
	 * request keeps the error number and code.
	 */
	public final class SessionLoginTask extends ContextAsyncTask
	{
		public Runnable onFinished;
		public ZentarixApiClient request;
		public boolean loggedIn = false;
		
		public SessionLoginTask(Context ctx)
		{
			super(ctx, R.string.contacting_zentarix);
		}
		
		@Override
		public final void onPostExecute()
		{
			super.onPostExecute();
			if (onFinished != null)
				onFinished.run();
		}
		
		@Override
		public final Object doInBackground(Object[] params)
		{
			String[] p = (String[])params;
			
			request = new ZentarixApiClient();
			request.apiPath = "sessions";
			request.addQueryParam("login", p[0]);
			request.addQueryParam("password", p[1]);
			
			// A successful reply whose session_id can't be read is only logged and still counts as
			// logged in.
			if ((loggedIn = request.execute()))
			{
				String sessionId = "";
				try
				{
					sessionId = request.response.getString("session_id");
				}
				catch (JSONException jsone)
				{
					jsone.printStackTrace();
				}
			}
			
			return loggedIn ? RESULT_SUCCESS : RESULT_FAILURE;
		}
	}
	
	/**
	 * Posts a registration for the email and password passed to the constructor; execute's params
	 * are not read. created records whether the request succeeded, and AccountCreateResultRunnable
	 * checks it.
	 */
	public static final class AccountCreateTask extends ContextAsyncTask
	{
		public Runnable onFinished;
		public int resultCode = -1;
		public ZentarixApiClient request;
		public final String email, password;
		public boolean created;

		public AccountCreateTask(Context ctx, String e, String p)
		{
			super(ctx, R.string.cloud_creating_account);
			email = e;
			password = p;
		}
		
		@Override
		public final void onPostExecute()
		{
			super.onPostExecute();
			if (onFinished != null)
				onFinished.run();
		}

		@Override
		public final Object doInBackground(Object[] params)
		{
			String[] p = (String[])params;
			
			request = new ZentarixApiClient();
			request.httpMethod = "POST";
			request.apiPath = "registration";
			request.addQueryParam("login", email);
			request.addQueryParam("password", password);
			// Fixed referral value sent with every registration.
			request.addQueryParam("referral", "MTAwMDAwNzIzOTY2");
			
			if ((created = request.execute()))
				resultCode = RESULT_SUCCESS;
			else
				resultCode = RESULT_FAILURE;
			return RESULT_FAILURE;
		}
	}
	
	/**
	 * Builds one create-account or login dialog from credentials. Dialog buttons close it on
	 * click, so validation and request errors are shown by calling this again with a new
	 * Credentials.
	 */
	public final void showCredentialsDialog(final Credentials credentials)
	{
		final Context context = getPageContext();
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		
		View msg = LayoutInflater.from(context).inflate(R.layout.cloud_loginpw, null);
		TextView termsOfService = (TextView)msg.findViewById(R.id.zentarix_tos);
		termsOfService.setMovementMethod(LinkMovementMethod.getInstance());
		final EditText loginText = (EditText)msg.findViewById(R.id.edtLogin);
		final EditText passwordText = (EditText)msg.findViewById(R.id.edtPassword);
		final TextView error = (TextView)msg.findViewById(R.id.txtError);
		
		// Prefilling lets a reopened dialog keep what the user typed.
		loginText.setText(credentials.email);
		passwordText.setText(credentials.password);
		if (credentials.error != null)
		{
			error.setText(credentials.error);
			error.setVisibility(View.VISIBLE);
		}
		loginText.setInputType
			(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		
		// Shared by both modes. In login mode it is the OK action; in create mode
		// RegisterClickListener runs it after the account is made, logging in with the same
		// fields.
		final ValidateAndLoginRunnable validateRunnable =
					new ValidateAndLoginRunnable(this, credentials,
							loginText, passwordText, context);
		
		if (credentials.isCreateMode)
		{
			dialogBuilder.setTitle(R.string.cloud_create_an_account);
			dialogBuilder.setPositiveButton(R.string.cloud_create_an_account,
					new RegisterClickListener(this,
							credentials,
							loginText,
							passwordText,
							context,
							validateRunnable));
			
			// Shown only after a creation attempt reported an existing account. It reopens the
			// dialog in login mode with the typed values.
			if (credentials.accountExists)
				dialogBuilder.setNeutralButton(R.string.cloud_log_in_q, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						Credentials next = new Credentials(false);
						next.email = loginText.getText().toString();
						next.password = passwordText.getText().toString();
						showCredentialsDialog(next);
					}
				});
		}
		else
		{
			dialogBuilder.setTitle(R.string.cloud_log_in);
			termsOfService.setVisibility(View.GONE);
			passwordText.setHint(R.string.cloud_log_in_password_hint);
			
			dialogBuilder.setPositiveButton(R.string.cloud_log_in, new RunnableOkListener(validateRunnable));
			dialogBuilder.setNegativeButton(R.string.cancel, new NoOpClickListener());
			dialogBuilder.setNeutralButton(R.string.forgot_password, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						// Opens the password-recovery page in a browser, passing the UI language
						// in lower case, for example en.
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(new StringBuilder().append("https://go.zentarix.com/?target=password-recover&lang=")
									.append(locale.getLanguage().toLowerCase())
									.toString()));
						startActivity(i);
					}
				});
		}
		
		dialogBuilder.setView(msg);
		
		dialogBuilder.show();
	}
	
	/**
	 * Copies the enabled flag into the checkbox and the saved email into the account entry's
	 * summary.
	 */
	public final void refreshPreferences()
	{
		enabledPref.setChecked(Prefs.getBool(BoolKey.ZentarixEnabled));
		String email = Prefs.getString(PrefKey.ZentarixEmail);
		emailPref.setSummary(email);
	}
	
	/**
	 * Returns true when email matches the platform's email pattern and password is not empty.
	 * Otherwise it reopens the dialog in the same mode with the typed values and an error, and
	 * returns false so the caller stops. For example, "name" fails the email check, while a
	 * password of one space passes.
	 */
	public final boolean validateCredentials(boolean isCreation, String email, String password)
	{
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
		{
			Credentials c = new Credentials(isCreation);
			c.email = email;
			c.password = password;
			c.error = getString(R.string.wrong_email);
			showCredentialsDialog(c);
			return false;
		}
		else if ("".equals(password))
		{
			Credentials c = new Credentials(isCreation);
			c.email = email;
			c.password = password;
			c.error = getString(R.string.cloud_password_cannot_be_empty);
			showCredentialsDialog(c);
			return false;
		}
		return true;
	}
	
	/**
	 * Suggests a video size and bitrate for cloud streaming, then runs onDone. The first call has
	 * no list, so it opens the default camera and returns; the callback fills resolutions and
	 * calls this again to probe encoders. onDone runs whether the user accepts, declines, or no
	 * change is needed.
	 */
	public final void chooseResolution(final Runnable onDone)
	{
		final Context context = getPageContext();
		
		if (resolutions == null)
		{
			CameraFactory cameraFactory = new CameraFactory(context);
			cameraFactory.callback = new CameraFactory.CameraCallback()
			{	
				@Override
				public final void onCameraOpened(CameraHandle camera)
				{
					CloudStreamingConfiguration configuration = CloudStreamingConfiguration.this;
					ArrayList<Size2> wide = new ArrayList<>();
					ArrayList<Size2> wideHd = new ArrayList<>();
					ArrayList<Size2> other = new ArrayList<>();
					new CameraFactory(App.context);
					try
					{
						for (Size2 size : camera.getParameters().getPreviewSizes())
						{
							// Skipping zero heights avoids an infinite aspect ratio.
							if (size.height == 0)
								continue;
							// For example, 1280x720 has ratio 1.78 and is not over 720 lines, so
							// it goes to wide. 1920x1080 goes to wideHd, and 640x480 at 1.33 goes
							// to other.
							boolean hd = size.height > 720;
							boolean widescreen = (float) size.width / size.height > 1.5;
							if (widescreen)
							{
								if (hd)
									wideHd.add(size);
								else
									wide.add(size);
							}
							else
								other.add(size);
						}
					}
					finally
					{
						// The camera is released even if reading its preview sizes throws.
						camera.release();
					}
					
					// Widescreen sizes up to 720 lines first, then larger widescreen ones, then the rest
					ResolutionSortComparator comparator = new ResolutionSortComparator();
					Collections.sort(wide, comparator);
					Collections.sort(other, comparator);
					Collections.sort(wideHd, new HdResolutionComparator());
					
					// Copies are stored in the merged order, and probing later walks that order
					// from the front.
					ArrayList<Size2> sorted = new ArrayList<>();
					for (Size2 size : wide)
						sorted.add(new Size2(size.width, size.height));
					for (Size2 size : wideHd)
						sorted.add(new Size2(size.width, size.height));
					for (Size2 size : other)
						sorted.add(new Size2(size.width, size.height));
					
					configuration.resolutions = sorted;
					// Calls again now that resolutions is set, so the probing branch runs.
					chooseResolution(onDone);
				}
				
				@Override
				public final void onError(Exception e)
				{
					// When the camera can't be opened, the only candidate is the current video
					// size.
					resolutions = new ArrayList();
					resolutions.add(Prefs.getSize(FrameKind.Video));
					chooseResolution(onDone);
				}
			};
			cameraFactory.openCamera(CameraFactory.defaultCameraId());
			
			return;
		}
		
		Size2 best = null;
		// Below API level 21 no probing happens, best stays null, and the current size is kept.
		if (Build.VERSION.SDK_INT >= 21)
		{
			// The first size in list order whose H.264 encoder starts at 1200000 bit/s becomes
			// best. Sizes whose encoder fails to create or start are skipped, and each created
			// encoder is released.
			for (Size2 size : (ArrayList<Size2>) resolutions)
			{
				H264Encoder h264 = null;
				try
				{
					h264 = H264Encoder.create(size.width, size.height, 1200000, 0L);
				}
				catch (RuntimeException e)
				{
					h264 = null;
				}
				if (h264 != null && h264.started)
				{
					best = size;
				}
				if (h264 != null)
					h264.release();
				if (best != null)
					break;
			}
		}
		
		// Create and release an audio encoder once
		if (Build.VERSION.SDK_INT >= 21)
		{
			AacEncoder aac = null;
			try
			{
				aac = AacEncoder.createEncoder(0L);
			}
			catch (RuntimeException e)
			{
				aac = null;
			}
			if (aac != null)
				aac.release();
		}
		
		String msg = getString(R.string.cloud_streaming_supported);
		
		Size2 existing = Prefs.getSize(FrameKind.Video);
		// With no size accepted by an encoder, the current size is used, so only the bitrate can
		// differ.
		if (best == null)
			best = existing;
		
		// The dialog appears when the bitrate or size differs from the suggestion. For example, a
		// stored 1920x1080 against best 1280x720 puts 1280x720 into the message.
		if (Prefs.getInt(IntPref.VideoBitrate) != 1200000
				|| existing.width != best.width || existing.height != best.height)
		{

			msg += "\n\n" + getString(R.string.cloud_streaming_optimize)
					.replace("$NEWRES", (Integer.toString(best.width) + "x" + Integer.toString(best.height)));
	
			
			new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(R.string.yes, new ResolutionOptimizeListener(best, onDone))
				.setNegativeButton(R.string.no, new RunnableCancelListener(onDone))
				.show();
		}
		else if (onDone != null)
			onDone.run();
		
		// Runs at the end of every probing pass, even while the dialog is still open.
		refreshPreferences();
	}
}
