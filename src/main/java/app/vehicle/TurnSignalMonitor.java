package app.vehicle;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import app.call.BooleanSetter;
import app.device2.AppContext;

/**
 * Follows the car's turn indicator through BYD's light device: DispatchTask kind 0 (open) finds
 * the device and registers a listener for the turn-signal feature ids, the listener
 * (ProxyHandler kind 0) queues a poll, and poll reads the lamp, and the lever when this firmware
 * names it, and hands each change to callback. Everything runs on the "turn-indicator" thread.
 */
public final class TurnSignalMonitor {
    public final q0.l_2 classLookup = ClassLoadFunction2.loader;
    public final DeviceFactory factory = new DeviceFactory();
    public final q0.l_2 log = message -> {
        System.out.println(System.currentTimeMillis() + " debug TurnIndicator " + message);
        System.out.flush();
        return kotlin.Unit.INSTANCE;
    };
    public final BooleanSetter scheduler;
    /** Set while a listener event has queued a poll that has not run yet. */
    public final AtomicBoolean pollQueued = new AtomicBoolean();
    /** Set while the turn camera wants indications; cleared when it stops wanting them. */
    public volatile boolean running;
    public volatile String error;
    public q0.l_2 callback;
    /** Raised on every open and close, so polls of an earlier session drop out. */
    public int attempts;
    public boolean started;
    public boolean ready;
    public boolean scheduled;
    public int[] featureIds;
    public Object target;
    public Method lampMethod;
    public Method leverMethod;
    public Integer leverType;
    public Integer leverId;
    public AccessHolder listenerRegistration;
    public TimedRunner session;
    public TurnSignal pendingLever;
    public TurnSignal lastLever = TurnSignal.UNKNOWN;
    public TurnSignal lastLamp = TurnSignal.OFF;

    public TurnSignalMonitor() {
        d0.d_2 handler = new d0.d_2(new ProbeSupplier(7));
        this.scheduler = (delay, task) -> {
            ((Handler) handler.a()).postDelayed(new CallRunnable((app.call.Supplier) task, 1), ((Number) delay).longValue());
            return kotlin.Unit.INSTANCE;
        };
    }

    /** The light device is given up for good: the reason is kept and shown, and reading stops. */
    public final void fail(String message) {
        if (this.error == null) {
            this.error = message;
            this.log.d("the indicator cannot be read: " + message);
        }
        this.ready = false;
        unregisterListener();
    }

    /** Runs a step on this thread; a step that throws fails the monitor instead of the thread. */
    public final void runSafely(q0.a_2 step) {
        try {
            step.a();
        } catch (RuntimeException | LinkageError e) {
            fail(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    public final void unregisterListener() {
        AccessHolder registration = this.listenerRegistration;
        this.listenerRegistration = null;
        if (registration == null) {
            return;
        }
        Object device = registration.source;
        try {
            device.getClass().getMethod("unregisterListener", (Class) registration.state).invoke(device, registration.helper);
        } catch (ReflectiveOperationException e) {
            this.log.d("the indicator listener would not detach: " + DeviceProbe.describeFailure(e));
        }
    }

    /** BYD light states: 0 off, 1 left, 2 right, 3 both (hazard); anything else is unknown. */
    public static final TurnSignal signalOf(Object value) {
        if (!(value instanceof Number)) {
            return TurnSignal.UNKNOWN;
        }
        int state = ((Number) value).intValue();
        TurnSignal[] signals = TurnSignal.values();
        return state >= 0 && state < TurnSignal.UNKNOWN.ordinal() ? signals[state] : TurnSignal.UNKNOWN;
    }

    /**
     * Reads the lamp, and the lever when it can be read, under a 500 ms limit each. A dark lamp
     * while the lever still points to a side is a blink gap: the side is kept and the lamp read
     * again 700 ms later.
     */
    public final void poll(int index) {
        if (index != this.attempts || !this.ready || this.target == null || this.lampMethod == null) {
            return;
        }
        TimedRunner runner = this.session;
        if (runner == null) {
            // The runner lives as long as the session, so it gets no shared deadline.
            runner = new TimedRunner(2305843009213693951L);
            this.session = runner;
        }
        Object device = this.target;
        Method lamp = this.lampMethod;
        LayerController lampRead = runner.runWithin(500L, () -> {
            try {
                return lamp.invoke(device);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
        });
        if (lampRead.second != null) {
            this.log.d("the lamp " + lampRead.second);
            return;
        }
        TurnSignal lampSignal = signalOf(lampRead.first);
        TurnSignal lever = TurnSignal.UNKNOWN;
        Method leverRead = this.leverMethod;
        if (leverRead != null) {
            Integer type = this.leverType;
            Integer id = this.leverId;
            LayerController read = runner.runWithin(500L, () -> {
                try {
                    return leverRead.invoke(device, type, id);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            });
            if (read.second == null) {
                lever = signalOf(read.first);
            }
            this.lastLever = lever;
        }
        TurnSignal signal;
        if (lampSignal != TurnSignal.OFF && lampSignal != TurnSignal.UNKNOWN) {
            signal = lampSignal;
            this.pendingLever = null;
        } else if (lever == TurnSignal.LEFT || lever == TurnSignal.RIGHT) {
            this.pendingLever = lever;
            if (!this.scheduled) {
                this.scheduled = true;
                this.scheduler.schedule(700L, new PollTask(index, this));
            }
            return;
        } else {
            signal = lampSignal == TurnSignal.UNKNOWN ? TurnSignal.UNKNOWN : TurnSignal.OFF;
            this.pendingLever = null;
        }
        if (signal != this.lastLamp) {
            this.lastLamp = signal;
            q0.l_2 sink = this.callback;
            if (sink != null) {
                sink.d(signal);
            }
        }
    }

    /** Makes a BYD device through its static getInstance(Context). */
    public static final class DeviceFactory {
        public final Object create(Class cls) throws ReflectiveOperationException {
            Context context = AppContext.current();
            return cls.getMethod("getInstance", Context.class).invoke(null, context);
        }
    }
}
