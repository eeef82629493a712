/*
 * Keeps a camera's settings in table form. A static SETTINGS_TABLE pairs each param with a label
 * resource, starting flags and a SettingHandler; the handler lists the param's choices, reads its
 * live value and applies changes. A per-instance defaultTable maps each persisted param to a
 * value-table column, a Prefs key and a default. A change enters through applyValue, which finds
 * the handler in fieldTable and lets it apply the value; on success persist copies the value
 * column into Prefs, and loadValues copies Prefs back. getSettingsTable, toJson and toSummaryJson
 * turn the rows into the option lists and current values the server reads.
 */
package com.garbelio.webcam.utils;

import android.content.Context;

import com.garbelio.webcam.App;
import com.garbelio.webcam.CameraThread;
import com.garbelio.webcam.CameraThread.SettingChange;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.Marker;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.SettingsKeys;
import com.garbelio.webcam.SettingsKeys.CameraParam;
import com.garbelio.webcam.pro.R;

import java.util.ArrayList;
import java.util.List;

import app.bridge.ZentarixImpl;
import compat.BuildGate;
import webcam.dispatch.ModuleType;
import webcam.dispatch.WebserverDispatcher;
import options.ChoiceDialog;
import options.Choice;
import options.NativeArrays;

/**
 * Camera settings: option tables, current values and their persistence.
 */
public abstract class CameraSettings {

	/**
	 * Per-instance switches read by the FocusHoming and ZentarixActive rows; the Zentarix handler
	 * sets zentarixActive only after its start or stop has gone through, and nothing here sets
	 * focusHoming.
	 */
	public static final class StateFlags {
		public boolean focusHoming;

		public boolean zentarixActive;
	}

	/*
	 * A table finds a column by its key object, so one key can name the same kind of column in
	 * tables that never share it: LABEL_KEY is the label of an option and the name of a setting,
	 * VALUE_KEY the value of an option and the preference of a default, and PARAM_LIST_KEY and
	 * PARAM_KEY the param of a field and of a settings row.
	 */
	public static final Choice<String> OPTION_ENTRIES_KEY = androidx.navigation.s_2.e(),
		OPTION_VALUES_KEY = androidx.navigation.s_2.e(), OPTION_LABELS_KEY = androidx.navigation.s_2.e(),
		LABEL_KEY = OPTION_LABELS_KEY;

	public static final Choice<ChoiceDialog> SUB_OPTIONS_KEY;

	static {
		Choice<ChoiceDialog> key = new Choice<>(ChoiceDialog.class);
		key.index = -1;
		SUB_OPTIONS_KEY = key;
	}

	public static final Choice<Integer> ORDER_KEY = androidx.navigation.s_2.d(), FLAGS_KEY = androidx.navigation.s_2.c();
	public static final Choice<CameraParam> PARAM_KEY = new Choice<>(CameraParam.class);

	/**
	 * Bits of a settings-table row's flags column: getSettingsTable adds FLAG_DISABLED when a row
	 * yields no options and FLAG_SINGLE_CHILD when it yields exactly one, and toJson skips rows
	 * carrying FLAG_HIDDEN. A row's starting bits come from the third column of SETTINGS_TABLE,
	 * e.g. 5 is FLAG_SHOW plus FLAG_SINGLE_CHILD.
	 */
	public static final int FLAG_SHOW = 1, FLAG_HIDDEN = 2,
		FLAG_SINGLE_CHILD = 4, FLAG_DISABLED = 8;

	/**
	 * Index i of ORIENTATION_VALUES is the rotation number the orientation row reads and writes
	 * through Interop, so the order of the four names must match those numbers.
	 */
	public static final String []
		ORIENTATION_VALUES = { "landscape", "portrait", "upsidedown",
			"upsidedown_portrait" }, OFF_VALUES = { "off" };
	public static final Integer [] DISABLED_LABELS = { R.string.disabled };

	public static final String[] ON_OFF_VALUES = { "on", "off" };
	public static final Integer[] ON_OFF_LABELS = { R.string.enabled, R.string.disabled };

	/**
	 * Columns of the one-row value table; each is paired with a Prefs key and a default in the
	 * constructor's defaultTable, and the handlers write their live reading into them so persist
	 * can store it.
	 */
	public static final Choice<Integer> MOTION_LIMIT_KEY = androidx.navigation.s_2.c(), QUALITY_KEY = androidx.navigation.s_2.c(),
		ADET_LIMIT_KEY = androidx.navigation.s_2.c(), VIDEO_CHUNK_KEY = androidx.navigation.s_2.c();

	public static final Choice<Boolean> OVERLAY_KEY = androidx.navigation.s_2.a(),
		NIGHT_VISION_KEY = androidx.navigation.s_2.a(), MOTION_DETECT_KEY = androidx.navigation.s_2.a(),
		MOTION_DISPLAY_KEY = androidx.navigation.s_2.a();

	public static final Choice<CameraParam> SETTING_PARAM_KEY = new Choice<>(CameraParam.class);
	public static final Choice<Choice> SETTING_TYPE_KEY = new Choice<>(Choice.class);
	public static final Choice<Object> VALUE_KEY = (Choice) OPTION_VALUES_KEY, DEFAULT_VALUE_KEY = new Choice<>(Object.class);

	/**
	 * One row per persisted setting with four columns: the param, the value-table column it lives
	 * in, the Prefs key to store it under, and the default. loadValues, persist and toJsonTable
	 * all walk it.
	 */
	public ChoiceDialog defaultTable;

	/** defaultTable under the names the subclasses use. */
	public final ChoiceDialog definitions, defaults;

	/**
	 * valueTable is rebuilt by every toJsonTable call; labelTable is built on the first call and
	 * kept. Both stay null until then, so toJsonTable must run before any handler writes a value
	 * column.
	 */
	public ChoiceDialog valueTable = null,
		labelTable = null;

	/**
	 * The value table under the name the subclasses and handlers use: the same table as
	 * valueTable, with one row whose columns are the second column of defaultTable.
	 */
	public ChoiceDialog store;

	/** The screen showing this camera (the Rolling activity), or null while none does. */
	public Marker cameraRef;

