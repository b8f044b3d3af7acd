package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import roman.catholic.bible.App.R;
import roman.catholic.bible.App.winekzgce.AppHelper;

/**
 * The text size chooser of the reader and the settings. The choice n is stored under "fontSize"
 * and read back as the scale "1.n"; the calling screen is then shown again with it.
 */
public enum ReaderSettings {
    INSTANCE;

    private AlertDialog dialog;

    public void show(final Context context, int verse, int bookId, int chapter, int chapterCount, String bookName,
                     int fromDaily) {
        String[] scales = new String[10];
        for (int i = 0; i < scales.length; i++)
            scales[i] = "1." + i;
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.reader_text_size)
                .setSingleChoiceItems(scales, AppHelper.INSTANCE.getPreferences(context).getInt("fontSize", 0),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                AppHelper.INSTANCE.getPreferences(context).edit().putInt("fontSize", which).apply();
                                dismiss();
                                if (context instanceof Activity)
                                    ((Activity) context).recreate();
                            }
                        })
                .show();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }

    public void close() {
        dismiss();
    }
}
