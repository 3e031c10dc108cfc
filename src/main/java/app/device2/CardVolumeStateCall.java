// Function reference for the card watchdog: the state `sm list-volumes all` gives for the public volume of a card
// path ("mounted", "checking", "ejecting", ...), or null when sm cannot run or does not list it.
package app.device2;

import app.storage.StorageCardsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CardVolumeStateCall extends FunctionReferenceImpl implements Function1 {
    public static final CardVolumeStateCall CARD_VOLUME_STATE = new CardVolumeStateCall(1, StorageCardsKt.class, "cardVolumeState", "cardVolumeState(Ljava/lang/String;)Ljava/lang/String;", 1);

    public CardVolumeStateCall(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object cardPath) {
        String path = (String) cardPath;
        int slash = path.lastIndexOf('/');
        String uuid = StorageCardsKt.cardUuidFromPath(path);
        if (uuid == null) uuid = path.substring(slash + 1);
        String listing = StorageCardsKt.runCommand("sm", "list-volumes", "all");
        if (listing == null || uuid.isEmpty()) return null;
        // Lines read "<volume id> <state> <uuid>", e.g. "public:179,1 mounted 1234-ABCD"; the watchdog names a card in lower case.
        for (String line : listing.split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 3 && parts[2].equalsIgnoreCase(uuid)) {
                return parts[1];
            }
        }
        return null;
    }
}
