/*
 * Kotlin function object with two roles chosen by kind. Kinds 0 and 1 run a no-argument function
 * and send any exception to the web fallback. Any other kind handles the reply to an update
 * download request: it unlocks the update dialog, re-enables and relabels its button, then acts
 * according to the reply type.
 */
package app.ui;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateReplyHandler implements Function1 {
    public final int kind;
    public final HomeScreen home;

    public UpdateReplyHandler(HomeScreen homeScreen, int i) {
        this.kind = i;
        this.home = homeScreen;
    }

    /** Runs an action of kind 0 or 1 the same way invoke does. */
    public final void post(Function0 action) {
        invoke(action);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Object obj2;
        switch (this.kind) {
            case 0:
                Function0 function0 = (Function0) obj;
                Intrinsics.checkNotNullParameter(function0, "it");
                try {
                    function0.invoke();
                } catch (Exception e) {
                    this.home.fallBackToWeb(e);
                }
                return Unit.INSTANCE;
            case 1:
                Function0 function02 = (Function0) obj;
                Intrinsics.checkNotNullParameter(function02, "it");
                try {
                    function02.invoke();
                } catch (Exception e2) {
                    this.home.fallBackToWeb(e2);
                }
                return Unit.INSTANCE;
            default:
                TurnController turnController = (TurnController) obj;
                Intrinsics.checkNotNullParameter(turnController, "reply");
                HomeScreen homeScreen = this.home;
                // Unlocking comes first so that every reply type, including failures, leaves the
                // dialog usable again.
                homeScreen.updateDialogLocked = false;
                if (homeScreen.updateDialog != null) {
                    // The dialog's recordingIndex view is the button that is re-enabled and
                    // relabelled here.
                    TextView textView = ((TextView) homeScreen.updateDialog.recordingIndex);
                    textView.setEnabled(true);
                    TextView textView2 = textView;
                    Localizer localizer = homeScreen.strings;
                    OfferedUpdate offeredUpdate = homeScreen.pendingUpdate;
                    // The button reads "View update" only when an offered update exists and is
                    // ready; in any other case, including no offer at all, it reads "Download
                    // update".
                    if ((offeredUpdate != null && offeredUpdate.ready) == true) {
                        obj2 = "View update";
                    } else {
                        obj2 = "Download update";
                    }
                    textView2.setText(localizer.translate((String) obj2, MapsKt.emptyMap()));
                }
                // Only a BinaryReply with status 200 counts as success, closing the dialog and
                // opening the updates section of settings. A BinaryReply with status 503 falls
                // through to the toast.
                if ((turnController instanceof BinaryReply) && ((BinaryReply) turnController).status == 200) {
                    homeScreen.dismissUpdateDialog();
                    homeScreen.navigate("/settings#updates");
                } else if (turnController instanceof RetryReply) {
                    homeScreen.pokeService();
                } else if (turnController instanceof IdleReply) {
                    homeScreen.onLocked();
                } else {
                    // Reached by ReadyReply, by any BinaryReply other than 200 and by any other
                    // reply type.
                    homeScreen.toast("Could not start the update download. Try again.");
                }
                return Unit.INSTANCE;
        }
    }
}
