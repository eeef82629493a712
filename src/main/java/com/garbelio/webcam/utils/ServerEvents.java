/*
 * Collects timestamped readings from device sensors and from app-fed scalar channels (ids 1000 and
 * up) and serves them as JSON. Each channel keeps a queue of samples trimmed to the last
 * timeWindow milliseconds, and samples are reused through one shared pool. Hardware channels
 * register as sensor listeners, while scalar channels get values through setValue after
 * applySettings has placed them in sensorChannels. listSince and clearAll both work on sensorsById
 * under lock. The static block runs when the class loads and needs App.context to be set by then;
 * it keeps one default sensor for each supported type.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;

import options.Choice;
import options.ChoiceDialog;

import com.garbelio.webcam.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class ServerEvents {
	
	public static final class SensorSample {
		/**
		 * Shared by all channels so each sensor event can reuse an old sample; the blocking queue
		 * lets sensor threads and readers hand samples back and forth.
		 */
		public static LinkedBlockingQueue<SensorSample> pool = new LinkedBlockingQueue<SensorSample>();
		
		public long timestamp;
		public int count;
		/**
		 * Fixed at 10 entries, so a channel's valueCount must not go above 10.
		 */
		public float[] values = new float[10];
		
		public static void recycle(SensorSample s) {
			pool.add(s);
		}
	}
	
	public static class SensorChannel implements SensorEventListener {	
		public String[] valueNames = null;
		public int valueCount;
		public String name;
		public ArrayList<String> descriptions = null;
		public String unit = "";
		
		public LinkedBlockingQueue<SensorSample> samples = new LinkedBlockingQueue<SensorSample>();
		
		/**
		 * Drops samples older than timeWindow but always keeps one. Example: timeWindow 5000, now
		 * 10000, samples at 3000, 6000, 9000: the one at 3000 is recycled and the one at 6000
		 * stays. A lone sample at 1000 is kept and restamped to 10000.
		 */
		public final void trimWindow(long now) {
			SensorSample oldest;
			while (true) {
				oldest = samples.peek();
				if (oldest == null)
					return;
				if (samples.size() == 1) {
					oldest.timestamp = now;
					return;
				}
				if (now - oldest.timestamp <= timeWindow) {
					return;
				}
				oldest = samples.poll();
				SensorSample.recycle(oldest);
			}
		}
		
		/**
		 * Leaves valueCount at 0 and name null; the subclass constructor sets them.
		 */
		public SensorChannel() {
			// Used only in a subclass.
		}
		
		public SensorChannel(Sensor sensor) {
			int type = sensor.getType();
			// Types missing from sensorTable return here, which leaves the channel unnamed and
			// never registered.
			int row = sensorTable.indexOf(type, typeKey);
			if (row == -1)
				return;
			this.name = sensorTable.get(row, nameKey);
			this.unit = sensorTable.get(row, unitKey);
			
			if (type == Sensor.TYPE_ACCELEROMETER) {
				this.valueCount = 3;
				this.valueNames = new String[] { "Ax", "Ay", "Az" };
			}
			else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
				this.valueCount = 3;
				this.valueNames = new String[] { "Mx", "My", "Mz" };
			}
			else if (type == Sensor.TYPE_GYROSCOPE) {
				this.valueCount = 3;
				this.valueNames = new String[] { "GYRx", "GYRy", "GYRz" };
			}
			else if (type == Sensor.TYPE_LIGHT) {
				this.valueCount = 1;
			}
			else if (type == Sensor.TYPE_PRESSURE) {
				this.valueCount = 1;
			}
			else if (type == Sensor.TYPE_TEMPERATURE) {
				this.valueCount = 1;
			}
			else if (type == Sensor.TYPE_PROXIMITY) {
				this.valueCount = 1;
			}
			else if (type == Sensor.TYPE_GRAVITY) {
				this.valueCount = 3;
				this.valueNames = new String[] { "Gx", "Gy", "Gz" };
			}
			else if (type == Sensor.TYPE_LINEAR_ACCELERATION) {
				this.valueCount = 3;
				this.valueNames = new String[] { "LAx", "LAy", "LAz" };
			}
			else if (type == Sensor.TYPE_ROTATION_VECTOR) {
				// Above API 18 the rotation vector reports five values, so the extra cos term and
				// accuracy are included.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					this.valueCount = 5;
					this.valueNames = new String[] { "x*sin(\u03B8/2)", "y*sin(\u03B8/2)", "z*sin(\u03B8/2)", "cos(\u03B8/2)", "Accuracy" };
				} else {
					this.valueCount = 3;
					this.valueNames = new String[] { "x*sin(\u03B8/2)", "y*sin(\u03B8/2)", "z*sin(\u03B8/2)" };
				}
			}
			else if (type == Sensor.TYPE_RELATIVE_HUMIDITY) {
				this.valueCount = 1;
			}
			else if (type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
				this.valueCount = 1;
			}
			
			// Names are wrapped in quotes now so appendJson can join them straight into a JSON
			// array. Single-value sensors have no names and get no "desc" field.
			if (this.valueNames != null) {
				this.descriptions = new ArrayList<String>();
				for (int i = 0; i < this.valueNames.length; ++i) {
					this.descriptions.add(new StringBuilder().append('"').append(this.valueNames[i]).append('"').toString());
				}
			}
			
			// Registered last, after valueCount is set, because onSensorChanged copies that many
			// values.
			sensorManager.registerListener(this, sensor, Prefs.getInt(Prefs.IntPref.SensorPollRate));
		}
		
		@Override
		public final void onAccuracyChanged(Sensor sensor, int i) {
		}

		@Override
		public final void onSensorChanged(SensorEvent event) {
			// Uses wall-clock milliseconds rather than the event's own timestamp, so samples
			// compare directly with timeWindow and the time given to listSince.
			addSample(System.currentTimeMillis(), event.values);
		}
		
		public void unregister() {
			sensorManager.unregisterListener(this);
			recycleAll();
		}
		
		public final void recycleAll() {
			for (SensorSample sample : samples) {
				SensorSample.recycle(sample);
			}
		}
		
		/**
		 * Takes a pooled sample, or makes a new one when the pool is empty, and copies valueCount
		 * floats into it; values must hold at least that many.
		 */
		public final void addSample(long time, float[] values) {
			synchronized (this.samples) {
				SensorSample sample = SensorSample.pool.poll();
				if (sample == null)
					sample = new SensorSample();
				sample.timestamp = time;
				System.arraycopy(values, 0, sample.values, 0, this.valueCount);
				sample.count = this.valueCount;
	
				try {
					this.samples.put(sample);
				} catch (InterruptedException e) {
					SensorSample.recycle(sample);
					e.printStackTrace();
				}
				// Trimming runs after the add, so the new sample is counted as the newest and is
				// never dropped itself.
				trimWindow(time);
			}
		}

		/**
		 * Writes "name":{"desc":[...],"unit":"...","data":[[ts,[v,...]],...]}, keeping only
		 * samples newer than time. For example, time 5000 with samples at 4000 and 6000 gives one
		 * entry, [6000,[...]].
		 */
		public final void appendJson(StringBuilder json, long time) {
			synchronized (this.samples) {
				json.append("\"");
				json.append(this.name);
				json.append("\":{");
				if (this.descriptions != null) {
					json.append("\"desc\":[");
					StringBuilder joined = new StringBuilder();
					Iterator<String> descIter = this.descriptions.iterator();
					while (descIter.hasNext()) {
						joined.append(descIter.next());
						if (!descIter.hasNext())
							break;
						joined.append(",");
					}
					json.append(joined.toString());
					json.append("],");
				}
				json.append("\"unit\":\"");
				json.append(this.unit);
				json.append("\",\"data\":[");
				Iterator<SensorSample> iter = this.samples.iterator();
				trimWindow(System.currentTimeMillis());
				while (iter.hasNext()) {
					SensorSample sample = iter.next();
					if (sample.timestamp <= time)
						continue;
					json.append("[");
					json.append(sample.timestamp);
					json.append(",[");
					for (int i = 0; i < sample.count - 1; ++i) {
						json.append(sample.values[i]);
						json.append(",");
					}
					json.append(sample.values[sample.count - 1]);
					if (iter.hasNext()) {
						json.append("]],");
					} else {
						json.append("]]");
					}
				}
				json.append("]}");
			}
		}
	}
	
	/**
	 * Not a sensor listener: it is fed through setValue, so unregister only returns its samples to
	 * the pool.
	 */
	public static final class ScalarSensorChannel extends SensorChannel {
		/**
		 * One-element scratch array that setValue overwrites and hands to addSample.
		 */
		public float[] values = new float[1];
		
		public ScalarSensorChannel(String name, String unit) {
			this.valueCount = 1;
			this.unit = unit;
			this.name = name;
		}
		
		@Override
		public final void unregister() {
			recycleAll();
		}
	}

	/**
	 * Rows hold a simulated sensor id, its enable preference, a label resource and a description
	 * resource; -1 means no description.
	 */
	public static ChoiceDialog settingTable;
	public static final Choice<Integer> labelResKey = new Choice<Integer>(Integer.class);
	@SuppressWarnings("rawtypes")
	public static final Choice<Prefs.BoolKey> settingKey = new Choice<Prefs.BoolKey>(Prefs.BoolKey.class);
	public static final Choice<Integer> descResKey = new Choice<Integer>(Integer.class);
	public static final Choice<Integer> enabledResKey = new Choice<Integer>(Integer.class);

	public static HashSet sensors;
	public static HashSet<Integer> supportedSensorTypes = new HashSet<Integer>(Arrays.asList(
		Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT,
		Sensor.TYPE_PRESSURE, Sensor.TYPE_TEMPERATURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_GRAVITY,
		Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_RELATIVE_HUMIDITY,
		Sensor.TYPE_AMBIENT_TEMPERATURE,
		
		// Our simulated sensors:
		1000,                       1001,                       1002,                       1003,                       1004,                       1009));

	/**
	 * sensorId must be between 1000 and 1000 plus sensorChannels.length minus 1, or the array
	 * index fails. A null slot (disabled or cleared) ignores the value.
	 */
	public static void setValue(int sensorId, float newValue) {
		ScalarSensorChannel c = sensorChannels[sensorId - 1000];
		if (c != null) {
			c.values[0] = newValue;
			c.addSample(System.currentTimeMillis(), c.values);
		}
	}
	/**
	 * Built in one expression, so settingTable is assigned as a side effect and the array length
	 * comes from settingTable.size(). Slot sensorId - 1000 holds the channel for that id.
	 */
	public static ScalarSensorChannel[] /*maps: sensor ID - 1000 --> null, or the mock sensor channel*/
		sensorChannels = new ScalarSensorChannel[(settingTable = ChoiceDialog.create(null, new Object[] {
				1000, Prefs.BoolKey.EnableMotionSensor, R.string.motion_detection_sensor, R.string.motion_detection_sensor_desc,
				1001, Prefs.BoolKey.EnableMotionEventSensor, R.string.motion_detection_event_sensor, -1,
				1002, Prefs.BoolKey.EnableMotionTimeoutSensor, R.string.motion_detection_event_active, -1,
				1006, Prefs.BoolKey.EnableAudioSensor, R.string.audio_sensor, R.string.sound_detection_sensor_desc,
				1007, Prefs.BoolKey.EnableAudioEventSensor, R.string.sound_event_sensor, -1,
				1008, Prefs.BoolKey.EnableAudioTimeoutSensor, R.string.sound_timeout_sensor, -1,
				1004, Prefs.BoolKey.EnableBatteryPercentSensor, R.string.battery_percent_sensor, -1,
				1003, Prefs.BoolKey.EnableBatteryVoltageSensor, R.string.battery_voltage_sensor, -1,
				1005, Prefs.BoolKey.EnableBatteryTemperatureSensor, R.string.battery_temperature_sensor, -1,
				1009, Prefs.BoolKey.EnableBatteryChargingSensor, R.string.battery_charging_sensor, -1
		}, new Choice[] { labelResKey, settingKey, descResKey, enabledResKey })).size()];

	public static SensorManager sensorManager;

	public static final Choice<Integer> typeKey = new Choice<Integer>(Integer.class);
	public static final Choice<String> nameKey = new Choice<String>(String.class);
	public static final Choice<String> unitKey = new Choice<String>(String.class);
	/**
	 * Rows of sensor type, JSON name and unit; the SensorChannel constructor looks up its row by
	 * type.
	 */
	public static ChoiceDialog sensorTable =
			ChoiceDialog.create(
					null,
					new Object[] {
							Sensor.TYPE_AMBIENT_TEMPERATURE, "ambient_temp", "\u2103", Sensor.TYPE_TEMPERATURE, "temp", "\u2103",
							Sensor.TYPE_PRESSURE, "pressure", "mbar", Sensor.TYPE_RELATIVE_HUMIDITY, "humidity", "%",
							Sensor.TYPE_ACCELEROMETER, "accel", "m/s\u00B2",
							Sensor.TYPE_MAGNETIC_FIELD, "mag", "\u00B5T", Sensor.TYPE_GYROSCOPE, "gyro", "rad/s",
							Sensor.TYPE_LIGHT, "light", "lx", Sensor.TYPE_PROXIMITY, "proximity", "cm",
							Sensor.TYPE_GRAVITY, "gravity", "m/s\u00B2", Sensor.TYPE_LINEAR_ACCELERATION, "lin_accel", "m/s\u00B2",
							Sensor.TYPE_ROTATION_VECTOR, "rot_vector", ""},
					new Choice[] { typeKey, nameKey, unitKey });

	/**
	 * listSince returns "{}" while this is null, and clearAll sets it back to null.
	 */
	public static HashMap<Integer, SensorChannel> sensorsById;

	static {
		sensors = new HashSet();
		Context context = com.garbelio.webcam.App.context;
		sensorManager = (SensorManager)(context.getSystemService(Context.SENSOR_SERVICE));
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		List<Sensor> sensors2 = sensorManager.getSensorList(Sensor.TYPE_ALL);
		HashSet<Integer> found = new HashSet<Integer>();
		// Walks every sensor on the device but keeps only types in supportedSensorTypes, and only
		// once per type.
		for (Sensor sensor : sensors2) {
			int type = sensor.getType();
			if (!supportedSensorTypes.contains(type))
				continue;
			if (!found.contains(type)) {
				// Swaps the listed sensor for the platform default of that type, so the set holds
				// the default one rather than whichever came first.
				sensor = sensorManager.getDefaultSensor(type);
				if (sensor != null) {
					found.add(type);
					sensors.add(sensor);
				}
			}
		}
	}

	/**
	 * Measured in milliseconds because trimWindow compares it with differences of
	 * currentTimeMillis. At 0, only the newest sample and same-millisecond samples survive.
	 */
	public static int timeWindow;

	public static Object lock = new Object();
	public static Choice<Prefs.BoolKey> enabledKey = new Choice<Prefs.BoolKey>(Prefs.BoolKey.class);
	public static Choice<Integer> sensorIdKey = new Choice<Integer>(Integer.class);
	public static Choice<String> valueNameKey = new Choice<String>(String.class);
	public static Choice<String> valueUnitKey = new Choice<String>(String.class);
	public static Choice[] keyArray = new Choice[] { enabledKey, sensorIdKey, valueNameKey, valueUnitKey };

	@SuppressWarnings("rawtypes")
	public static void applySettings(ChoiceDialog settings) {
		int count = settings.size();
		for (int i = 0; i < count; ++i) {
			Prefs.BoolKey enabledKey2 = settings.get(i, ServerEvents.enabledKey);
			if (enabledKey2 != null && !Prefs.isEnabled(enabledKey2))
				continue;
			ScalarSensorChannel ch = new ScalarSensorChannel(settings.get(i, ServerEvents.valueNameKey), settings.get(i, ServerEvents.valueUnitKey));
			int id = settings.get(i, ServerEvents.sensorIdKey);
			sensorChannels[id - 1000] = ch;
		}
	}

	/**
	 * A null name list matches every channel. Returns null once the iterator is used up, which
	 * ends the loop in listSince.
	 */
	public static SensorChannel nextMatching(Iterator<SensorChannel> iter, List<String> sensorNames) {
		if (!iter.hasNext())
			return null;
		if (sensorNames == null)
			return iter.next();
		SensorChannel selected = null;
		for (; iter.hasNext();) {
			SensorChannel ch = iter.next();
			if (sensorNames.contains(ch.name)) {
				selected = ch;
				break;
			}
		}
		return selected;
	}

	/**
	 * Builds {"name":{...},...} from the channels matching sensorNames, in the map's iteration
	 * order, with each channel's samples newer than timestamp. The comma goes in only after the
	 * next match is found, so there is never a trailing one.
	 */
	public static String listSince(long timestamp, List<String> sensorNames) {
		StringBuilder json = new StringBuilder();
		synchronized (lock) {
			if (sensorsById == null)
				return "{}";
			Iterator<SensorChannel> iter = sensorsById.values().iterator();
			json.append("{");
			for (SensorChannel ch = nextMatching(iter, sensorNames); ch != null; ) {
				ch.appendJson(json, timestamp);
				ch = nextMatching(iter, sensorNames);
				if (ch != null)
					json.append(",");
			}
			json.append("}");
		}
		return json.toString();
	}
	
	/**
	 * Unregisters every channel and empties sensorChannels, so later setValue calls are ignored
	 * and listSince returns "{}".
	 */
	public static void clearAll() {
		synchronized (lock) {
			if (sensorsById != null) {
				for (SensorChannel value : sensorsById.values()) {
					value.unregister();
				}
				sensorsById.clear();
				sensorsById = null;
				for (int i = 0; i < sensorChannels.length; ++i)
					sensorChannels[i] = null;
			}
		}
	}
}
