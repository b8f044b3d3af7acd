/*
 * A single-instance enum whose track method wraps the given object in a new WeakReference.
 */
package roman.catholic.bible.App.winekzgce;

import java.lang.ref.WeakReference;

public enum WeakHolder
{
    INSTANCE;
    public void track(Object view){
        new WeakReference<Object>(view);
    }
}