	/** Told by notifySettingChanged when a setting changes without a request; may be null. */
	public CameraThread.StateListener callback;

	public static Choice<CameraParam> PARAM_LIST_KEY = PARAM_KEY;
	public static Choice<Integer> ORDER_SOURCE_KEY = androidx.navigation.s_2.d(), FLAGS_SOURCE_KEY =
		androidx.navigation.s_2.c();

	public static Choice<CameraSettings.SettingHandler> HANDLER_KEY = new Choice<>(SettingHandler.class);

	// The names other versions of the callers use for the keys and flags above.
	public static final Choice<String> NAME = LABEL_KEY, NAME_KEY = LABEL_KEY, nameKey = LABEL_KEY,
		settingNames = LABEL_KEY, ACTION_SETTING_KEY = LABEL_KEY,
		VALUE = OPTION_VALUES_KEY, CHOICE_VALUE = OPTION_VALUES_KEY, TITLE = OPTION_LABELS_KEY;
	public static final Choice<ChoiceDialog> CHOICES = SUB_OPTIONS_KEY, CHOICES_KEY = SUB_OPTIONS_KEY,
		CHOICE_SUBDIALOG = SUB_OPTIONS_KEY, optionsKey = SUB_OPTIONS_KEY, settingOptions = SUB_OPTIONS_KEY;
	public static final Choice<Integer> FLAGS = FLAGS_KEY, CHOICE_FLAGS = FLAGS_KEY, CHOICE_TYPE_STRING = ORDER_KEY,
		titleKey = ORDER_SOURCE_KEY, defaultKey = FLAGS_SOURCE_KEY;
	public static final Choice<CameraParam> PARAM = PARAM_KEY, paramKey = PARAM_KEY, settingParams = PARAM_KEY,
		sourceParamKey = SETTING_PARAM_KEY;
	public static final Choice<SettingHandler> handlerKey = HANDLER_KEY;
	public static final Choice<Choice> sourceValueKey = SETTING_TYPE_KEY;
	public static final Choice<Object> typeKey = VALUE_KEY, currentKey = DEFAULT_VALUE_KEY;
	public static final int HIDDEN_FLAG = FLAG_HIDDEN, FLAG_READ_ONLY = FLAG_SHOW, FLAG_UNSUPPORTED = FLAG_DISABLED;
	public static final String[] ON_OFF_OPTIONS = ON_OFF_VALUES, OFF_OPTIONS = OFF_VALUES;

	/**
	 * The choices of one setting: values are what setValue accepts, entries what the server
	 * lists, labels what the user reads (or labelIds, string resources that replace them). Other
	 * versions call it SettingOptions.
	 */
	public static final class Options {
		public String[] values, entries, labels;
		public Integer[] labelIds;
	}

	/**
	 * One handler per setting row: fillOptions gives the choices, currentValue gives the live
	 * value (null hides it from the summary), and setValue applies a value and returns whether it
	 * was accepted. Other versions call it BaseHandler or OptionHandler.
	 */
	public static abstract class SettingHandler {

		/**
		 * Fills result in place; leaving entries null makes buildOption return null, which marks
		 * the row disabled in the settings table.
		 */
		public abstract void fillOptions(CameraSettings cs, Context ctx, Options result);

		/**
		 * The string reported by getDisplayValue and toSummaryJson; null drops the row from the
		 * summary.
		 */
		public abstract String currentValue(CameraSettings cs, Context ctx);

		/**
		 * True when the AudioMode pref is 2. isUnavailable and isDisabled give the same answer,
		 * and many handlers return null or refuse changes while it holds.
		 */
		public final boolean isAudioOnly() {
			return Prefs.getInt(Prefs.IntPref.AudioMode) == 2;
		}

		public final boolean isUnavailable() {
			return isAudioOnly();
		}

		public final boolean isDisabled() {
			return isAudioOnly();
		}

		/**
		 * The default refuses every value, so a row that does not override it is read-only:
		 * applyValue returns false and persist is not run.
		 */
		public boolean setValue(CameraSettings cs, CameraParam param, String value) {
			return false;
		}
	}

	// notifies the listener, then hands it to the client
	public static void finish(CameraHandle client, FinishListener listener) {
		if (listener != null)
			listener.onFinished();
		// The listener is handed over even when null, after it has been notified.
		client.setListener(listener);
    }

	/**
	 * Builds, once per instance, a five-column table with a row per fieldTable row: the setting's
	 * name, its option list from buildOption, the value of ORDER_SOURCE_KEY, the flags and the
	 * param. Later calls return the cached table, so options such as the RTSP format lists are
	 * read only on the first call; setting cachedTable to null forces a rebuild.
	 */
	public final ChoiceDialog getSettingsTable(Context ctx) {

		if (cachedTable != null)
			return cachedTable;

		ChoiceDialog []opts = new ChoiceDialog[fieldTable.size()];
		Integer []order = new Integer[opts.length];
		CameraParam []settings = new CameraParam[opts.length];
		String []labels = new String[opts.length];
		Integer flags[] = new Integer[opts.length];

		for(int i=0; i < fieldTable.size(); i++) {
			CameraParam p = settings[i] = (CameraParam)fieldTable.get(i, PARAM_LIST_KEY);
			ChoiceDialog op = opts[i] = buildOption(ctx, p);
			order[i] = (Integer)fieldTable.get(i, ORDER_SOURCE_KEY);
			labels[i] = SettingNames.nameOf((CameraParam)fieldTable.get(i, PARAM_LIST_KEY));
			flags[i] = (Integer)fieldTable.get(i, FLAGS_SOURCE_KEY);

			// Worked example: IpAddress fills no options, so buildOption gives null and its flags
			// 1 become 9; Orientation yields four options and keeps 0; Quality yields 100 and
			// keeps its hidden bit 2.
			if(op == null || op.size() == 0)
				flags[i] |= FLAG_DISABLED;
			else if(op.size() == 1)
				flags[i] |= FLAG_SINGLE_CHILD;

		}

		cachedTable = ChoiceDialog.fromColumns(ctx, new Choice[] {
			LABEL_KEY, SUB_OPTIONS_KEY, ORDER_KEY, FLAGS_KEY, PARAM_KEY},
			labels, opts, order, flags, settings);

		return cachedTable;
    }


