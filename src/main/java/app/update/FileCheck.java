/*
 * Supplies a Boolean on demand: kind 0 reports whether the owner's file is an existing regular
 * file, and any other kind returns the owner's check() result.
 */
package app.update;

public final class FileCheck implements q0.a_2 {
    public final int kind;
    public final ConnectionState owner;

    public FileCheck(ConnectionState owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object a() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return Boolean.valueOf(this.owner.file.isFile());
            default:
                return Boolean.valueOf(this.owner.check());
        }
    }
}
