package keys;

import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;

/** The FTP uploader's settings token: one JSON object with these fields ("tt" is "ftp"). */
public final class FtpKeys {
	public static final Choice<String> HOST = new Choice<String>(String.class);
	public static final Choice<Integer> PORT = new Choice<Integer>(Integer.class);
	public static final Choice<String> USER = new Choice<String>(String.class);
	public static final Choice<String> PASSWORD = new Choice<String>(String.class);
	public static final Choice<String> DIRECTORY = new Choice<String>(String.class);
	public static final Choice<String> TYPE = new Choice<String>(String.class);
	public static final ChoiceDialog TEMPLATE = ChoiceDialog.create(null, new Object[] {"host", HOST, "", "port", PORT, 21,
			"user", USER, "", "password", PASSWORD, "", "workdir", DIRECTORY, "", "tt", TYPE, "ftp"}, NativeArrays.defaults);
}
