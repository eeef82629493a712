/*
 * Builds a preference page for sensors: a master switch, a retention editor, and an active-sensor
 * category. The category holds checkboxes for event settings and for each device sensor whose type
 * appears in the sensor table. setSensorEnabled records a toggle, writing an event setting to its
 * own boolean preference and a device sensor to the list of disabled types.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;
import android.hardware.Sensor;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.prefs.BasePrefsFragment;
import handlers.RetentionEditor;
import handlers.SensorEnableListener;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.ServerEvents;
import com.garbelio.webcam.utils.UiUtils;

import java.util.HashMap;
import java.util.List;

public class SensorConfiguration extends BasePrefsFragment {
	/**
	 * Maps a sensor type to its localized name. It is filled in table row order, so name i of the
	 * resolved list pairs with the type in row i.
	 */
	public HashMap<Integer, String> sensorNames = new HashMap<>();

	@Override
	public final void buildPreferences() {
		List<String> sensorNameList = UiUtils.resolveStrings(
				getPrefContext(), R.array.sensor_names, ServerEvents.sensorTable.column(ServerEvents.nameKey));
		for (int i = 0; i < ServerEvents.sensorTable.rowCount(); ++i)
			sensorNames.put((Integer) ServerEvents.sensorTable.get(i, ServerEvents.typeKey), sensorNameList.get(i));

		Context ctx = getPrefContext();
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(ctx);
		root.addPreference(createCheckBoxPreferenceSimple(Prefs.BoolKey.EnableSensors,false, R.string.enable_sensors, R.string.sensors_desc));
		root.addPreference(createEditTextPreference(
				R.string.sensor_retention, R.string.sensor_retention_edit,
				Prefs.IntPref.SensorRetention, new RetentionEditor(SensorConfiguration.this)
		));

		PreferenceCategory activeSensors = new PreferenceCategory(ctx, null);
		activeSensors.setTitle(R.string.active_sensors);
		root.addPreference(activeSensors);

		List<Integer> disabledSensors = Prefs.getDisabledSensors();
		// Event settings come first. Each checkbox starts from its own boolean preference and
		// hands its label resource to the listener.
		for (int i = 0; i < ServerEvents.settingTable.rowCount(); ++i) {
			final int desc = (Integer) ServerEvents.settingTable.get(i, ServerEvents.descResKey);
			final int icon = (Integer) ServerEvents.settingTable.get(i, ServerEvents.enabledResKey);
			final int label = (Integer) ServerEvents.settingTable.get(i, ServerEvents.labelResKey);
			Prefs.BoolKey key = (Prefs.BoolKey) ServerEvents.settingTable.get(i, ServerEvents.settingKey);

			activeSensors.addPreference(
					createCheckBoxWithSummary(getString(desc), icon, new SensorEnableListener(this, label), Prefs.getBoolean(key)));
		}

		// Looping over table rows on the outside keeps the table's order, not the device's. A
		// device that reports two sensors of one type gets two checkboxes.
		for (int i = 0; i < ServerEvents.sensorTable.rowCount(); ++i) {
			for (Sensor sensor : (Iterable<Sensor>) ServerEvents.sensors) {
				int type = sensor.getType();
				if (((Integer) ServerEvents.sensorTable.get(i, ServerEvents.typeKey)).equals(type)) {
					if (sensorNames.containsKey(type)) {
						// A sensor starts checked unless its type is in the disabled list.
						activeSensors.addPreference(createCheckBoxWithSummary(
								sensorNames.get(type), -1, new SensorEnableListener(SensorConfiguration.this, type), !disabledSensors.contains(type)));
					}
				}
			}
		}
		setPreferenceScreen(root);
	}

	/**
	 * The user toggled the enabled / disabled state of a sensor.
	 * @param label the sensor type, or for values of 1000 and above the label resource of an event setting.
	 */
	public final void setSensorEnabled(int label, boolean enabled) {
		List<Integer> disabledSensors = Prefs.getDisabledSensors();

		// Values from 1000 up are label resources, as the parameter note says. The row found by
		// that label gives the preference key to write.
		if (label >= 1000) {
			int row = ServerEvents.settingTable.indexOf(label, ServerEvents.labelResKey);
			Prefs.BoolKey key = (Prefs.BoolKey) ServerEvents.settingTable.get(row, ServerEvents.settingKey);
			Prefs.putBoolean(key, enabled);
		} else if (enabled) {
			// The list is written back only when membership changes, so a repeated toggle adds no
			// duplicate.
			if (disabledSensors.contains(label)) {
				// The cast selects remove(Object), so a type of 5 removes the value 5 rather than
				// the element at index 5.
				disabledSensors.remove((Integer) label);
				Prefs.setDisabledSensors(disabledSensors);
			}
		} else {
			if (!disabledSensors.contains(label)) {
				disabledSensors.add(label);
				Prefs.setDisabledSensors(disabledSensors);
			}
		}
	}
}
