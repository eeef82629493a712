package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.widget.Flippable;

import org.junit.Test;

/** A layout descriptor name(config)name(config) written from widget state reads back unchanged. */
public class LayoutDescriptorTest {

	@Test
	public void escapedValuesSurviveDescriptorRoundTrip() {
		Flippable written = new Flippable();
		written.flipped = true;
		Dictionary dict = new Dictionary();
		written.write(dict);
		dict.put("caption", "a,b(c)\\d=e");
		String desc = "text(" + dict.serialize() + ")button()";

		DictReader reader = DictReader.open(desc);
		reader.next();
		assertEquals("text", reader.readName());
		reader.next();
		Dictionary read = Dictionary.parse(reader.readValue());
		Flippable restored = new Flippable();
		restored.read(read);
		assertTrue(restored.flipped);
		assertEquals("a,b(c)\\d=e", read.getString("caption", ""));
		reader.next();
		assertEquals("button", reader.readName());
		reader.next();
		assertTrue(Dictionary.parse(reader.readValue()).isEmpty());
		reader.next();
		assertEquals(3, reader.state);
	}
}
