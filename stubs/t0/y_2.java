package t0;

/** Stand-in for the library type of s_2's unused `impl` field (not served). */
public interface y_2 {
}
