/*
 * A Preference subclass that adds no behaviour; its three constructors pass straight to the
 * matching ones in Preference.
 */
package roman.catholic.bible.App.winekzgce;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class BasicPreference extends Preference {
    public BasicPreference(Context context) {
        super(context);
    }

    public BasicPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
