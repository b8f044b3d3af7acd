/*
 * Cursor adapter for single-text rows: SimpleCursorAdapter first writes the mapped column into the
 * row, and the text is then rewritten through AppHelper's localizeText using the user's country.
 * newView inflates the row and stores a holder in its tag, which bindView casts and reads, so
 * every bound view must have come from newView. getItemId drops the cursor instead of throwing
 * when an id can't be read.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.winekzgce.AppHelper;

public class TitleCursorAdapter extends SimpleCursorAdapter {

    public TitleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public static class TitleHolder {

        public final TextView verseText;

        public TitleHolder(View view) {
            verseText = view.findViewById(R.id.ubtyrpLooked);
            // The divider is looked up but not kept in the holder.
            ImageView divider = view.findViewById(R.id.wseemedGoeth);
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        TitleHolder holder = (TitleHolder) view.getTag();
        // This has to run after super.bindView, because it reads back the text the superclass has
        // just set from the cursor and replaces it with the localized version.
        holder.verseText.setText(AppHelper.INSTANCE.localizeText(holder.verseText.getText().toString(), BibleApplication.userCountry));
    }

    @Override
    public long getItemId(int position) {
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            // When the id lookup throws, the adapter's cursor is swapped for null and 0 is
            // returned, so afterwards the adapter reports no rows until a new cursor is set.
            swapCursor(null);
            return 0;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.humbled_raphai, parent, false);

        view.setTag(new TitleHolder(view));
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

}
