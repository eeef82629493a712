package limit;

/** Stand-in for the Play licensing library's device limiter that sets no limit (not served). */
public class NoDeviceLimit {
}
