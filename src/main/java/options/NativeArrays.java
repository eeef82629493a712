package options;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schemas and JSON for {@link ChoiceDialog} tables. A schema is itself a table of three columns:
 * a field's JSON name, the column of the values table that holds it, and its default. A values
 * table is stored as a JSON array with one object per row.
 */
public final class NativeArrays {
    public static final Choice<String> typeColumn = new Choice<String>(String.class);
    public static final Choice<Choice> keyColumn = new Choice<Choice>(Choice.class);
    public static final Choice<Object> valueColumn = new Choice<Object>(Object.class);

    public static final Choice[] defaults = { typeColumn, keyColumn, valueColumn };
    public static final Choice[] DEFAULT = defaults, DEFAULT_SCHEMA = defaults, DEFAULT_CHOICES = defaults,
            columns = defaults, defaultKeys = defaults;

    /** The columns of the values tables of schema. */
    public static Choice[] columnsOf(ChoiceDialog schema) {
        return schema.valuesOf(keyColumn);
    }

    public static Choice[] schemaOf(ChoiceDialog schema) { return columnsOf(schema); }
    public static Choice[] toArray(ChoiceDialog schema) { return columnsOf(schema); }
    public static Choice[] choicesOf(ChoiceDialog schema) { return columnsOf(schema); }
    public static Choice[] keysOf(ChoiceDialog schema) { return columnsOf(schema); }
    public static Choice[] copy(ChoiceDialog schema) { return columnsOf(schema); }

    /** An empty values table for schema. */
    public static ChoiceDialog newValues(ChoiceDialog schema) {
        return ChoiceDialog.create(schema.context, null, columnsOf(schema));
    }

    public static ChoiceDialog copyOf(ChoiceDialog schema) { return newValues(schema); }
    public static ChoiceDialog newStore(ChoiceDialog schema) { return newValues(schema); }

    // Schemas are read where they are used; nothing is kept for them here.
    public static void register(ChoiceDialog schema) {
    }

    /**
     * Appends one row to values per object of the JSON array json, a field it lacks taking the
     * schema's default. Null or malformed JSON adds nothing.
     */
    public static void load(String json, ChoiceDialog values, ChoiceDialog schema) {
        if (json == null)
            return;
        try {
            fill(values, new JSONArray(json), schema);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parse(String json, ChoiceDialog values, ChoiceDialog schema) { load(json, values, schema); }
    public static void parseInto(String json, ChoiceDialog values, ChoiceDialog schema) { load(json, values, schema); }
    public static void parseJson(String json, ChoiceDialog values, ChoiceDialog schema) { load(json, values, schema); }
    public static void setDefault(String json, ChoiceDialog values, ChoiceDialog schema) { load(json, values, schema); }
    public static void log(String json, ChoiceDialog values, ChoiceDialog schema) { load(json, values, schema); }

    private static void fill(ChoiceDialog values, JSONArray rows, ChoiceDialog schema) throws JSONException {
        for (int r = 0; r < rows.length(); r++) {
            JSONObject o = rows.getJSONObject(r);
            ChoiceDialog.Row row = values.addRow();
            for (int i = 0; i < schema.size(); i++) {
                String name = schema.get(i, typeColumn);
                Choice key = schema.get(i, keyColumn);
                row.set(key, o.has(name) ? fromJson(key, o.get(name)) : schema.get(i, valueColumn));
            }
        }
    }

    private static Object fromJson(Choice key, Object v) throws JSONException {
        if (v == JSONObject.NULL)
            return null;
        if (key instanceof TableChoice) {
            ChoiceDialog schema = ((TableChoice) key).schema;
            ChoiceDialog table = newValues(schema);
            fill(table, (JSONArray) v, schema);
            return table;
        }
        if (key instanceof Converter)
            return ((Converter) key).decode(v);
        if (key.type == Integer.class)
            return ((Number) v).intValue();
        return v;
    }

    /** values as a JSON array, one object per row with every field of schema. */
    public static String save(ChoiceDialog values, ChoiceDialog schema) throws JSONException {
        return toJsonArray(values, schema).toString();
    }

    public static String serialize(ChoiceDialog values, ChoiceDialog schema) throws JSONException { return save(values, schema); }
    public static String toJson(ChoiceDialog values, ChoiceDialog schema) throws JSONException { return save(values, schema); }
    public static String resolve(ChoiceDialog values, ChoiceDialog schema) throws JSONException { return save(values, schema); }

    private static JSONArray toJsonArray(ChoiceDialog values, ChoiceDialog schema) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int r = 0; r < values.size(); r++) {
            JSONObject o = new JSONObject();
            for (int i = 0; i < schema.size(); i++) {
                Choice key = schema.get(i, keyColumn);
                Object v = values.get(r, key);
                if (v == null)
                    v = JSONObject.NULL;
                else if (key instanceof TableChoice)
                    v = toJsonArray((ChoiceDialog) v, ((TableChoice) key).schema);
                else if (key instanceof Converter)
                    v = ((Converter) key).encode(v);
                o.put(schema.get(i, typeColumn), v);
            }
            rows.put(o);
        }
        return rows;
    }
}
