package z4;

/** Stand-in for a Firebase marker interface that s_2 implements (Firebase is not served). */
public interface c_2 {
}