	public ChoiceDialog cachedTable = null;
	public StateFlags flags = new StateFlags();

	/** Whether video is being recorded; the control endpoint sets it. */
	public static final class Recording {
		public boolean active;
	}

	public final Recording recording = new Recording();

	public abstract void initDefaults();

	public abstract List<Size2> getPreviewSizes();
	/** Every size the camera captures at; the settings page offers them as photo sizes. */
	public abstract List<Size2> getVideoSizes();
	/** The qualities the Quality row offers. */
	public List<Integer> getQualityList() {
		// Rebuilds the Quality options on each call and parses their values; with the Quality
		// handler this gives 0 through 99, and an empty list when fieldTable has no Quality row.
		List<Integer> qualities = new ArrayList<>();
		ChoiceDialog options = buildOption(App.context, CameraParam.Quality);
		for (int i = 0; options != null && i < options.size(); i++)
			qualities.add(Integer.valueOf(options.get(i, OPTION_VALUES_KEY)));
		return qualities;
	}

	/** Frames per second times 1000 the preview runs at: the camera's most, unless limited. */
	public int getPreviewFps() {
		return getMaxFps();
	}

	public abstract Size2 getPreviewSize();

	/** The preview frames are the video, so the video size is the preview size. */
	public Size2 getVideoSize() {
		return getPreviewSize();
	}

	/** The size photos are taken at; a camera without a photo mode takes them from the preview. */
	public Size2 getPhotoSize() {
		return getPreviewSize();
	}

	public abstract int getMaxFps();
    public abstract List<Integer> getFpsList();

	/** Stores the frame-rate limit (frames per second times 1000) the preview keeps to. */
	public void setPreviewFps(int fps) {
		Prefs.setInt(Prefs.IntPref.Fps, fps);
	}

	public boolean setPreviewQuality(int quality) {
		// Goes through applyValue, so the Quality handler checks and applies the number and, on
		// success, persist stores it under the Quality pref.
		return applyValue(CameraParam.Quality, Integer.toString(quality));
	}

	/**
	 * The zoom steps as ratios times 100 (100 is no zoom). A camera without zoom has the one step
	 * 100, as the defaults below say; a camera with zoom overrides all four.
	 */
	public List<Integer> getZoomRatios() {
		List<Integer> ratios = new ArrayList<>();
		ratios.add(100);
		return ratios;
	}

	/** The current zoom as the camera keeps it: a step index or a ratio, as its zoom row reads it. */
	public int getZoom() {
		return 100;
	}

	/** Moves to the zoom step at index; false when there is no such step. */
	public boolean setZoom(int index) {
		return false;
	}

	/** Moves the zoom the given number of steps. */
	public void zoomBy(int steps) {
	}

	/**
	 * Does nothing while no callback is set.
	 */
	public final void notifySettingChanged(CameraParam param) {
		if (callback != null)
			callback.onStateChanged(this, param);
	}


    /**
     * Null until persist first runs under the build gate, then the cached answer to whether the
     * Login pref is non-empty; persist does not recheck while it is non-null.
     */
    public Boolean loginChecked;

	/**
	 * The rows this camera exposes, in SETTINGS_TABLE's column layout (param, label resource,
	 * flags, handler). It starts null, so buildOption, getDisplayValue, applyValue,
	 * getSettingsTable and toSummaryJson all need it assigned first.
	 */
	public ChoiceDialog fieldTable = null;

	/** fieldTable under the name the control endpoint reads; a subclass assigns both together. */
	public ChoiceDialog values;

	public static ChoiceDialog SETTINGS_TABLE;

	static {

		// Built at class load using App.context, so that must already be set. Each row is four
		// values in column order: param, string resource, starting flags and handler. The handlers
		// are shared by every instance and act on the CameraSettings passed to them.
		SETTINGS_TABLE = ChoiceDialog.fromRows(App.context,
		new Object[] {
			SettingsKeys.CameraParam.Orientation, R.string.orientation, 0,
			new SettingHandler() {

				public String []names = { "landscape", "portrait", "upsidedown",
					"upsidedown_portrait" };

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.values = names;
					result.entries = names;

					result.labelIds = new Integer[] { R.string.landscape,
						R.string.portrait, R.string.upside_down,
						R.string.upside_down_portrait };
				}

				// Indexes the four names by the native rotation, e.g. rotation 1 gives "portrait".
				public String currentValue(CameraSettings cs, Context ctx) {
					if(isAudioOnly())
						return null;

					int r = Interop.getCurrentRotation();
					return ORIENTATION_VALUES[r];
				}

				// Sets the rotation to the name's position, e.g. "upsidedown" to 2; an unknown
				// name is refused. Orientation has no defaultTable row, so persist stores nothing
				// for it.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param,
				                        String value) {

					for(int i=0; i < ORIENTATION_VALUES.length; i++) {
						if(ORIENTATION_VALUES[i].equals(value)) {
							Interop.setCurrentRotation(i);
							return true;
						}
					}
					return false;
				}
			},
			SettingsKeys.CameraParam.Idle, R.string.idle, FLAG_SHOW,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.entries = ON_OFF_VALUES;
					result.values = ON_OFF_VALUES;
					result.labelIds = ON_OFF_LABELS;
				}

