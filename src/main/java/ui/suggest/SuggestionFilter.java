/*
 * Runs a suggestion query for a Filter and hands the resulting Cursor back to its owner, which it
 * casts to a0_2 for querying and conversion and to CursorAdapterBase to read p. performFiltering
 * queries only while y reports VISIBLE for both its own and its window visibility; a
 * RuntimeException is logged and yields an empty result. publishResults passes only a new non-null
 * cursor to c and otherwise leaves the owner untouched.
 */
package ui.suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.a0_2;

public final class SuggestionFilter extends Filter {
    /**
     * Cast to a0_2 and CursorAdapterBase where used, so an owner of any other type throws
     * ClassCastException.
     */
    public FilterOwner owner;

    public SuggestionFilter(FilterOwner owner) {
        this.owner = owner;
    }

    @Override
    public Filter.FilterResults performFiltering(CharSequence constraint) {
        a0_2 adapter = (a0_2)owner;

        // A null constraint is queried as the empty string.
        String query = constraint == null ? "" : constraint.toString();
        Cursor cursor = null;
        if (adapter.y.getVisibility() == View.VISIBLE && adapter.y.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = adapter.h(adapter.z, query);
                // the count is discarded; only the call itself matters here
                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
            }
        }

        // Count and values stay paired: 0 and null when no cursor came back.
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }

        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = ((CursorAdapterBase)owner).p;
        // Only a non-null cursor that is a different object from the one in p is handed on; a null
        // result leaves the old cursor in place.
        if (results.values != null && results.values != oldCursor) {
            ((a0_2)owner).c((Cursor)results.values);
        }
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        a0_2 adapter = (a0_2)owner;
        Cursor cursor = (Cursor)resultValue;
        return adapter.d(cursor);
    }

    /**
     * Declares no methods; the casts above decide what an owner must be.
     */
    public interface FilterOwner {
    }
}
