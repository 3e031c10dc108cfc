package app.vehicle;

import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import app.call.Mapper;
import app.functions.Intrinsics;
import app.report.CameraHealthTask;
import app.report.ReportSection;
import app.strike.AppLocale;
import app.strike.Joiner;
import app.ui.BinaryReply;
import app.ui.HomeScreen;
import app.ui.IdleReply;
import app.ui.PageViews;
import app.ui.TurnController;
import app.ui.RetryReply;

// Three callbacks picked by kind: a permission grant, the handling of an autostart reply,
// and the camera sections of a report.
public final class ReportAction implements Mapper {
    public final int kind;
    public final Object target;
    public final boolean showExtras;

    public ReportAction(int i, Object obj, boolean z) {
        this.kind = i;
        this.target = obj;
        this.showExtras = z;
    }

    @Override
    public final Object apply2(Object obj) {
        // Kind 0 expects a PermissiveContext target and a Class argument. Kind 1 expects a
        // HomeScreen and a Reply. Any other kind expects a CopyOnWriteArrayList and a
        // ReportSection.
        switch (this.kind) {
            case 0:
                PermissiveContext permissiveContext = (PermissiveContext) this.target;
                Class cls = (Class) obj;
                Intrinsics.checkNotNullParameter(cls, "it");
                return PermissionCheck.grant(cls, permissiveContext, this.showExtras);
            case 1:
                HomeScreen homeScreen = (HomeScreen) this.target;
                TurnController reply = (TurnController) obj;
                Intrinsics.checkNotNullParameter(reply, "reply");
                // For every reply, the pending refresh ends and the button is enabled again before
                // the reply is inspected.
                homeScreen.pendingRefresh = false;
                PageViews pageViews = homeScreen.homeView;
                if (pageViews != null) {
                    TextView textView = pageViews.autostartButton;
                    // If the view exists but its button was never set, this throws.
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("autostartButton");
                        throw null;
                    }
                    textView.setEnabled(true);
                }
                // Only a BinaryReply with status 204 counts as closed. The switch is then
                // unchecked.
                if ((reply instanceof BinaryReply) && ((BinaryReply) reply).status == 204) {
                    homeScreen.autostartCheck = false;
                    PageViews pageViews2 = homeScreen.homeView;
                    if (pageViews2 != null) {
                        pageViews2.setAutostartCheck(false);
                    }
                } else if (reply instanceof RetryReply) {
                    homeScreen.pokeService();
                } else if (reply instanceof IdleReply) {
                    homeScreen.onLocked();
                } else if (this.showExtras) {
                    homeScreen.toast("Could not close the card");
                } else {
                    homeScreen.autostartActive = true;
                    PageViews pageViews3 = homeScreen.homeView;
                    if (pageViews3 != null) {
                        TextView button = pageViews3.autostartButton;
                        if (button == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autostartButton");
                            throw null;
                        }
                        button.setText(homeScreen.strings.translate("Close", AppLocale.DEFAULT));
                    }
                    homeScreen.toast("Could not open the car's autostart list. Open it from the car's settings");
                }
                return Unit.INSTANCE;
            default:
                CopyOnWriteArrayList items = (CopyOnWriteArrayList) this.target;
                ReportSection receiver2 = (ReportSection) obj;
                Intrinsics.checkNotNullParameter(receiver2, "$this$section");
                // Both sections receive this same list.
                List list = Joiner.toList(items);
                receiver2.runGuarded("Camera health", Unit.INSTANCE, new CameraHealthTask(receiver2, list, 0));
                // The map section is added only when showExtras is set.
                if (this.showExtras) {
                    receiver2.runGuarded("Camera map", Unit.INSTANCE, new CameraHealthTask(receiver2, list, 1));
                }
                return Unit.INSTANCE;
        }
    }
}
