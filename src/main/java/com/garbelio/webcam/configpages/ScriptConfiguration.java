package com.garbelio.webcam.configpages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.navigation.s_2;

import app.plugin.PluginDescriptor;
import app.plugin.ScriptHost;
import app.prefs.handlers.ScriptFinishTask;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.script.IpWebcam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import options.ChoiceDialog;
import options.NativeArrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plug-in (extra plugin_name): whether it is enabled, and its config.html, whose script reaches
 * this screen as window.ipwebcam to read and save the plug-in's configuration, to close the
 * screen, and to ask an upload service for a token (the answer comes to onAuthorized(json)).
 */
public class ScriptConfiguration extends Activity {

	public PluginDescriptor plugin;
	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		plugin = s_2.findPluginById(s_2.r(this), getIntent().getStringExtra("plugin_name"));
		if (plugin == null) {
			finish();
			return;
		}
		setTitle(plugin.displayName);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		CheckBox enabled = new CheckBox(this);
		enabled.setText(R.string.plugin_enabled);
		enabled.setChecked(plugin.isInstalled());
		enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				plugin.setEnabled(isChecked);
			}
		});
		layout.addView(enabled);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.addJavascriptInterface(new Bridge(), "ipwebcam");
		webView.loadUrl(Uri.fromFile(new File(plugin.directory, "config.html")).toString());
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null)
			return;
		ChoiceDialog request = NativeArrays.newValues(ScriptHost.requestConfig);
		request.addRow()
				.set(ScriptHost.packageNames, data.getStringExtra("com.garbelio.fileworks.SERVICE_PACKAGE"))
				.set(ScriptHost.classNames, data.getStringExtra("com.garbelio.fileworks.SERVICE_CLASS"))
				.set(ScriptHost.tokenNames, data.getStringExtra("com.garbelio.fileworks.TOKEN"));
		try {
			String json = NativeArrays.save(request, ScriptHost.requestConfig);
			webView.loadUrl("javascript:onAuthorized(" + JSONObject.quote(json) + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final class Bridge {

		@JavascriptInterface
		public String getConfig() throws IOException {
			return IpWebcam.readConfig(ScriptConfiguration.this, plugin.internalName);
		}

		@JavascriptInterface
		public void setConfig(String config) throws IOException {
			FileOutputStream out = new FileOutputStream(ScriptHost.pluginConfigFile(ScriptConfiguration.this,
					plugin.internalName));
			try {
				out.write(config.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}

		@JavascriptInterface
		public void close() {
			runOnUiThread(new ScriptFinishTask(ScriptConfiguration.this));
		}

		/** Starts the service's token activity (an existing token goes with it). */
		@JavascriptInterface
		public void authorize(String servicePackage, String activityClass, String token) {
			startActivityForResult(new Intent().setClassName(servicePackage, activityClass)
					.putExtra("com.garbelio.fileworks.TOKEN", token), 0);
		}
	}
}
