/*
 * Lists plugins from a remote index and lets the user download or remove each one. onCreate starts
 * FetchIndexTask, which reads the index JSON in the background and hands it to populateList.
 * populateList keeps that JSON in pluginIndex, so later downloads and removals can rebuild the
 * list without fetching it again. Each row holds a marker object for each of its two buttons,
 * which ScriptViewBinder turns into visible or gone, plus the plugin key that the binder gives to
 * the download and remove listeners. DownloadTask fetches a zip, and extractPlugin unpacks it into
 * the plugin's directory.
 */
package com.garbelio.webcam.configpages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.navigation.s_2;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.HttpIndexCache;
import com.garbelio.webcam.utils.StreamSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.plugin.PluginDescriptor;

import options.ChoiceDialog;
import options.Choice;
import options.ContextAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScriptInstaller extends Activity {
	
	/**
	 * ScriptViewBinder compares row values with these two objects by identity; a match sets that
	 * button's visibility.
	 */
	public final Object hiddenMarker = new Object();
	public final Object visibleMarker = new Object();
	/**
	 * The last index JSON passed to populateList, reused to refresh the list after a download or
	 * removal.
	 */
	public String pluginIndex;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheatUtils.setActionBarTitleRes(this, R.string.install_manage_scripts);
		setContentView(R.layout.script_installer);
		
		new FetchIndexTask(this).execute(new Void[0]);
	}
	
	public final class FetchIndexTask extends ContextAsyncTask {
		public String json;

		public FetchIndexTask(Context ctx) {
			super(ctx, R.string.fetching_the_plugin_index);
		}

		@Override
		public final void onPreExecute() {
			cancelable = true;
			super.onPreExecute();
		}

		@Override
		public final Object doInBackground(Object[] params) {
			try {
				StreamSource source = HttpIndexCache.fetchIndex();
				InputStream input = source.openStream();
				json = new String(s_2.w(input));
				input.close();
				source.disconnect();
				return true;
			}
			catch(IOException e) {
				// The error text is published as progress before the task reports failure.
				publishProgress(new String[] { e.toString() });
				return false;
			}
		}
		
		@Override
		public final void onCancelled() {
			super.onCancelled();
			// A cancelled fetch leaves nothing to show, so the activity closes.
			ScriptInstaller.this.finish();
		}
		
		@Override
		public final void onPostExecute(Object result) {
			// The result is the Boolean returned by doInBackground; false means the index could
			// not be read.
			if(!(Boolean) result) {
				CheatUtils.showToast(getString(R.string.cannot_access_internet));
				ScriptInstaller.this.finish();
			}
			else {
				closeDelayMs = 0;
				populateList(json);
			}
			super.onPostExecute(result);
		}
	}
	
	public final void populateList(String json) {
		pluginIndex = json;
		ListView listView = (ListView) findViewById(R.id.list_view);
		
		Choice<String> idChoice = s_2.e();
		Choice<String> nameChoice = s_2.e();
		Choice<String> descChoice = s_2.e();
		Choice<Object> removeChoice = new Choice<Object>(Object.class);
		Choice<Object> downloadChoice = new Choice<Object>(Object.class);
		ChoiceDialog dialog = ChoiceDialog.create(this, new Object[0],
				new Choice[] {
					idChoice,
					nameChoice,
					descChoice,
					removeChoice,
					downloadChoice
				}
			);
		
		List<PluginDescriptor> installedPlugins = s_2.r(this);
		JSONTokener tokener = new JSONTokener(json);
		JSONObject object;
		try {
			// The index must be a JSON object keyed by plugin name; any other top-level value
			// returns before an adapter is set.
			object = (JSONObject) tokener.nextValue();
		}
		catch(JSONException | ClassCastException e) {
			e.printStackTrace();
			return;
		}
		try {
			Iterator<String> it = object.keys();
			while(it.hasNext()) {
				String key = it.next();
				JSONObject plugin = object.getJSONObject(key);
				JSONObject lang = plugin.getJSONObject("lang");

				PluginDescriptor installed = null;
				for(PluginDescriptor local : installedPlugins) {
					if(key.equals(local.internalName)) {
						installed = local;
						break;
					}
				}

				// Entries with api_ver up to 11 count as compatible; installed plugins stay listed
				// even when incompatible, so they can still be removed.
				boolean compatible = plugin.getInt("api_ver") <= 11;
				boolean visible = installed != null || compatible;

				if(visible) {
					// Example: an installed version 3 against index ver 4 on a compatible entry
					// gives latest false, so Download shows; an installed incompatible entry is
					// always latest, so only Remove shows. A missing ver reads as -1.
					boolean latest = installed != null && (!compatible || installed.version >= plugin.optInt("ver", -1));
					String name = PluginDescriptor.localizedString(this, lang, "name");
					String description = PluginDescriptor.localizedString(this, lang, "desc");
					ChoiceDialog.Row newRow = dialog.newRow();
					newRow.setValue(idChoice, key);
					newRow.setValue(nameChoice, name);
					newRow.setValue(descChoice, description);
					Object removeStatus = installed != null ? visibleMarker : hiddenMarker;
					newRow.setValue(removeChoice, removeStatus);
					Object downloadStatus = latest ? hiddenMarker : visibleMarker;
					newRow.setValue(downloadChoice, downloadStatus);
				}
			}
		}
		catch(JSONException e) {
			// A malformed entry ends the loop, but the rows added before it are still shown.
			e.printStackTrace();
		}
		
		dialog = dialog.sortBy(nameChoice);
		// The order of choices and items must match the view ids below; the plugin key goes to the
		// whole row under "button_binder", where ScriptViewBinder receives it as text.
		Choice<?>[] choices = {
			nameChoice,
			descChoice,
			removeChoice,
			downloadChoice,
			idChoice
		};
		String[] items = {
			"name",
			"desc",
			"remove",
			"download",
			"button_binder"
		};
		SimpleAdapter adapter = new SimpleAdapter(this,
				dialog.buildMaps(choices, items),
				R.layout.item_script_installer, items,
				new int[] {
					R.id.title,
					R.id.subtitle,
					R.id.btn_remove,
					R.id.btn_download,
					R.id.whole_view
				}
			);
		
		adapter.setViewBinder(new ScriptViewBinder(this, this, pluginIndex));
		
		listView.setAdapter(adapter);
	}
	
	public final class DownloadTask extends ContextAsyncTask {
		
		public byte[] zipData;
		public String pluginName;

		public DownloadTask(Context ctx) {
			super(ctx, R.string.downloading_the_plugin);
		}
		
		@Override
		public final void onPreExecute() {
			cancelable = true;
			super.onPreExecute();
		}

		@Override
		public final Object doInBackground(Object[] params) {
			// The single parameter is the plugin key, kept so onPostExecute knows which directory
			// to fill.
			pluginName = (String) params[0];
			try {
				InputStream in = new URL("https://plugin-repo.example/scriptrepo/"
						+ pluginName
						+ ".zip")
						.openConnection()
						.getInputStream();
				zipData = s_2.w(in);
			}
			catch(IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		public final void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		public final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// zipData stays null when the download failed, so nothing is extracted; after a
			// success the list is rebuilt so the buttons reflect the new install.
			if(zipData != null) {
				ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zipData));
				extractPlugin(zin, pluginName);
				populateList(pluginIndex);
			}
		}
	}

	/**
	 * Writes only the three plugin files, at the top of the plugin directory, and skips every
	 * other entry. An existing file is deleted before it is rewritten. An IOException stops
	 * extraction of later entries, and the stream is closed in every case.
	 */
	public static void extractPlugin(ZipInputStream zin, String pluginName) {
		try {
			File dir = new File(s_2.m(), pluginName);
			dir.mkdirs();
			ZipEntry entry;
			while((entry = zin.getNextEntry()) != null) {
				String entryName = entry.getName();
				if("config.html".equals(entryName) ||
						"plugin.js".equals(entryName) ||
						"description.json".equals(entryName)) {
					File outFile = new File(dir, entryName);
					if(outFile.exists())
						outFile.delete();
					FileOutputStream output = new FileOutputStream(outFile);
					s_2.i(zin, output);
					output.close();
				}
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				zin.close();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item closes the screen.
		finish();
		return true;
	}
}
