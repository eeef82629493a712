package options;

/**
 * A column whose cells are nested tables laid out by schema (see {@link NativeArrays}).
 */
public class TableChoice extends Choice<ChoiceDialog> {
    public final ChoiceDialog schema;

    public TableChoice(ChoiceDialog schema) {
        super(ChoiceDialog.class);
        this.schema = schema;
    }
}
