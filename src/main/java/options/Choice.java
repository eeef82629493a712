package options;

/**
 * A typed column key of a {@link ChoiceDialog}. Tables find a column by the identity of its key,
 * so two keys of the same type are still two columns.
 */
public class Choice<T> {
    public final Class<?> type;
    // Set on columns whose cells are string-resource ids: label accessors resolve them.
    public boolean nonNull;
    public int index;

    public Choice(Class<?> type) {
        this.type = type;
    }

    public Choice<T> copy() {
        Choice<T> c = new Choice<T>(type);
        c.nonNull = nonNull;
        return c;
    }
}