				// Reports whether WakeLockManager sees inactivity; the row has no setValue, so it
				// can only be read.
				public String currentValue(CameraSettings cs, Context ctx) {

					if(WakeLockManager.checkInactivity())
						return "on";

					return "off";
				}

			},

			SettingsKeys.CameraParam.AudioOnly, R.string.audio_only, FLAG_SHOW,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.entries = ON_OFF_VALUES;
					result.values = ON_OFF_VALUES;
					result.labelIds = ON_OFF_LABELS;
				}

				public String currentValue(CameraSettings cs, Context ctx) {

					if(isAudioOnly())
						return "on";
					return "off";
				}

			},

			SettingsKeys.CameraParam.Overlay, R.string.overlay, 0,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.entries = ON_OFF_VALUES;
					result.values = ON_OFF_VALUES;
					result.labelIds = ON_OFF_LABELS;
				}

				// Copies the native state into the value table as it reads it, so a later persist
				// stores that state.
				public String currentValue(CameraSettings cs, Context ctx) {

					if(isAudioOnly())
						return null;
					boolean en = (Interop.getOverlayEnabled() == 1);
					cs.valueTable.set(0, OVERLAY_KEY, en);
					return en ? "on" : "off";
				}

				// Any value other than "on" turns the overlay off. The value column is set before
				// the native call, and applyValue then persists it under the RenderText pref.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param,
				                        String value) {

					int r = value.equals("on") ? 1 : 0;
					cs.valueTable.set(0, OVERLAY_KEY, r == 1);
					Interop.setOverlayEnabled(r);
					return true;
				}

			},

			SettingsKeys.CameraParam.Quality, R.string.video_quality, 2,
			new SettingHandler() {

				// Offers the 100 strings "0" to "99" as value, entry and label alike;
				// getSettingsTable leaves the row hidden because of its starting flags 2.
				public void fillOptions(CameraSettings cs, Context ctx, Options result) {

					result.values = new String[100];
					for(int i=0; i < result.values.length; i++)
						result.values[i] = Integer.toString(i + 0);

					result.labels = result.entries = result.values;
				}

				public String currentValue(CameraSettings cs, Context ctx)  {

					if(isAudioOnly())
						return null;
					int r = Interop.getCurrentQuality();
					cs.valueTable.set(0, QUALITY_KEY, r);
					return Integer.toString(r);
				}

				// Stores and applies whatever integer the string parses to; "abc" is refused. On
				// success applyValue persists it under the Quality pref, whose default is 85.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param, String value) {

					try {
						int n = Integer.parseInt(value);
						cs.valueTable.set(0, QUALITY_KEY, n);
						Interop.setCurrentQuality(n);
						return true;
					}
					catch (NumberFormatException coercion) {
						return false;
					}
				}
			},

			SettingsKeys.CameraParam.FocusHoming, R.string.focus_homing, FLAG_SHOW,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.entries = ON_OFF_VALUES;
					result.values = ON_OFF_VALUES;
					result.labelIds = ON_OFF_LABELS;
				}

				// Reads the per-instance focusHoming flag; the row has no setValue.
				public String currentValue(CameraSettings cs, Context ctx) {

					if(isAudioOnly())
						return null;
					return cs.flags.focusHoming ? "on" : "off";
				}
			},

			SettingsKeys.CameraParam.IpAddress, R.string.ip_address, FLAG_SHOW,
			new SettingHandler() {

				// No options: buildOption returns null, so this row, like the port and IPv6 rows,
				// is disabled and left out of toJson, while its current value still appears in the
				// summary.
				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
				}

				public String currentValue(CameraSettings cs, Context ctx) {
					return Prefs.getAddress(1, ctx);
				}
			},

			SettingsKeys.CameraParam.MainPort, R.string.port, FLAG_SHOW,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
				}

				public String currentValue(CameraSettings cs, Context ctx) {
					return Integer.toString(Prefs.getInt(Prefs.IntPref.Port));
				}
			},

			SettingsKeys.CameraParam.Ipv6Address, R.string.ipv6_address, FLAG_SHOW,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
				}

				public String currentValue(CameraSettings cs, Context ctx) {
					return Prefs.getAddress(2, ctx);
				}
			},

			SettingsKeys.CameraParam.MotionLimit, R.string.modet_amount, 0,
			new SettingHandler() {

				public String currentValue(CameraSettings cs, Context ctx) {

					if(isAudioOnly())
						return null;

					int r = Interop.getMotionLimit();
					cs.valueTable.set(0, MOTION_LIMIT_KEY, r);
					return Integer.toString(r);
				}

				// Accepts zero and up: "0" and "250" are stored and applied, while "-1" and
				// non-numbers return false. The default in defaultTable is 250 under MotionAmount.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param, String value) {

					try {
						int n = Integer.parseInt(value);
						if(n >= 0) {
							cs.valueTable.set(0, MOTION_LIMIT_KEY, n);
							Interop.setMotionLimit(n);
							return true;
						}
					}
					catch (NumberFormatException coercion) {
					}
					return false;
				}

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
				}
			},

			SettingsKeys.CameraParam.AdetLimit, R.string.adet_amount, 0,
			new SettingHandler() {

				// Reads and records the native value without the audio-only check; toSummaryJson
				// returns [] in that mode anyway.
				public String currentValue(CameraSettings cs, Context ctx) {

					int r = Interop.getAdetLimit();
					cs.valueTable.set(0, ADET_LIMIT_KEY, r);
					return Integer.toString(r);
				}

				// Same rule as the motion limit, non-negative integers only; the default is 200
				// under AdetAmount.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param, String value) {

					try {
						int n = Integer.parseInt(value);
						if(n >= 0) {
							cs.valueTable.set(0, ADET_LIMIT_KEY, n);
							Interop.setAdetLimit(n);
							return true;
						}
					}
					catch (NumberFormatException coercion) {
					}
					return false;
				}

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
				}
			},



			SettingsKeys.CameraParam.NightVisionEnabled, R.string.night_vision_toggle, 0,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.entries = ON_OFF_VALUES;
					result.values = ON_OFF_VALUES;
					result.labelIds = ON_OFF_LABELS;
				}

				public String currentValue(CameraSettings cs, Context ctx) {

					if(isAudioOnly())
						return null;
					boolean en = Interop.getNvEnabled() != 0;
					cs.valueTable.set(0, NIGHT_VISION_KEY, en);
					return en ? "on" : "off";
				}

				// Any value but "on" disables night vision; applyValue persists the column under
				// ApplyExposure.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param,
				                        String value) {

					int r = value.equals("on") ? 1 : 0;
					cs.valueTable.set(0, NIGHT_VISION_KEY, r == 1);
					Interop.setNvEnabled(r);
					return true;
				}

			},

			SettingsKeys.CameraParam.NightVisionAverage, R.string.night_vision_average, 0,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
				}

				public String currentValue(CameraSettings cs, Context ctx)  {

					if(isAudioOnly())
						return null;
					return Integer.toString(Interop.getNvAverage());
				}

				// Accepts 1 to 40 inclusive: "40" passes, "0" and "41" fail. It writes no value
				// column and has no defaultTable row, so the value is not persisted.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param, String value) {

					try {
						int r = Integer.parseInt(value);
						if(r > 0 && r <= 40) {
							Interop.setNvAverage(r);
							return true;
						}
					}
					catch (NumberFormatException coercion) {
					}
					return false;
				}
			},

			SettingsKeys.CameraParam.NightVisionGain, R.string.night_vision_gain, 0,
			new SettingHandler() {

				// Nine fixed choices; setValue accepts more than these.
				public void fillOptions(CameraSettings cs, Context ctx, Options result) {

					String []opts = { "0.5", "1.0", "1.5", "2.0", "2.5", "3.0",
							"4.0", "7.0", "10.0" };
					result.values = result.entries = result.labels = opts;
				}

				public String currentValue(CameraSettings cs, Context ctx)
				{
					if(isAudioOnly())
						return null;
					// Double.toString gives e.g. "1.0" or "10.0", the same spelling as the listed
					// choices for those gains.
					double gain = Interop.getNvGain();
					return Double.toString(gain);
				}

				// Accepts any gain strictly between 0 and 127, so "0.25" is applied though it is
				// not a listed choice, while "0" and "127" fail.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param, String value) {

					try {
						double n = Double.parseDouble(value);
						if(n > 0.0 && n < 127.0) {
							Interop.setNvGain(n);
							return true;
						}
					}
					catch (NumberFormatException coercion) {
					}

					return false;
				}
			},

			SettingsKeys.CameraParam.VideoRecording, R.string.video_recording, 0,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
				}

				public String currentValue(CameraSettings cs, Context ctx) {

					if(isAudioOnly())
						return null;
					// Reads the Recording flag that the control endpoint sets; the row cannot be
					// changed here.
					return cs.recording.active ? "on" : "off";
				}
			},

			SettingsKeys.CameraParam.MotionDetect, R.string.motion_detect, 0,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.entries = ON_OFF_VALUES;
					result.values = ON_OFF_VALUES;
					result.labelIds = ON_OFF_LABELS;
				}

				public String currentValue(CameraSettings cs, Context ctx) {

					if(isAudioOnly())
						return null;
					boolean en = Interop.getModetEnabled() != 0;
					cs.valueTable.set(0, MOTION_DETECT_KEY, en);
					return en ? "on" : "off";
				}

				@Override
				public boolean setValue(CameraSettings cs, CameraParam param,
				                        String value) {

					// "on".equals tolerates a null value, which counts as off.
					int r = "on".equals(value) ? 1 : 0;
					cs.valueTable.set(0, MOTION_DETECT_KEY, r == 1);

					Interop.setModetEnabled(r);
					return true;
				}
			},

			SettingsKeys.CameraParam.MotionDisplay, R.string.motion_detection_view_areas, 0,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.entries = ON_OFF_VALUES;
					result.values = ON_OFF_VALUES;
					result.labelIds = ON_OFF_LABELS;
				}

				public String currentValue(CameraSettings cs, Context ctx) {

					boolean en = Interop.getModetViewAreas() != 0;
					cs.valueTable.set(0, MOTION_DISPLAY_KEY, en);
					return en ? "on" : "off";
				}

				@Override
				public boolean setValue(CameraSettings cs, CameraParam param,
				                        String value) {

					// Persisted by applyValue under the MotionDisplay pref, whose default is
					// false.
					int r = "on".equals(value) ? 1 : 0;
					cs.valueTable.set(0, MOTION_DISPLAY_KEY, r == 1);
					Interop.setModetViewAreas(r);
					return true;
				}
			},


			SettingsKeys.CameraParam.VideoChunkLen, R.string.video_chunk_len, 0,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
				}

				public String currentValue(CameraSettings cs, Context ctx)
				{
					if(isAudioOnly())
						return null;
					int r = Interop.getVideoChunkLen();
					cs.valueTable.set(0, VIDEO_CHUNK_KEY, r);
					return Integer.toString(r);
				}

				@Override
				public boolean setValue(CameraSettings cs, CameraParam param,
				                        String value) {

					// Lengths below 1 are refused: "0" fails, while "60", the default under
					// VideoChunkLen, passes.
					try {
						int n = Integer.parseInt(value);
						if(n < 1)
							return false;

						cs.valueTable.set(0, VIDEO_CHUNK_KEY, n);
						Interop.setVideoChunkLen(n);
						return true;
					}
					catch (NumberFormatException coercion) {
					}

					return false;
				}
			},


			SettingsKeys.CameraParam.GpsActive, R.string.gps_active, 0,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.entries = ON_OFF_VALUES;
					result.values = ON_OFF_VALUES;
					result.labelIds = ON_OFF_LABELS;
				}

				public String currentValue(CameraSettings cs, Context ctx) {

					// Reads the endpoint registered under ModuleType.Webserver; with none
					// registered it reports "off".
					WebserverDispatcher wd = (WebserverDispatcher)Interop.getEndpoint(ModuleType.Webserver);
					if(wd == null)
						return "off";
					return wd.isEnabled() ? "on" : "off";
				}

				// Refuses when no such endpoint exists; otherwise "on" activates it and anything
				// else deactivates it. Nothing is persisted, since the row has no defaultTable
				// entry.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param,
				                        String value) {

					WebserverDispatcher wd = (WebserverDispatcher)Interop.getEndpoint(ModuleType.Webserver);
					if(wd == null)
						return false;

					wd.setActive("on".equals(value));
					return true;
				}

			},

			SettingsKeys.CameraParam.VideoSize, R.string.video_resolution, 1,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {}

				// Formats the subclass's video size as width x height, e.g. "1280x720"; the empty
				// fillOptions leaves the row disabled in the settings table.
				public String currentValue(CameraSettings cs, Context ctx)  {

					if(isAudioOnly())
						return null;

					Size2 res = cs.getVideoSize();
					return res.width + "x" + res.height;
				}
			},

			SettingsKeys.CameraParam.MirrorFlip, R.string.mirror_flip, 0,
			new SettingHandler() {

				public String[] names = { "none", "mirror", "flip", "mirror,flip" };

				// In audio-only mode entries stay null, so buildOption returns null for this row.
				public void fillOptions(CameraSettings cs, Context ctx, Options result) {

					if(isAudioOnly())
						return;

					result.values = result.entries = names;
					result.labelIds = new Integer[] { R.string.disabled, R.string.mirror,
						R.string.flip, R.string.mirror_flip };
				}

				// The native value indexes names: 3 gives "mirror,flip", and anything outside 0 to
				// 3 reads as "none". Audio-only mode also reports "none" rather than null, so the
				// row stays in the summary.
				public String currentValue(CameraSettings cs, Context ctx) {

					if(isAudioOnly())
						return names[0];

					int f = Interop.runtimeMirrorFlipGet();
					if(f >= names.length || f < 0)
						f = 0;

					return names[f];
				}

				// Stores the matching index, e.g. "flip" sets 2; unknown names and audio-only mode
				// are refused.
				@Override
				public boolean setValue(CameraSettings cs, CameraParam param,
				                        String value) {
					if(isAudioOnly())
						return false;
					for(int i=0; i < names.length; i++) {
						if(names[i].equals(value)) {
							Interop.runtimeMirrorFlipSet(i);
							return true;
						}
					}
					return false;
				}
			},


			SettingsKeys.CameraParam.Ffc, R.string.front_camera, 0,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.values = result.entries = ON_OFF_VALUES;
					result.labelIds = new Integer[] { R.string.rear_camera,
						R.string.front_camera };
				}

				// Reports "off" while the screen uses the back camera and "on" otherwise,
				// including when no screen is attached.
				public String currentValue(CameraSettings cs, Context ctx)  {

					if(isAudioOnly())
						return null;

					if(cs.cameraRef == null)
						return "on";

					return ((Rolling)cs.cameraRef).backCamera ? "off" : "on";
				}

				// Needs an attached screen. It switches and restarts the camera in every case
				// except when the front camera is active and "on" is asked. For example, with the
				// back camera active and "off" asked, current is false, so it sets the back camera
				// and restarts. Motion detection is inhibited before the restart, and true is
				// returned whether or not a switch happened.
				public boolean setValue(CameraSettings cs, CameraParam param,
				                        String value)  {

					if(cs.cameraRef == null)
						return false;

					boolean current = !((Rolling)cs.cameraRef).backCamera,
						fl = value.equals("on");

					if(!current || !fl) { // switch unless the front camera is already active
						if(cs.cameraRef != null) {
							Rolling r = (Rolling)cs.cameraRef;
							r.backCamera = !fl;
							r.camera.setBackCamera(!fl);
							Interop.inhibitMotionDetection();
							((Rolling)cs.cameraRef).restart();
						}
					}

					return true;
				}
			},

			SettingsKeys.CameraParam.RtspVideoFormats, R.string.rtsp_video_formats, 16,
			new SettingHandler() {

				// Interop fills an 8192-byte buffer that stringElementStorageToArray splits into
				// the format names, used alike as entries, values and labels. The row starts with
				// flags 16, a bit none of the named flags uses.
				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					byte []data = new byte[8192];
					Interop.getRtspVideoFormats(data, data.length);
					result.entries = result.values = result.labels =
						Interop.stringElementStorageToArray(data);
				}

				// Always the empty string, so the summary lists this row with an empty value.
				public String currentValue(CameraSettings cs, Context ctx) {
					return "";
				}
			},

			SettingsKeys.CameraParam.RtspAudioFormats, R.string.rtsp_audio_formats, 16,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					byte []data = new byte[8192];
					Interop.getRtspAudioFormats(data, data.length);
					result.entries = result.values = result.labels =
						Interop.stringElementStorageToArray(data);
				}

				public String currentValue(CameraSettings cs, Context ctx) {
					return "";
				}
			},

			SettingsKeys.CameraParam.VideoConnections, R.string.video_connections, 5,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {

				}

				// A count read from Interop; with no options, this row's starting flags 5 gain
				// FLAG_DISABLED and become 13.
				public String currentValue(CameraSettings cs, Context ctx) {
					return Integer.toString(Interop.getDisplayVideoConnections());
				}
			},

			SettingsKeys.CameraParam.AudioConnections, R.string.audio_connections, 5,
			new SettingHandler() {

				public void fillOptions(CameraSettings cs, Context ctx, Options result) {

				}

				public String currentValue(CameraSettings cs, Context ctx) {
					return Integer.toString(Interop.getDisplayAudioConnections());
				}
			}
		}, new Choice[] { PARAM_LIST_KEY, ORDER_SOURCE_KEY, FLAGS_SOURCE_KEY, HANDLER_KEY });

		// Appended after the rows above, so it is the last row of SETTINGS_TABLE.
		SETTINGS_TABLE.addRow(new Object[] { CameraParam.ZentarixActive, R.string.zentarix_active, 0,
			new SettingHandler() {

				@Override public void fillOptions(CameraSettings cs, Context ctx, Options result) {
					result.entries = result.values = CameraSettings.ON_OFF_VALUES;
					result.labelIds = CameraSettings.ON_OFF_LABELS;
				}

				@Override public String currentValue(CameraSettings cs, Context ctx) {

					if(isAudioOnly())
						return null;
					return cs.flags.zentarixActive ? "on" : "off";
				}

				// Turning on calls start and gives up with false, leaving the flag unchanged, when
				// start fails; turning off calls stop unconditionally. The flag is set only after
				// that, and with no defaultTable row nothing is persisted.
				@Override public boolean setValue(CameraSettings cs, CameraParam param, String value) {

					boolean b = "on".equals(value);
					if(b) {
						if(!ZentarixImpl.instance.start())
							return false;
					}
					else {
						ZentarixImpl.instance.stop();
					}
					cs.flags.zentarixActive = b;
					return true;
				}
			}});
	}

	/**
	 * Builds this instance's defaultTable as eight rows of param, value column, Prefs key and
	 * default. For example, Quality is kept in QUALITY_KEY, stored under IntPref.Quality and
	 * defaults to 85. definitions and defaults are the same table, so a change through one shows
	 * through both.
	 */
	public CameraSettings() {

		defaultTable = ChoiceDialog.fromRows(null, new Object[] { CameraParam.MotionLimit, MOTION_LIMIT_KEY,
			Prefs.IntPref.MotionAmount, 250,
			CameraParam.Overlay, OVERLAY_KEY,
			Prefs.BoolKey.RenderText, false,
			CameraParam.Quality, QUALITY_KEY, Prefs.IntPref.Quality, 85,
			CameraParam.AdetLimit, ADET_LIMIT_KEY, Prefs.IntPref.AdetAmount, 200,
			CameraParam.NightVisionEnabled, NIGHT_VISION_KEY, Prefs.BoolKey.ApplyExposure,
				false,
			CameraParam.MotionDetect, MOTION_DETECT_KEY, Prefs.BoolKey.MotionDetect, false,
			CameraParam.MotionDisplay, MOTION_DISPLAY_KEY, Prefs.BoolKey.MotionDisplay, false,
			CameraParam.VideoChunkLen, VIDEO_CHUNK_KEY, Prefs.IntPref.VideoChunkLen, 60 },
			new Choice[] { SETTING_PARAM_KEY, SETTING_TYPE_KEY, VALUE_KEY, DEFAULT_VALUE_KEY });
		definitions = defaults = defaultTable;
	}

	/**
	 * Turns a row's handler output into a three-column option table of entry, value and label.
	 * Returns null when fieldTable has no row for param or when the handler leaves entries null.
	 * Label resources are resolved through App.context rather than ctx and replace any labels the
	 * handler set; e.g. ON_OFF_LABELS become the enabled and disabled strings.
	 */
	public final ChoiceDialog buildOption(Context ctx,
	                                CameraParam param) {

		int n = fieldTable.find(param, PARAM_LIST_KEY);
		if(n < 0)
			return null;

		SettingHandler h = (SettingHandler)fieldTable.get(n,
			HANDLER_KEY);

		Options impl = new Options();
		h.fillOptions(this, ctx, impl);

		if(impl.entries == null)
			return null;

		if(impl.labelIds != null) {
			impl.labels = new String[impl.labelIds.length];
			for (int i = 0; i < impl.labels.length; i++)
				impl.labels[i] = App.context.getString(impl.labelIds[i]);
		}

		return ChoiceDialog.fromColumns(ctx, new Choice[]{ OPTION_ENTRIES_KEY, OPTION_VALUES_KEY, OPTION_LABELS_KEY },
			impl.entries, impl.values, impl.labels);
	}

	/**
	 * Null both when fieldTable has no row for param and when the handler hides the value.
	 */
	public final String getDisplayValue(Context ctx, CameraParam param) {
		int n = fieldTable.find(param, PARAM_LIST_KEY);
		if(n < 0)
			return null;

		return ((SettingHandler)fieldTable.get(n,
			HANDLER_KEY)).currentValue(this, ctx);
	}

	/**
	 * Builds the option list the server may choose from, as an array of {"s":numeric
	 * id,"a":[{"v":entry},...]}; audio-only mode gives "[]".
	 */
	public final String toJson(Context ctx) {

		if((Prefs.getInt(Prefs.IntPref.AudioMode) == 2))
			return "[]";

		StringBuilder json = new StringBuilder();
		json.append('[');

		ChoiceDialog t = getSettingsTable(ctx);

		for(int i=0; i < t.size(); i++) {

			// Hidden rows such as Quality, and rows with no option table such as the address rows,
			// are left out.
			if(0 != ((Integer)t.get(i, FLAGS_KEY) &
				FLAG_HIDDEN))
				continue;

			ChoiceDialog opts = (ChoiceDialog)t.get(i, SUB_OPTIONS_KEY);
			if(opts == null)
				continue;

			int id = ((CameraParam)t.get(i, PARAM_KEY)).numeric;

			json.append("{\"s\":");
			json.append(id);
			json.append(",\"a\":[");

			for(int j=0; j < opts.size(); j++) {
				String val = (String)opts.get(j, OPTION_ENTRIES_KEY);
				json.append("{\"v\":\"");
				json.append(val);
				json.append("\"},");
			}

			// Drops the comma after the last option; a row whose option table is empty keeps an
			// empty array, e.g. {"s":5,"a":[]}.
			if(json.charAt(json.length() - 1) == ',')
				json.deleteCharAt(json.length() - 1);

			json.append("]},");
		}

		// With no rows written the last character is '[', and the result is "[]".
		if(json.charAt(json.length() - 1) == ',')
			json.deleteCharAt(json.length() - 1);

		json.append(']');

		return json.toString();
	}

	/**
	 * Lists each fieldTable row's current value, in fieldTable order, as {"s":id,"v":value},
	 * skipping rows whose handler returns null. For example, a port of 8080 gives
	 * {"s":k,"v":"8080"}, with k the MainPort numeric id. Unlike toJson it ignores flags, so
	 * hidden and disabled rows appear too. Several handlers write their value column while being
	 * read, so valueTable must exist.
	 */
	public final String toSummaryJson(Context ctx) {

		if((Prefs.getInt(Prefs.IntPref.AudioMode) == 2))
			return "[]";

		StringBuilder json = new StringBuilder("[");

		for(int i=0; i < fieldTable.size(); i++) {

			CameraParam s = (CameraParam)fieldTable.get(i, PARAM_LIST_KEY);
			String value = getDisplayValue(ctx, s);
			if(value == null)
				continue;

			int k = s.numeric;

			json.append("{\"s\":");
			json.append(k);
			json.append(",\"v\":\"");
			json.append(value);
			json.append("\"},");
		}

		if(json.charAt(json.length() - 1) == ',')
			json.deleteCharAt(json.length() - 1);

		json.append("]");

		return json.toString();
	}

	/**
	 * Calls the subclass's initDefaults and builds labelTable from defaultTable on the first call
	 * only. It then replaces valueTable and store with a fresh table shaped by labelTable and
	 * parses "[{}]" into it. Each call therefore drops values set earlier; loadValues reads the
	 * stored prefs back.
	 */
	public final void toJsonTable() {
		initDefaults();

		if(labelTable == null) {
			Object []cols = new Object[defaultTable.size() * 3];

			for(int i=0; i < defaultTable.size(); i++) {

				CameraParam s = (CameraParam)defaultTable.get(i, SETTING_PARAM_KEY);

				// A row without a param gets a placeholder name from its index, e.g. row 3 becomes
				// "unnamed3".
				if(s == null)
					cols[i * 3] = "unnamed".concat(Integer.toString(i));
				else
					cols[i * 3] = SettingNames.nameOf(s);

				cols[i * 3 + 1] = defaultTable.get(i, SETTING_TYPE_KEY);
				cols[i * 3 + 2] = defaultTable.get(i, DEFAULT_VALUE_KEY);
			}

			labelTable = ChoiceDialog.fromRows(null, cols, NativeArrays.columns);
		}

		store = valueTable = NativeArrays.newValues(labelTable);
		NativeArrays.parseInto("[{}]", valueTable, labelTable);
	}

	/**
	 * Copies each row's stored pref into its value column, choosing the Prefs getter by the key's
	 * class; rows with a null key, or a key of any other class, are skipped. Requires the
	 * valueTable that toJsonTable builds.
	 */
	public final void loadValues() {

		for(int i=0; i < defaultTable.size(); i++) {

			CameraParam s = (CameraParam)defaultTable.get(i, SETTING_PARAM_KEY);
			Choice t = (Choice)defaultTable.get(i, SETTING_TYPE_KEY);
			Object val = defaultTable.get(i, VALUE_KEY);

			if(val == null)
				continue;

			if(val.getClass() == Prefs.BoolKey.class) {
				valueTable.set(0, t, Prefs.getBool(
					(Prefs.BoolKey)val));
			}
			else if(val.getClass() == Prefs.PrefKey.class) {
				String pref = Prefs.getString((Prefs.PrefKey)val);
				// An empty string pref falls back to the row's default.
				if("".equals(pref))
					pref = (String)defaultTable.get(i, DEFAULT_VALUE_KEY);

				valueTable.set(0, t, pref);
			}
			else if(val.getClass() == Prefs.IntPref.class) {
				valueTable.set(0, t, Prefs.getInt(
					(Prefs.IntPref)val));
			}
			else if(val.getClass() == Prefs.FrameKind.class) {
				Size2 fk = Prefs.getSize((Prefs.FrameKind)val);
				// A missing size is stored as -1 by -1.
				if(fk == null)
					fk = new Size2(-1, -1);

				valueTable.set(0, t, fk);
			}
		}
	}

	/**
	 * Writes one setting's value column back to Prefs, choosing the setter by the class of the
	 * row's pref key. Params without a defaultTable row, such as Orientation, return without
	 * storing.
	 */
	public final void persist(CameraParam s) {

		// when the gate applies, values are only stored once a login is set
		if(BuildGate.check(2, 2)) {

			// The login check runs once per instance; later changes to the Login pref are seen
			// only after loginChecked is reset to null.
			if(loginChecked == null) {
				loginChecked = !"".equals(Prefs.getString(Prefs.PrefKey.Login));
			}
			if(!loginChecked)
				return;
		}

		int i = defaultTable.find(s, SETTING_PARAM_KEY);
		if(i < 0)
			return;

		s = (CameraParam)defaultTable.get(i, SETTING_PARAM_KEY);
		Choice t = (Choice)defaultTable.get(i, SETTING_TYPE_KEY);
		Object val = defaultTable.get(i, VALUE_KEY);

		if(val == null)
			return;

		if(val.getClass() == Prefs.BoolKey.class) {
			Prefs.setBool((Prefs.BoolKey)val, (Boolean)valueTable.get(0, t));
		}
		else if(val.getClass() == Prefs.PrefKey.class) {
			Prefs.setString((Prefs.PrefKey)val, (String)valueTable.get(0, t));
		}
		else if(val.getClass() == Prefs.IntPref.class) {
			Prefs.setInt((Prefs.IntPref)val, (Integer)valueTable.get(0, t));
		}
		else if(val.getClass() == Prefs.FrameKind.class) {
			Size2 fk = (Size2)valueTable.get(0, t);
			// A FrameKind value must be a Size2 here; its width and height are stored as separate
			// numbers.
			Prefs.setSize((Prefs.FrameKind)val, fk.width, fk.height);
		}
	}

	/**
	 * Unknown params and refused values return false without persisting; an accepted value is
	 * persisted straight away.
	 */
	public final boolean applyValue(CameraParam param, String value) {

		int n = fieldTable.find(param, PARAM_LIST_KEY);
		if(n < 0)
			return false;

		SettingHandler h = (SettingHandler)fieldTable.get(n,
			HANDLER_KEY);

		boolean r = h.setValue(this, param, value);
		if(r)
			persist(param);

		return r;
	}

	public abstract void attach(CameraHandle client);

	/**
	 * Unpacks the change's key and value into applyValue.
	 */
	public final boolean applyChange(SettingChange change) {

		boolean r = applyValue(change.key, change.value);
		return r;
	}

	// The names other versions of the callers use for the methods above.

	public final void loadDefaults() {
		// Both this and initialize run toJsonTable, and so replace valueTable.
		toJsonTable();
	}

	public final void initialize() {
		toJsonTable();
	}

	public final boolean applySetting(SettingChange change) {
		return applyChange(change);
	}

	public final ChoiceDialog getAvailableSettings(Context ctx) {
		return getSettingsTable(ctx);
	}

	public final ChoiceDialog createDialog(Context ctx) {
		return getSettingsTable(ctx);
	}

	public final String getValue(Context ctx, CameraParam param) {
		return getDisplayValue(ctx, param);
	}

	public final String formatValue(Context ctx, CameraParam param) {
		return getDisplayValue(ctx, param);
	}

	public final boolean setValue(CameraParam param, String value) {
		return applyValue(param, value);
	}

	/** The settings the server may change, with their choices (RpcGetCameraAvailSettings). */
	public final String getStatusJson(Context ctx) {
		return toJson(ctx);
	}

	/** The current value of every setting (RpcGetCameraCurrentSettings). */
	public final String getSnapshotJson(Context ctx) {
		return toSummaryJson(ctx);
	}

	public final List<Size2> getSupportedSizes() {
		return getVideoSizes();
	}

	public final List<Integer> getZoomLevels() {
		return getZoomRatios();
	}
}
