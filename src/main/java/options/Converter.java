package options;

/**
 * A column key that implements this stores its cells in JSON as encode(cell) and reads them
 * back with decode.
 */
public interface Converter {
    Object encode(Object decoded);

    Object decode(Object encoded);
}
