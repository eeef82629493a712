package d4;

/** Stand-in for the Firebase component factory interface the analytics registrar in s_2 implements (Firebase is not served). */
public interface e {
	Object b(c_2 container);
}
