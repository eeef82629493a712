package options;

import android.content.Context;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * A table of typed columns. Cells are kept row-major in data: the cell of row r in column c is
 * data[r * width + c], and a column is found by the identity of its key. The context resolves
 * the string-resource ids of nonNull columns into labels; it may be null.
 */
public class ChoiceDialog {
    public final Choice[] keys;
    public final Choice[] columns;
    public Object[] data;
    public final int width;
    public final int columnCount;
    public final Context context;
    public final Context parent;

    private ChoiceDialog(Context context, Object[] rows, Choice[] keys) {
        this.context = parent = context;
        this.keys = columns = keys;
        width = columnCount = keys.length;
        data = rows == null ? new Object[0] : rows;
    }

    /** Rows come as one flat array, row after row; null means no rows. */
    public static ChoiceDialog create(Context context, Object[] rows, Choice... keys) {
        return new ChoiceDialog(context, rows, keys);
    }

    public static ChoiceDialog of(Context context, Object[] rows, Choice... keys) { return create(context, rows, keys); }
    public static ChoiceDialog fromRows(Context context, Object[] rows, Choice... keys) { return create(context, rows, keys); }

    /**
     * Array i holds the cells of column i; the first array gives the number of rows. A null
     * array leaves its column empty (an unsupported camera setting lists no values).
     */
    public static ChoiceDialog fromColumns(Context context, Choice[] keys, Object... columnArrays) {
        int rows = Array.getLength(columnArrays[0]);
        Object[] data = new Object[rows * keys.length];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < keys.length; c++)
                data[r * keys.length + c] = columnArrays[c] == null ? null : Array.get(columnArrays[c], r);
        return new ChoiceDialog(context, data, keys);
    }

    public ChoiceDialog copy() {
        return new ChoiceDialog(context, data.clone(), keys);
    }

    public final int size() {
        return data.length / width;
    }

    public final int rowCount() { return size(); }
    public final int count() { return size(); }

    private int col(Choice key) {
        for (int c = 0; c < width; c++)
            if (keys[c] == key)
                return c;
        throw new IllegalArgumentException("No such column");
    }

    @SuppressWarnings("unchecked")
    public final <T> T get(int row, Choice<T> key) {
        return (T) data[row * width + col(key)];
    }

    public final <T> T valueAt(int row, Choice<T> key) { return get(row, key); }
    public final <T> T getValue(int row, Choice<T> key) { return get(row, key); }

    public final void set(int row, Choice key, Object value) {
        data[row * width + col(key)] = value;
    }

    public final void put(int row, Choice key, Object value) { set(row, key, value); }
    public final void setValue(int row, Choice key, Object value) { set(row, key, value); }

    /** The cell as text; in a nonNull column an Integer is a string resource of the context. */
    public final String textAt(int row, Choice key) {
        Object v = display(row, key);
        return v == null ? null : v.toString();
    }

    public final String getText(int row, Choice key) { return textAt(row, key); }
    public final String labelOf(int row, Choice key) { return textAt(row, key); }
    public final String labelFor(int row, Choice key) { return textAt(row, key); }

    private Object display(int row, Choice key) {
        Object v = get(row, key);
        if (key.nonNull && v instanceof Integer && context != null)
            return context.getString((Integer) v);
        return v;
    }

    public final String[] labels(Choice key) {
        String[] labels = new String[size()];
        for (int r = 0; r < labels.length; r++)
            labels[r] = textAt(r, key);
        return labels;
    }

    public final String[] labelsOf(Choice key) { return labels(key); }
    public final String[] labelsFor(Choice key) { return labels(key); }
    public final String[] titles(Choice key) { return labels(key); }
    public final String[] getLabels(Choice key) { return labels(key); }
    public final String[] getItems(Choice key) { return labels(key); }
    public final String[] getColumn(Choice key) { return labels(key); }
    public final String[] column(Choice key) { return labels(key); }

    /** The cells of one column, in an array of the column's type. */
    @SuppressWarnings("unchecked")
    public final <T> T[] valuesOf(Choice<T> key) {
        T[] values = (T[]) Array.newInstance(key.type, size());
        for (int r = 0; r < values.length; r++)
            values[r] = get(r, key);
        return values;
    }

    public final <T> T[] getValues(Choice<T> key) { return valuesOf(key); }
    public final <T> T[] getArray(Choice<T> key) { return valuesOf(key); }
    public final <T> T[] getAll(Choice<T> key) { return valuesOf(key); }
    public final <T> T[] getStrings(Choice<T> key) { return valuesOf(key); }

    /** The first row whose cell equals value, or -1. */
    public final int indexOf(Object value, Choice key) {
        for (int r = 0; r < size(); r++)
            if (Objects.equals(value, get(r, key)))
                return r;
        return -1;
    }

    public final int find(Object value, Choice key) { return indexOf(value, key); }
    public final int indexOfValue(Object value, Choice key) { return indexOf(value, key); }
    public final int findSlot(Object value, Choice key) { return indexOf(value, key); }
    public final int indexFor(Object value, Choice key) { return indexOf(value, key); }

    /** Appends rows given flat; a last row shorter than width is padded with nulls. */
    public final void addRows(Object[] rows) {
        int n = data.length;
        data = Arrays.copyOf(data, n + (rows.length + width - 1) / width * width);
        System.arraycopy(rows, 0, data, n, rows.length);
    }

    public final void add(Object[] row) { addRows(row); }
    public final void addRow(Object[] row) { addRows(row); }

    public final void remove(int row) {
        Object[] rest = new Object[data.length - width];
        System.arraycopy(data, 0, rest, 0, row * width);
        System.arraycopy(data, (row + 1) * width, rest, row * width, rest.length - row * width);
        data = rest;
    }

    /** Appends an empty row and returns it for filling. */
    public final Row addRow() {
        addRows(new Object[width]);
        return new Row(this, size() - 1);
    }

    public final Row newRow() { return addRow(); }
    public final Row newBuilder() { return addRow(); }
    public final Row edit() { return addRow(); }

    public interface Builder {
        Row set(Choice key, Object value);
    }

    public interface RowBuilder {
        Row put(Choice key, Object value);
    }

    public interface DialogBuilder extends Builder {
        <T> T get(Choice<T> key);
    }

    public static class Row implements DialogBuilder, RowBuilder {
        public final ChoiceDialog table;
        public final int index;

        private Row(ChoiceDialog table, int index) {
            this.table = table;
            this.index = index;
        }

        public final Row set(Choice key, Object value) {
            table.set(index, key, value);
            return this;
        }

        public final Row put(Choice key, Object value) { return set(key, value); }
        public final Row setValue(Choice key, Object value) { return set(key, value); }
        public final Row add(Choice key, Object value) { return set(key, value); }

        public final <T> T get(Choice<T> key) {
            return table.get(index, key);
        }
    }

    public interface ItemFilter {
        boolean accept(Object value);
    }

    /** A new table of the rows whose cell in key passes filter. */
    public final ChoiceDialog addFiltered(Choice key, ItemFilter filter) {
        List<Integer> rows = new ArrayList<Integer>();
        for (int r = 0; r < size(); r++)
            if (filter.accept(get(r, key)))
                rows.add(r);
        return pick(rows);
    }

    /** A new table of the same rows ordered by the text of their cell in key. */
    public final ChoiceDialog sortBy(final Choice key) {
        List<Integer> rows = new ArrayList<Integer>();
        for (int r = 0; r < size(); r++)
            rows.add(r);
        Collections.sort(rows, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return String.valueOf(get(a, key)).compareTo(String.valueOf(get(b, key)));
            }
        });
        return pick(rows);
    }

    private ChoiceDialog pick(List<Integer> rows) {
        Object[] cells = new Object[rows.size() * width];
        for (int i = 0; i < rows.size(); i++)
            System.arraycopy(data, rows.get(i) * width, cells, i * width, width);
        return new ChoiceDialog(context, cells, keys);
    }

    /** One map per row for a SimpleAdapter: names[i] maps to the (label-resolved) cell of keys[i]. */
    public final List<HashMap<String, Object>> toMapList(Choice[] keys, String[] names) {
        List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        for (int r = 0; r < size(); r++) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            for (int i = 0; i < keys.length; i++)
                row.put(names[i], display(r, keys[i]));
            rows.add(row);
        }
        return rows;
    }

    public final List<HashMap<String, Object>> buildRows(Choice[] keys, String[] names) { return toMapList(keys, names); }
    public final List<HashMap<String, Object>> buildMaps(Choice[] keys, String[] names) { return toMapList(keys, names); }
}
