package app.report;

import app.call.Mapper;
import app.storage.StorageRegistry;
import r0.g_2;
import r0.h_2;

import java.io.File;

/** Function reference to the shelf identity lookup for a file. */
public final class ShelfIdentityRef extends g_2 implements Mapper {
    /**
     * Arity 1 matches the single File argument that apply2 takes.
     */
    public static final ShelfIdentityRef SHELF_IDENTITY = new ShelfIdentityRef(1, StorageRegistry.class, "shelfIdentity", "shelfIdentity(Ljava/io/File;)Lcom/brarobex/recording/ClipIdentity;", 1);

    @Override
    public final Object apply2(Object arg) {
        File file = (File) arg;
        h_2.e(file, "p0");
        // The call goes to getAttributes, whatever name and descriptor the reference carries.
        return StorageRegistry.getAttributes(file);
    }

    public ShelfIdentityRef(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
