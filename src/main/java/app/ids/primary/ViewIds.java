/*
 * Holds three integer identifiers as compile-time constants, which Java inlines into the code that
 * reads them.
 */
package app.ids.primary;

public final class ViewIds {
    public static final int primaryId = 2131296534;
    public static final int secondaryId = 2131296860;
    public static final int tertiaryId = 2131296980;
}
