package ui.suggest;

import android.content.Context;
import android.view.LayoutInflater;

public abstract class SimpleCursorAdapter extends CursorAdapterBase {
    public int layoutId;
    public int currentLayoutId;
    public LayoutInflater inflater;

    @Deprecated
    public SimpleCursorAdapter(Context context, int layout) {
        super(context);
        this.layoutId = layout;
        this.currentLayoutId = layout;
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }
}
