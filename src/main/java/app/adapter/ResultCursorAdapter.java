/*
 * Cursor-backed list adapter that inflates one of two row layouts, chosen by a variant number
 * fixed at construction, and caches each row's child views in a holder stored as the view tag.
 * Filling the views is left entirely to SimpleCursorAdapter's from/to column mapping, so the
 * holder only serves callers that read it back from the tag; the observer overrides just delegate
 * to the superclass.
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

import roman.catholic.bible.App.R;

public class ResultCursorAdapter extends SimpleCursorAdapter {

    /**
     * Set once in the constructor; the value 2 selects the alternate row layout and any other
     * value selects the default one.
     */
    private final int variant;

    public ResultCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int variant) {
        super(context, layout, c, from, to, flags);
        this.variant = variant;
    }

    public static class ResultHolder {

        public final TextView textPrimary;
        public final TextView verseNumber;
        public final TextView textSecondary;
        public final TextView textTertiary;
        public final TextView chapterNumber;
        public final TextView bookName;
        public final ImageView iconFirst;
        public final ImageView iconSecond;

        /**
         * Each field is looked up by id in whichever layout was inflated, so a field is null if
         * that layout has no view with the id.
         */
        public ResultHolder(View view) {
            textPrimary = view.findViewById(R.id.qchildApostle);
            verseNumber = view.findViewById(R.id.ver_num);
            textSecondary = view.findViewById(R.id.uabironHaving);
            textTertiary = view.findViewById(R.id.tagainstFifty);
            chapterNumber = view.findViewById(R.id.ver_chap);
            bookName = view.findViewById(R.id.ver_book);
            iconFirst = view.findViewById(R.id.xadoredFlood);
            iconSecond = view.findViewById(R.id.wvisibleDepart);
        }

    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout passed to the constructor is not what gets inflated here; for example variant
        // 0 or 1 inflates cantic_serva, and only 2 switches layouts.
        int layoutId = R.layout.cantic_serva;
        if (this.variant == 2) {
            layoutId = R.layout.answere_violat;
        }
        View view = LayoutInflater.from(context).
                inflate(layoutId, parent, false);

        // The holder is created only when a row is inflated, so recycled rows keep their cached
        // lookups.
        view.setTag(new ResultHolder(view));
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
