package options;

import static org.junit.Assert.assertArrayEquals;

import com.garbelio.webcam.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Labels of a column of string-resource ids are the strings the table's context holds. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceDialogTest {
	@Test
	public void labelColumnResolvesStringIdsThroughTheContext() {
		Choice<Integer> title = new Choice<Integer>(Integer.class);
		title.nonNull = true;
		Choice<Integer> id = title.copy();
		id.nonNull = false;
		ChoiceDialog table = ChoiceDialog.create(RuntimeEnvironment.getApplication(),
				new Object[] { R.string.app_name, 7, null, 8 }, title, id);
		assertArrayEquals(new String[] { "Camera Server", null }, table.labels(title));
		assertArrayEquals(new String[] { "7", "8" }, table.labels(id));
	}
}
