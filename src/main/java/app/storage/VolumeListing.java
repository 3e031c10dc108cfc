/*
 * Function object whose a() runs "sm list-volumes all" through StorageCardsKt.runCommand and
 * returns what that call returns; LISTER is a shared instance.
 */
package app.storage;

public final class VolumeListing extends r0.g_2 implements q0.a_2 {
    public static final VolumeListing LISTER = new VolumeListing(0, StorageCardsKt.class, "listVolumesWithSm", "listVolumesWithSm()Ljava/lang/String;", 1);

    public VolumeListing(int arity, Class owner, String name, String sign, int flags) {
        super(arity, owner, name, sign, flags);
    }

    @Override
    public final Object a() {
        return StorageCardsKt.runCommand("sm", "list-volumes", "all");
    }
}
