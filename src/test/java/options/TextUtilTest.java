package options;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilTest {

	@Test
	public void unknownTagsStayLiteral() {
		TextUtil.TagResolver resolver = (tag, out) -> tag.equals("ip") && out.append("10.0.0.1") != null;
		assertEquals("at 10.0.0.1 %(port) %(ip", TextUtil.expand("at %(ip) %(port) %(ip", resolver).toString());
	}
}
