/*
 * A singleton one-argument function reference to PhoneClipStorage.phoneFileStamp. apply2 casts its
 * argument to a FileInputStream and returns the FileStamp built from an fstat of its descriptor.
 * The unchecked IOException for non-regular files passes straight through.
 */
package app.bridge;

import java.io.FileInputStream;

import app.call.Mapper;
import app.functions.StaticFunctionRef;

public final class PhoneFileStampFunction extends StaticFunctionRef implements Mapper {
    public static final PhoneFileStampFunction INSTANCE = new PhoneFileStampFunction(1, PhoneClipStorage.class, "phoneFileStamp", "phoneFileStamp(Ljava/io/FileInputStream;)Lcom/brarobex/server/PhoneClip$Stamp;", 1);

    public PhoneFileStampFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object apply2(Object value) {
        FileInputStream fileInputStream = (FileInputStream) value;
        return PhoneClipStorage.phoneFileStamp(fileInputStream);
    }
}
