package handlers;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.garbelio.webcam.configpages.TaskerServiceControl;

/**
 * Keeps one mode of TaskerServiceControl checked: checking the button with this id unchecks the
 * other buttons of its action table.
 */
public final class ModeCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final TaskerServiceControl activity;
	public final int id;

	public ModeCheckListener(TaskerServiceControl activity, int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (!isChecked)
			return;
		for (int i = 0; i < activity.actionTable.rowCount(); ++i) {
			int other = (Integer) activity.actionTable.get(i, activity.idColumn);
			if (other != id)
				((RadioButton) activity.findViewById(other)).setChecked(false);
		}
	}
}
