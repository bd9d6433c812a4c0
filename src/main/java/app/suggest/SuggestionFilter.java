/*
 * Runs a capped suggestion query through a FilterOwner and passes the resulting Cursor back to it.
 * Android's Filter calls performFiltering on a worker thread, then calls publishResults on the UI
 * thread with what it returned. The query and the row loading therefore happen off the UI thread,
 * while the cursor swap happens on it. convertResultToString also defers to the owner to turn each
 * result cursor into text.
 */
package app.suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public class SuggestionFilter extends Filter {

    /**
     * Row cap that performFiltering passes to runQuery as its limit.
     */
    private static final int LIMIT = 50;

    public FilterOwner adapter;

    public SuggestionFilter(FilterOwner theAdapter) {
        adapter = theAdapter;
    }


    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return adapter.convertToString((Cursor) resultValue);
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        String query = (constraint == null) ? "" : constraint.toString();
        FilterResults results = new FilterResults();
        Cursor cursor = null;

        // When the owner view or its window is not visible, no query runs and an empty result with
        // null values is returned.
        if (adapter.getOwnerView().getVisibility() != View.VISIBLE
                || adapter.getOwnerView().getWindowVisibility() != View.VISIBLE) {
            results.count = 0;
            results.values = null;
            return results;
        }
        try {
            cursor = adapter.runQuery(query, LIMIT);
            if (cursor != null) {
                // Forces the cursor to load its rows here.
                cursor.getCount();
            }
        } catch (RuntimeException e) {
            Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
            // A failing query is logged and treated as no rows, so publishResults leaves the
            // current cursor in place.
            cursor = null;
        }

        if (cursor != null) {
            // The count comes from the cursor that was already loaded above.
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

        Cursor oldCursor = adapter.getCursor();
        // A null result keeps the current cursor, and a cursor identical to the current one is not
        // set again.
        if (results.values != null && results.values != oldCursor) {
            adapter.changeCursor((Cursor) results.values);
        }
    }

    /**
     * What the filter works through: the owner view, its query and its cursor.
     */
    public interface FilterOwner {
        CharSequence convertToString(Cursor cursor);

        View getOwnerView();

        Cursor runQuery(String query, int limit);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }
}
