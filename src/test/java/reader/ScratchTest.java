package reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import roman.catholic.bible.App.R;
import roman.catholic.bible.App.qywmacha.JusticeKxwnq;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void menus() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), JusticeKxwnq.class).putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis");
        JusticeKxwnq r = Robolectric.buildActivity(JusticeKxwnq.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu m = new MenuBuilder(r);
        assertTrue(r.onCreateOptionsMenu(m));
        assertTrue(m.findItem(R.id.ysanctuShjme).getActionView() instanceof SearchView);
        System.out.println("DBG items=" + m.size() + " comen=" + m.findItem(R.id.comen).getTitle());
        r.onOptionsItemSelected(m.findItem(R.id.chapters));
        System.out.println("DBG dialog=" + ShadowDialog.getLatestDialog());
        r.onBackPressed();
        System.out.println("DBG ok");
    }
}
