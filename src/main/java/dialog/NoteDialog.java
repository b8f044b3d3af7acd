/*
 * Reads the verse's book, chapter and number, finds any note stored for that position, and shows
 * an editor prefilled with it. Save writes the text and Delete, offered only when a note exists,
 * removes it. Both then reopen the screen chosen by from with a result code. Only one dialog is
 * kept at a time.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.push.BibleDbHelper;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.FavoritesActivity;
import roman.catholic.bible.App.activities.HighlightedActivity;
import roman.catholic.bible.App.qywmacha.ReaderActivity;
import roman.catholic.bible.App.qywmacha.NotesActivity;

/**
 * Note editor for one verse (versiculos _id). Saving or deleting reopens the calling screen
 * (from: 0 reader, 1 favorites, 2 notes, 3 highlighted) with "From" 1 (saved) or 2 (deleted).
 */
public enum NoteDialog {
    INSTANCE;

    /**
     * The order must match the from codes. A from outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException when a button is pressed.
     */
    private static final Class<?>[] SCREENS = {ReaderActivity.class, FavoritesActivity.class,
            NotesActivity.class, HighlightedActivity.class};

    private AlertDialog dialog;

    public void show(final Context context, int verseId, final int from) {
        final BibleDbHelper db = BibleDbHelper.getInstance(context);
        // The cursor is read without moving it, so getVerseById must return it already on the
        // verse's row.
        Cursor verse = db.getVerseById(verseId);
        final int book = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        verse.close();
        // Notes are keyed by the number from getBookNumber, while the title uses the libro id.
        final int bookNumber = db.getBookNumber(book);
        String note = db.getNoteText(bookNumber, chapter, number);
        final EditText text = new EditText(context);
        if (note != null) {
            // Only the text before the first '|' is edited, so a stored note must contain '|' or
            // substring throws.
            text.setText(note.substring(0, note.indexOf('|')));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(db.getBookNameById(book) + " " + chapter + ":" + number)
                .setView(text)
                .setPositiveButton(R.string.lists_note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        db.saveNote(bookNumber, chapter, number, text.getText().toString());
                        handBack(context, from, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (note != null) {
            builder.setNeutralButton(R.string.lists_note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The note's id is looked up from the same book, chapter and number key before
                    // it is deleted.
                    db.deleteNote(db.getNoteId(bookNumber, chapter, number));
                    handBack(context, from, 2);
                }
            });
        }
        // Any earlier dialog is closed before the new one is stored, so none is left open and
        // unreferenced.
        dismiss();
        dialog = builder.show();
    }

    private void handBack(Context context, int from, int result) {
        Intent intent = new Intent(context, SCREENS[from]);
        // SINGLE_TOP reuses the target screen when it is already on top instead of stacking a
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("From", result);
        context.startActivity(intent);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
