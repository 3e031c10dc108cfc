/*
 * A singleton three-argument function reference to PhoneClipStorage.openPhoneClip. apply casts its
 * arguments to a FileSlice, a collection String and a clip name String, and returns the opened
 * FileInputStream. Any exception openPhoneClip raises passes straight through to the caller.
 */
package app.bridge;

import app.call.TriFunction;
import app.functions.StaticFunctionRef;

public final class OpenPhoneClipFunction extends StaticFunctionRef implements TriFunction {
    public static final OpenPhoneClipFunction INSTANCE = new OpenPhoneClipFunction(3, PhoneClipStorage.class, "openPhoneClip", "openPhoneClip(Lcom/brarobex/server/FileSlice;Ljava/lang/String;Ljava/lang/String;)Ljava/io/FileInputStream;", 1);

    public OpenPhoneClipFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object apply(Object first, Object second, Object third) {
        FileSlice slice = (FileSlice) first;
        String collection = (String) second;
        String name = (String) third;
        return PhoneClipStorage.openPhoneClip(slice, collection, name);
    }
}
