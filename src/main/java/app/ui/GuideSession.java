// The first-run setup guide on the home screen: which page it is on, the settings it read and the ones the driver
// changed, and the requests behind it. HomeScreen builds one; the guide's page (OnboardingPage) calls back here.
package app.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.device2.DaemonAction2;
import app.dispatch.LambdaAdapter;
import app.lang.Pair;
import app.net.ApiHandler;
import app.vehicle.DaemonCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class GuideSession {
    public final ApiHandler store;
    public boolean enabled;
    public final UpdateReplyHandler transport;
    public final Function4 client;
    public final DaemonCallback toast;
    public final ConditionAction source;
    public final PreviewDefault previewDefault;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final HashMap answers = new HashMap();
    public final HashSet skipped = new HashSet();
    public final HashSet fetched = new HashSet();
    public final HashSet pending = new HashSet();
    public final Function0<Unit> onBack = new SetupStepAction(this, 1);
    public final Function0<Unit> onNext = new SetupStepAction(this, 2);
    public PageViews homeView;
    public OnboardingPage panel;
    public boolean ready;
    public int step;
    public boolean recording;

    public GuideSession(ApiHandler store, boolean enabled, long version, UpdateReplyHandler transport, Function4 client,
                        DaemonCallback toast, ConditionAction source) {
        this.store = store;
        this.enabled = enabled;
        this.transport = transport;
        this.client = client;
        this.toast = toast;
        this.source = source;
        this.previewDefault = new PreviewDefault(this, version);
    }

    /** Shows the guide's page on the current home view, at the step it was on. */
    public void showGuide() {
        PageViews views = homeView;
        if (views == null || panel != null) {
            return;
        }
        OnboardingPage page = new OnboardingPage(views, this);
        panel = page;
        page.applyValues(answers);
        page.updateState(SettingsDefaults.toServiceState(cameraState(), recording));
        page.showStep(step);
    }

    /** A rebuilt home view gets the open guide again. */
    public void attach() {
        if (ready && enabled) {
            panel = null;
            showGuide();
        }
    }

    /** Reads each settings section the guide shows, unless a read of it is already on its way. */
    public void requestSettings() {
        for (Object option : SettingsDefaults.allSettings) {
            String section = ((ToggleOption) option).endpoint;
            if (pending.add(section)) {
                client.invoke("GET", section, null, new LambdaAdapter(this, section, 9));
            }
        }
    }

    /** While the guide is open, a new status reads the sections that have not come in yet. */
    public void refresh() {
        if (!ready) {
            return;
        }
        for (Object option : SettingsDefaults.allSettings) {
            String section = ((ToggleOption) option).endpoint;
            if (!fetched.contains(section) && pending.add(section)) {
                client.invoke("GET", section, null, new LambdaAdapter(this, section, 9));
            }
        }
    }

    /** The driver picked a value: show it at once and send it; the reply puts back the old value if it failed. */
    public void select(ToggleOption option, String value) {
        String previous = (String) answers.get(option.key);
        answers.put(option.key, value);
        skipped.add(option.key);
        if (panel != null) {
            panel.applyValues(answers);
        }
        client.invoke("POST", option.endpoint, "key=" + StatusFields.encode(option.key) + "&value=" + StatusFields.encode(value),
                new DaemonAction2(this, option, previous, 1));
    }

    /** Reads the settings again after a while, so a change the server did not take shows its real value. */
    public void schedule(long delayMs) {
        handler.postDelayed(this::requestSettings, delayMs);
    }

    public void report(String message) {
        toast.invoke(message);
    }

    /** The recorder's state from the last status. */
    public String cameraState() {
        return (String) source.invoke();
    }

    public void onSkip() {
        transport.post(new SetupStepAction(this, 0));
    }

    public void onRuntimeService(RuntimeServiceAction action) {
        if (action == RuntimeServiceAction.START) {
            transport.post(new SetupStepAction(this, 5));
        }
    }

    /**
     * The one-shot default of a fresh install: the surveillance preview camera is switched on once, for the version
     * that recorded fresh defaults, and the record is cleared when the server took it.
     */
    public static final class PreviewDefault implements Function1 {
        public final GuideSession session;
        public final long expectedVersion;
        public boolean requested;

        public PreviewDefault(GuideSession session, long expectedVersion) {
            this.session = session;
            this.expectedVersion = expectedVersion;
        }

        public Number versionSource() {
            return (Number) new SetupStepAction(session, 3).invoke();
        }

        public void act(String method, String path, String body, Function1 callback) {
            session.client.invoke(method, path, body, callback);
        }

        @Override
        public Object invoke(Object reply) {
            if (reply instanceof BinaryReply && ((BinaryReply) reply).status == 200) {
                new SetupStepAction(session, 4).invoke();
            }
            return Unit.INSTANCE;
        }
    }
}
