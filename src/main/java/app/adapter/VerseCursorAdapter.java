/*
 * Cursor adapter for verse rows that inflates one fixed layout per new row and keeps a holder of
 * its child views in the view tag. Filling the views is done wholly by SimpleCursorAdapter's
 * from/to mapping. getItemId swaps the cursor for null instead of throwing when an id can't be
 * read, so a list asking for ids afterwards sees an empty adapter.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import roman.catholic.bible.App.R;

public class VerseCursorAdapter extends SimpleCursorAdapter {

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public static class VerseHolder {

        public final TextView textPrimary;
        public final TextView verseNumber;
        public final TextView textSecondary;
        public final TextView textTertiary;
        public final TextView chapterNumber;
        public final ImageView iconFirst;
        public final ImageView iconSecond;

        /**
         * Shares the text and icon ids used by ResultCursorAdapter's holder but uses different ids
         * for the verse and chapter numbers and has no book name; the container looked up at the
         * end is not stored.
         */
        public VerseHolder(View view) {
            textPrimary = view.findViewById(R.id.qchildApostle);
            verseNumber = view.findViewById(R.id.chmzdrLooking);
            textSecondary = view.findViewById(R.id.uabironHaving);
            textTertiary = view.findViewById(R.id.tagainstFifty);
            chapterNumber = view.findViewById(R.id.vwilfulBenjami);
            iconFirst = view.findViewById(R.id.xadoredFlood);
            iconSecond = view.findViewById(R.id.wvisibleDepart);
            LinearLayout verseHolder = view.findViewById(R.id.ver_holder);
        }

    }

    /**
     * No extra binding is done here, and the holder in the tag is not read; all values come from
     * the superclass mapping.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

    }

    @Override
    public long getItemId(int position) {
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            // Passing null detaches the current cursor, so getCount then reports 0 and 0 is
            // returned as the id.
            swapCursor(null);
            return 0;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout passed to the constructor is not used; every row uses touchi_peaceab, and
        // attachToRoot is false so the list attaches the row itself.
        View view = LayoutInflater.from(context).
                inflate(R.layout.touchi_peaceab, parent, false);

        view.setTag(new VerseHolder(view));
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
