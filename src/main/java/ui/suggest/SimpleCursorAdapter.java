/*
 * Abstract CursorAdapter that starts with no cursor and keeps a layout resource id, a copy of it
 * as the current layout, and a LayoutInflater obtained from the context.
 */
package ui.suggest;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class SimpleCursorAdapter extends CursorAdapter {
    public int layoutId;
    public int currentLayoutId;
    public LayoutInflater inflater;

    @Deprecated
    public SimpleCursorAdapter(Context context, int layout) {
        super(context, null);
        this.layoutId = layout;
        this.currentLayoutId = layout;
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }
}
