/*
 * Holds one integer identifier as a compile-time constant, so changing it means recompiling the
 * classes that use it.
 */
package app.ids.secondary;

public final class ExtraIds {
    public static final int extraId = 2131296975;
}
