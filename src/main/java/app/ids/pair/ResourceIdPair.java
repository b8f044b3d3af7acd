/*
 * Two public integer constants whose values differ by exactly one.
 */
package app.ids.pair;

public final class ResourceIdPair {

    public static final int firstId = 2131755232;

    public static final int secondId = 2131755233;
}
