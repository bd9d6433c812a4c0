package app.suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.s0_2;

public class SuggestionFilter extends Filter {

    private static final int LIMIT = 50;

    public FilterOwner adapter;

    /**
     * The owner must be an s0_2 instance; every callback here casts to it.
     */
    public SuggestionFilter(FilterOwner theAdapter) {
        adapter = theAdapter;
    }


    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((s0_2) adapter).c( (Cursor) resultValue );
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // A null constraint is queried as an empty string.
        String query = (constraint == null) ? "" : constraint.toString();
        FilterResults results = new FilterResults();
        Cursor cursor = null;

        // Returns no results without querying while the view or its window is not visible.
        if (((s0_2) adapter).u.getVisibility() != View.VISIBLE
                || ((s0_2) adapter).u.getWindowVisibility() != View.VISIBLE) {
            results.count = 0;
            results.values = null;
            return results;
        }
        try {
            // At most LIMIT (50) rows are requested.
            cursor = ((s0_2) adapter).g(((s0_2) adapter).v, query, LIMIT);
            if (cursor != null) {
                // Forces the cursor to load its rows here.
                cursor.getCount();
            }
        } catch (RuntimeException e) {
            // A failing query is logged and treated as no results.
            Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
            cursor = null;
        }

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

        Cursor oldCursor = ((q0.a_2) adapter).l;
        // A null result keeps the current cursor, and the same cursor is never swapped in twice.
        if (results.values != null && results.values != oldCursor) {
            ((s0_2) adapter).b((Cursor) results.values);
        }
    }

    public interface FilterOwner {

    }
}
