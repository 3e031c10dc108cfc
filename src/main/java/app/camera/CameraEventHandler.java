/*
 * Acts as the invocation handler of a dynamic proxy that receives camera events. Object methods
 * get identity semantics and a fixed name. onEvent calls are decoded and counted per event id in
 * the shared CameraEvents.listeners map, update the flagged and event counters in CameraEvents,
 * wake the event sink for one id, and print a timestamped debug line.
 */
package app.camera;

import app.vehicle.DispatchTask;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public final class CameraEventHandler implements InvocationHandler {
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name != null ? name : "") {
            case "equals":
                // Equality compares the proxy by reference with a value taken from args.
                return Boolean.valueOf(proxy == (args != null ? e0.k_2.A(args) : null));
            case "hashCode":
                return Integer.valueOf(System.identityHashCode(proxy));
            case "toString":
                return "StrikeCameraEvents";
            case "onEvent":
                ConcurrentHashMap concurrentHashMap = CameraEvents.listeners;
                // Calls with fewer than four arguments, or with a non-numeric id in args[1], are
                // ignored; the two payloads in args[2] and args[3] default to 0 when they are not
                // numbers.
                if (args != null && args.length >= 4) {
                    Object idArg = args[1];
                    Number number = idArg instanceof Number ? (Number) idArg : null;
                    if (number != null) {
                        int eventId = number.intValue();
                        Object firstArgValue = args[2];
                        Number number2 = firstArgValue instanceof Number ? (Number) firstArgValue : null;
                        int firstArg = number2 != null ? number2.intValue() : 0;
                        Object secondArgValue = args[3];
                        Number number3 = secondArgValue instanceof Number ? (Number) secondArgValue : null;
                        int secondArg = number3 != null ? number3.intValue() : 0;
                        // Id 1001 is dropped before any counting or logging.
                        if (eventId == 1001) {
                            break;
                        }
                        // Flagged ids are 8, 1002 and 1010 always, and 3 or 5 only when the first
                        // payload is 1.
                        if (eventId == 8 || eventId == 1002 || eventId == 1010 || ((eventId == 3 || eventId == 5) && firstArg == 1)) {
                            CameraEvents.flaggedEventCount.incrementAndGet();
                        }
                        // Id 1008 also bumps eventCount and, when a sink is registered, runs it
                        // before the per-id tally is updated.
                        if (eventId == 1008) {
                            CameraEvents.eventCount.incrementAndGet();
                            DispatchTask dispatchTask = CameraEvents.eventSink;
                            if (dispatchTask != null) {
                                dispatchTask.a();
                            }
                        }
                        // compute runs atomically per id on the ConcurrentHashMap; the returned
                        // entry supplies the running count and the args key used in the log line.
                        KeyedCount keyedCount = (KeyedCount) concurrentHashMap.compute(Integer.valueOf(eventId), new ArgsTally(firstArg, secondArg)::c);
                        r0.h_2.b(keyedCount);
                        long count = keyedCount.count;
                        // Only the first occurrence is logged, except for the events below which are logged every time.
                        if (count != 1 && eventId != 1008 && eventId != 1009 && eventId != 1002 && eventId != 1010 && eventId != 8 && eventId != 64 && eventId != 1011 && eventId != 1005 && eventId != 1006) {
                            break;
                        }
                        // Example: the third event with id 64 prints "<name> (64) args <key> x3",
                        // while a first occurrence has no suffix.
                        String suffix = count > 1 ? " x" + count : "";
                        String message = CameraEvents.eventName(eventId) + " (" + eventId + ") args " + keyedCount.key + suffix;
                        System.out.println((Object) (System.currentTimeMillis() + " debug CameraEvent " + message));
                        System.out.flush();
                        return null;
                    }
                }
                break;
        }
        return null;
    }
}
