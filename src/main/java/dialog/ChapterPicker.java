/*
 * Builds one list dialog of chapter numbers, titled with the book name, and hands the tapped
 * chapter to AppHelper.openChapter. Only the latest dialog is held in the field, so dismiss closes
 * that one.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import roman.catholic.bible.App.winekzgce.AppHelper;

/**
 * The reader's chapter dialog: lists chapters 1..chapterCount of a book and opens the chosen one.
 */
public enum ChapterPicker {
    INSTANCE;

    private AlertDialog dialog;

    public void show(final Context context, final int bookId, final int chapterCount, final String bookName) {
        // A zero chapterCount gives an empty list, and a negative one throws
        // NegativeArraySizeException.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++)
            chapters[i] = String.valueOf(i + 1);
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setItems(chapters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the 0-based row, so tapping the row labelled "3" opens chapter
                        // 3.
                        AppHelper.INSTANCE.openChapter(context, bookName, which + 1, bookId, 0, chapterCount, 0);
                    }
                })
                .show();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }
}
