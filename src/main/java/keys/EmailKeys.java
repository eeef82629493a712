package keys;

import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;

/**
 * The e-mail uploader's settings token: one JSON object with these fields ("tt" is "email").
 * SECURITY is 1 for TLS from the start, 2 for STARTTLS, else neither.
 */
public final class EmailKeys {
	public static final Choice<String> HOST = new Choice<String>(String.class);
	public static final Choice<Integer> PORT = new Choice<Integer>(Integer.class);
	public static final Choice<Integer> SECURITY = new Choice<Integer>(Integer.class);
	public static final Choice<String> USER = new Choice<String>(String.class);
	public static final Choice<String> PASSWORD = new Choice<String>(String.class);
	public static final Choice<String> FROM = new Choice<String>(String.class);
	public static final Choice<String> TO = new Choice<String>(String.class);
	public static final Choice<String> DEFAULT_SUBJECT = new Choice<String>(String.class);
	public static final Choice<String> DEFAULT_MESSAGE = new Choice<String>(String.class);
	public static final Choice<String> TYPE = new Choice<String>(String.class);
	public static final ChoiceDialog TEMPLATE = ChoiceDialog.create(null, new Object[] {"host", HOST, "", "port", PORT, 25,
			"security", SECURITY, 0, "user", USER, "", "password", PASSWORD, "", "from", FROM, "", "to", TO, "",
			"subject", DEFAULT_SUBJECT, "", "message", DEFAULT_MESSAGE, "", "tt", TYPE, "email"}, NativeArrays.defaults);
}
