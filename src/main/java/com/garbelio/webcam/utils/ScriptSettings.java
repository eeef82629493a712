/*
 * Builds one shared default ChoiceDialog in the static initializer and registers it with
 * NativeArrays. ScriptSetting wraps such a value under the EnabledScripts preference key. Its
 * resolve method returns a new value made by NativeArrays.newValues and records the wrapped value
 * as the default for that key.
 */
package com.garbelio.webcam.utils;

import androidx.navigation.s_2;

import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;

public final class ScriptSettings {
	public static Choice<String> idKey;
	public static ChoiceDialog defaultValue;
		
	static {
		idKey = s_2.e();
		defaultValue = ChoiceDialog.create(null, new Object[] { "v", idKey, null }, NativeArrays.defaults);

		NativeArrays.register(defaultValue);
	}

	public static class ScriptSetting {
		public final ChoiceDialog value;
		public final Prefs.PrefKey key;

		public final ChoiceDialog resolve() {
			final ChoiceDialog value = NativeArrays.newValues(this.value);
			NativeArrays.setDefault(Prefs.keyFor(key), value, this.value);
			return value;
		}

		public ScriptSetting(ChoiceDialog value) {
			key = Prefs.PrefKey.EnabledScripts;
			this.value = value;
		}
	}

	public static final class DefaultScriptSetting extends ScriptSetting {

		public DefaultScriptSetting() {
			super(defaultValue);
		}
	}

	public static final DefaultScriptSetting defaults = new DefaultScriptSetting();
}
