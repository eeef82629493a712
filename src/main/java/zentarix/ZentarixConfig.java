package zentarix;

/**
 * The media format the cloud video server is configured with: ZentarixImpl.start() sets it from
 * the audio/video settings and hands it to the native side when that asks for its configuration.
 */
public final class ZentarixConfig
{
	public static final ZentarixConfig instance = new ZentarixConfig();

	public String mediaFormat;

	public static ZentarixConfig getInstance()
	{
		return instance;
	}
}
