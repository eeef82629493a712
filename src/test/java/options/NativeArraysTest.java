package options;

import static org.junit.Assert.assertEquals;

import com.garbelio.webcam.utils.SizeConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A values table stored as JSON: absent fields take the schema's defaults, and it is written back as read. */
@RunWith(RobolectricTestRunner.class)
public class NativeArraysTest {
	static final Choice<Integer> PORT = new Choice<Integer>(Integer.class);
	static final Choice<String> HOST = new Choice<String>(String.class);
	static final SizeConverter SIZE = new SizeConverter();
	static final ChoiceDialog SERVER = ChoiceDialog.create(null,
			new Object[] { "port", PORT, 22, "host", HOST, "", "size", SIZE, null }, NativeArrays.defaults);
	static final ChoiceDialog PROFILE = ChoiceDialog.create(null,
			new Object[] { "name", HOST, "", "data", new TableChoice(SERVER), null }, NativeArrays.defaults);

	@Test
	public void missingFieldsTakeDefaultsAndTheTableIsWrittenBackAsRead() throws Exception {
		ChoiceDialog servers = NativeArrays.newValues(SERVER);
		NativeArrays.load("[{\"host\":\"cam\"},{\"port\":2222,\"size\":\"640x480\"}]", servers, SERVER);
		assertEquals(2, servers.size());
		assertEquals(22, (int) servers.get(0, PORT));
		assertEquals("cam", servers.get(0, HOST));
		assertEquals("", servers.get(1, HOST));
		assertEquals(480, servers.get(1, SIZE).height);

		String json = "[{\"name\":\"home\",\"data\":[{\"port\":2222,\"host\":\"cam\",\"size\":\"640x480\"}]}]";
		ChoiceDialog profiles = NativeArrays.newValues(PROFILE);
		NativeArrays.load(json, profiles, PROFILE);
		assertEquals(json, NativeArrays.save(profiles, PROFILE));
	}
}
