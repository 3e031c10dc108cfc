// Function reference to the stamp of a clip file while it is still the recording its identity names.
package app.report;

import app.bridge.FileStamp;
import app.call.BooleanSetter;
import app.storage.ClipIdentity;
import r0.g_2;

import java.io.File;

public final class PhoneClipStampFunction extends g_2 implements BooleanSetter {
    public static final PhoneClipStampFunction PHONE_CLIP_STAMP = new PhoneClipStampFunction(2, Durations.class, "stampFor", "stampFor(Ljava/io/File;Lcom/brarobex/recording/ClipIdentity;)Lcom/brarobex/server/api/FileStamp;", 1);

    public PhoneClipStampFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke2(Object file, Object identity) {
        return (FileStamp) Durations.stampFor((File) file, (ClipIdentity) identity);
    }
}
