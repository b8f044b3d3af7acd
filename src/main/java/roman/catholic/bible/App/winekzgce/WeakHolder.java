package roman.catholic.bible.App.winekzgce;

import java.lang.ref.WeakReference;

public enum WeakHolder
{
    INSTANCE;
    public void track(p.f_2 view){
        new WeakReference<p.f_2>(view);
    }
}
