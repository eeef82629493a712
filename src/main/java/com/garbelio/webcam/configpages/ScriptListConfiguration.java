/*
 * Shows the installed plugins sorted by name, and opens ScriptConfiguration for the one tapped.
 * onStart rebuilds the list each time the screen becomes visible, so plugins installed or removed
 * in ScriptInstaller, which the button opens, show up on return. A checkbox edits the
 * unsigned-scripts preference through UnsignedScriptsListener and displays it inverted.
 */
package com.garbelio.webcam.configpages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ToggleButton;

import androidx.navigation.s_2;

import app.plugin.PluginDescriptor;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.Prefs;

import java.util.List;

import options.ChoiceDialog;
import options.Choice;

public class ScriptListConfiguration extends Activity {

	public ListView listView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheatUtils.setActionBarTitleRes(this, R.string.plugins);
		setContentView(R.layout.script_list);
		
		final Activity act = this;
		findViewById(R.id.btn_install_manage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(act, ScriptInstaller.class));
			}
		});
		
		CheckBox allowSignedOnly = (CheckBox) findViewById(R.id.cb_allow_signed_only);
		// Checked means signed only, the inverse of RunUnsignedScripts.
		allowSignedOnly.setChecked(!Prefs.getBoolean(Prefs.BoolKey.RunUnsignedScripts));
		allowSignedOnly.setOnCheckedChangeListener(new UnsignedScriptsListener());
		allowSignedOnly.setEnabled(true);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		listView = (ListView) findViewById(R.id.list_view);
		
		Choice<String> nameChoice = s_2.e();
		Choice<String> descChoice = s_2.e();
		Choice<PluginDescriptor> pluginChoice = new Choice<PluginDescriptor>(PluginDescriptor.class);
		
		Choice<?>[] choices = {
			nameChoice,
			descChoice,
			pluginChoice,
		};
		ChoiceDialog dialog = ChoiceDialog.create(this, new Object[0], choices);
		List<PluginDescriptor> plugins = (List<PluginDescriptor>) s_2.p(this);
		for(PluginDescriptor plugin : plugins) {
			// Row values follow the order of choices: name, description, then the descriptor
			// itself.
			dialog.addRow(new Object[] { plugin.displayName, plugin.description, plugin });
		}
		
		dialog = dialog.sortBy(nameChoice);
		
		String[] columns = new String[] {
			"name",
			"desc",
			"enabled",
			"view",
		};
		final Activity activity = this;
		SimpleAdapter adapter = new SimpleAdapter(
				this,
				dialog.buildMaps(choices, columns),
				R.layout.item_script_list, columns,
				new int[] { R.id.title, R.id.subtitle, R.id.whole_view}
			);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Only descriptor values are handled here; returning false leaves SimpleAdapter to
				// bind the name and description text itself.
				if(data != null && PluginDescriptor.class.isAssignableFrom(data.getClass())) {
					final PluginDescriptor descriptor = (PluginDescriptor) data;
					final View.OnClickListener clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent().setClass(activity, ScriptConfiguration.class);
							intent.putExtra("plugin_name", descriptor.internalName);
							startActivity(intent);
						}
					};
					view.setOnClickListener(clickListener);
					ToggleButton enable = (ToggleButton) view.findViewById(R.id.tbtn_enabled);
					// The listener is cleared first, so setting the state on a reused row view
					// cannot fire an old listener.
					enable.setOnCheckedChangeListener(null);
					enable.setChecked(descriptor.isInstalled());
					enable.setOnClickListener(clickListener);
					// setOnClickListener makes a view clickable, so this has to come after it; the
					// toggle then only shows isInstalled and does not react to taps itself.
					enable.setClickable(false);
					return true;
				}
				return false;
			}
		});
		listView.setAdapter(adapter);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
}
