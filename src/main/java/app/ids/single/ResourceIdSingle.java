/*
 * Holds a single public integer constant and has no other members.
 */
package app.ids.single;

public final class ResourceIdSingle {

    public static final int firstId = 2131755347;
}
