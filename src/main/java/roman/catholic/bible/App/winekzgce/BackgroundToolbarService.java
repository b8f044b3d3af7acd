/*
 * An Android service that clients cannot bind to, since onBind returns null.
 */
package roman.catholic.bible.App.winekzgce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BackgroundToolbarService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
