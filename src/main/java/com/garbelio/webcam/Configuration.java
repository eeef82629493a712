/*
 * Hosts the settings screens and starts the server. onCreate ties a navigation host to the action
 * bar, and the menu opens a cheat dialog or calls startServer. startServer chains callbacks:
 * thumbnail migration when thumbs.db is missing, then temp-video cleanup and certificate setup,
 * then a permission check, then camera-settings migration and launching Rolling. Each stage starts
 * the next only when it finishes. permissionHelper is shared: startServer parks the last step in
 * it, and onRequestPermissionsResult forwards answers to it.
 */
package com.garbelio.webcam;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavHostController;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.navigation.fragment.NavHostFragment;

import app.bridge.VideoStorageBridge;
import com.garbelio.webcam.configpages.ConfigCanvas;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CertificateGenerator;
import com.garbelio.webcam.utils.PermissionHelper;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.IntPref;
import io.util.FileDeleter;
import io.util.StreamUtils;
import webcam.dispatch.ModuleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration extends ConfigCanvas
{
	/**
	 * Copies thumbnails kept under .thumbs/ into the storage bridge's thumbnail store, publishing
	 * "current of total" progress.
	 */
	public static final class ThumbMigrationTask extends options.ContextAsyncTask<Void, String, Void>
	{
		/**
		 * Called from onPostExecute even when nothing was migrated or no storage endpoint exists.
		 */
		public Runnable onDone;
		
		public ThumbMigrationTask(Context context, Runnable onDone)
		{
			super(context, R.string.init_thumb_migration);
			this.onDone = onDone;
		}
		
		@Override
		public final Void doInBackground(Void... args)
		{
			// With no storage endpoint, or once thumbs.db exists, the task does nothing.
			VideoStorageBridge storage = (VideoStorageBridge)Interop.getEndpoint(ModuleType.Storage);
			if (storage != null)
			{
				Context context = c;
				if (!context.getDatabasePath("thumbs.db").exists())
				{
					JSONArray files = storage.buildFileListJson();
					if (files.length() != 0)
					{
						// n is the 1-based position shown in progress, and the loop stops when n
						// equals the length; with 3 files, i runs 0, 1, 2 and progress shows 1, 2
						// and 3 of 3.
						for (int i = 0;;)
						{
							int n = i + 1;
							publishProgress(c.getString(R.string.migrating_thumb_cur_of_total).replace("$CUR", Integer.toString(n)).replace("$TOTAL", Integer.toString(files.length())));
							try
							{
								JSONObject obj = files.getJSONObject(i);
								String path = obj.getString("path");
								String name = obj.getString("name");
								// Only .mp4, .mkv and .mov names are handled; other entries just
								// advance the counter.
								if (name.endsWith(".mp4") || name.endsWith(".mkv") || name.endsWith(".mov"))
								{
									VideoStorageBridge.ManagedFd videoHandle = storage.openManagedFile(".thumbs/" + path + "/" + name, "r");
									if (!videoHandle.isOpen())
									{
										videoHandle.close();
									}
									else
									{
										ByteArrayOutputStream out = new ByteArrayOutputStream();
										// Buffers the whole thumbnail in memory and saves it under
										// "<path>/<name>"; a failed copy saves nothing.
										if (!StreamUtils.copyToStream(videoHandle, out))
										{
											out.close();
										}
										else
										{
											storage.saveThumbnail(null, path + "/" + name, out.toByteArray());
										}
									}
								}
							}
							catch (JSONException | IOException e)
							{
								// A bad entry or I/O error skips only that entry; the loop
								// continues to the end check.
								androidx.navigation.fragment.b_2.t(e);
								e.printStackTrace();
							}
							if (n == files.length())
							{
								break;
							}
							i = n;
						}
					}
				}
			}
			return null;
		}
		
		@Override
		public final void onPostExecute(Void v)
		{
			super.onPostExecute(v);
			// Runs on the main thread once background work ends, so onDone can start the next
			// startup stage.
			onDone.run();
		}
	}
	
	public PermissionHelper permissionHelper = new PermissionHelper();
	
	public NavHostController navController;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must hold a NavHostFragment under this id, or this line throws.
		NavController controller = ((NavHostFragment)getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container_view)).getNavController();
		navController = (NavHostController)controller;
		NavDestination startDest = controller.getGraph();
		if (startDest == null)
		{
			throw new IllegalStateException("You must call setGraph() before calling getGraph()");
		}
		HashSet<Integer> topLevelIds = new HashSet<>();
		// Descend through nested graphs to the actual start destination
		while (startDest instanceof NavGraph)
		{
			NavGraph graph = (NavGraph)startDest;
			startDest = graph.findNode(graph.getStartDestination());
		}
		// Only the innermost start destination is top-level, so every other screen shows an Up
		// arrow.
		topLevelIds.add(startDest.getId());
		AppBarConfiguration barConfig = new AppBarConfiguration.Builder(topLevelIds).build();
		NavigationUI.setupActionBarWithNavController(this, navController, barConfig);
		navController.addOnDestinationChangedListener(new DestinationChangeListener());
		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			// setDisplayOptions changes only masked bits, so these calls turn on DISPLAY_SHOW_HOME
			// (2) and DISPLAY_USE_LOGO (1) without clearing other options, letting the logo show.
			bar.setDisplayOptions(2, 2);
			bar.setDisplayOptions(1, 1);
			bar.setLogo(R.drawable.ic_padded);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_options, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.cheats_menu)
		{
			final EditText input = new EditText(this);
			// The listener reads the EditText only when OK is pressed; Cancel just dismisses.
			new AlertDialog.Builder(this)
				.setMessage(R.string.enter_a_cheat)
				.setView(input)
				.setPositiveButton(R.string.ok, new CheatDialogClickListener(input))
				.setNegativeButton(R.string.cancel, null)
				.show();
			return true;
		}
		if (item.getItemId() == R.id.start_server_menu)
		{
			startServer();
			return true;
		}
		return false;
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Lets the helper handle the answer to the code-96 request made in startServer.
		if (permissionHelper != null)
		{
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public final void startServer()
	{
		Prefs.setBool(BoolKey.VideoFallbackToInternal, false);
		final Configuration activity = this;
		Runnable onDone = new Runnable()
		{
			@Override
			public final void run()
			{
				// On API 29 and above, tmp_videos on the primary external volume is emptied and
				// removed; each step swallows its own exception so cleanup never blocks startup.
				if (Build.VERSION.SDK_INT >= 29)
				{
					try
					{
						File tmp = ContextCompat.getExternalFilesDirs(activity, "tmp_videos")[0];
						if (tmp != null)
						{
							try
							{
								if (tmp.isDirectory())
									FileDeleter.deleteRecursively(tmp);
							}
							catch (Exception e) {}
							try
							{
								tmp.delete();
							}
							catch (Exception e) {}
						}
					}
					catch (RuntimeException e)
					{
						androidx.navigation.fragment.b_2.t(e);
					}
				}
				final Context context = activity;
				// When true, certificates are regenerated even if both files exist.
				final boolean forceRegen = Prefs.getBool(BoolKey.HttpsForceRegen);
				final Runnable postGen = new Runnable()
				{
					@Override
					public final void run()
					{
						ArrayList<String> permissions = new ArrayList<>();
						int mode = Prefs.getInt(IntPref.AudioMode);
						// AudioMode 2 requests only RECORD_AUDIO and 1 only CAMERA; any other
						// value requests both.
						if (mode == 2)
						{
							permissions.add(Manifest.permission.RECORD_AUDIO);
						}
						else if (mode == 1)
						{
							permissions.add(Manifest.permission.CAMERA);
						}
						else
						{
							permissions.add(Manifest.permission.CAMERA);
							permissions.add(Manifest.permission.RECORD_AUDIO);
						}
						permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						String[] requested = permissions.toArray(new String[0]);
						PermissionHelper helper = activity.permissionHelper;
						Runnable onGranted = new Runnable()
						{
							@Override
							public final void run()
							{
								CameraFactory cf = new CameraFactory(activity);
								cf.migrateCameraSettings();
								// A negative request code means no result is returned to this
								// activity.
								startActivityForResult(
									new Intent()
										.setAction(Intent.ACTION_MAIN)
										.setClass(activity, Rolling.class),
									-1
								);
							}
						};
						int sdk = Build.VERSION.SDK_INT;
						if (sdk >= 33)
						{
							// WRITE_EXTERNAL_STORAGE is not requested on API 33+
							ArrayList<String> filtered = new ArrayList<>(Arrays.asList(requested));
							filtered.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							requested = filtered.toArray(new String[0]);
						}
						helper.activity = activity;
						boolean needRequest = false;
						// Below API 23 needRequest stays false, so onGranted runs at once.
						if (sdk >= 23)
						{
							for (String permission : requested)
							{
								if (ContextCompat.checkSelfPermission(helper.activity, permission) != PackageManager.PERMISSION_GRANTED)
								{
									needRequest = true;
									break;
								}
							}
						}
						if (needRequest)
						{
							// onGranted is parked in the helper; whether it runs depends on the
							// helper after onRequestPermissionsResult forwards the answer.
							ActivityCompat.requestPermissions(helper.activity, requested, 96);
							helper.pendingAction = null;
							helper.pendingRunnable = onGranted;
						}
						else
						{
							onGranted.run();
						}
					}
				};
				File dir = context.getDir("Cert", 0);
				File key = new File(dir, "private.pem");
				File cer = new File(dir, "public.cer");
				// If either file is missing or forceRegen is set, a CertTask is started with both
				// paths and postGen as its completion callback; otherwise postGen runs directly.
				if (!key.exists() || !cer.exists() || forceRegen)
				{
					CertificateGenerator.CertTask task = new CertificateGenerator.CertTask(context);
					task.force = forceRegen;
					task.onDone = postGen;
					task.keyFile = key;
					task.certFile = cer;
					task.execute();
				}
				else
				{
					Log.i("CertGen", "Reusing existing cert");
					postGen.run();
				}
			}
		};
		// Migration runs only when thumbs.db is absent; otherwise the chain starts at onDone
		// immediately.
		if (!getDatabasePath("thumbs.db").exists())
		{
			new ThumbMigrationTask(activity, onDone).execute();
		}
		else
		{
			onDone.run();
		}
	}

	@Override
	public final boolean onSupportNavigateUp()
	{
		return navController.navigateUp();
	}
}
