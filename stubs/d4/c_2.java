package d4;

/** Stand-in for the Firebase component container type (Firebase is not served). */
public interface c_2 {
}
