package app.device2;

import app.device.StateSupplier;

import android.os.Binder;
import app.vehicle.AccessHolder;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reaches the settings content provider through hidden ActivityManager and IContentProvider
 * methods by reflection.
 */
public final class SettingsProviderReader {
    public Exception lastError;
    public AccessHolder provider;

    public final d0.d_2 lazyAccess = new d0.d_2(new StateSupplier(28));

    /**
     * This one Binder is passed as the token argument on every lookup.
     */
    public final Binder binder = new Binder();

    /**
     * Each step that yields nothing throws IllegalStateException; reflective failures propagate as
     * thrown.
     */
    public final AccessHolder findSettingsProvider() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Object activityManager = Class.forName("android.app.ActivityManager").getMethod("getService", null).invoke(null, null);
        if (activityManager == null) {
            throw new IllegalStateException("no activity manager");
        }
        Method[] methods = activityManager.getClass().getMethods();
        ArrayList arrayList = new ArrayList();
        for (Method method : methods) {
            if (r0.h_2.a(method.getName(), "getContentProviderExternal")) {
                arrayList.add(method);
            }
        }
        Object holder = null;
        Object obj;
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((Method) obj).getParameterTypes().length == 4) {
                break;
            }
        }
        Method method2 = (Method) obj;
        // The four-argument variant is tried first, then the three-argument one.
        if (method2 == null || (holder = method2.invoke(activityManager, "settings", 0, this.binder, "strike")) == null) {
            Object obj2;
            Iterator it2 = arrayList.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    obj2 = null;
                    break;
                }
                obj2 = it2.next();
                if (((Method) obj2).getParameterTypes().length == 3) {
                    break;
                }
            }
            Method method3 = (Method) obj2;
            holder = method3 != null ? method3.invoke(activityManager, "settings", 0, this.binder) : null;
            if (holder == null) {
                throw new IllegalStateException("the settings service was not handed out");
            }
        }
        // The provider is read from the holder's public field named "provider".
        Object contentProvider = holder.getClass().getField("provider").get(holder);
        if (contentProvider == null) {
            throw new IllegalStateException("the settings service did not answer");
        }
        Method[] methods2 = Class.forName("android.content.IContentProvider").getMethods();
        Iterable providerMethods = e0.k_2.q(methods2);
        // Signatures are tried in declaration order, and the first one matching a "call" method
        // wins, so that order sets the preference.
        CallSignature[] signatures = CallSignature.values();
        int length = signatures.length;
        int i2 = 0;
        d0.b_2 pair;
        while (true) {
            pair = null;
            if (i2 >= length) {
                break;
            }
            CallSignature signature = signatures[i2];
            Iterator it3 = providerMethods.iterator();
            Object obj3;
            while (true) {
                if (!it3.hasNext()) {
                    obj3 = null;
                    break;
                }
                obj3 = it3.next();
                Method candidate = (Method) obj3;
                if (r0.h_2.a(candidate.getName(), "call")) {
                    Class<?>[] parameterTypes = candidate.getParameterTypes();
                    ArrayList arrayList2 = new ArrayList(parameterTypes.length);
                    for (Class<?> cls : parameterTypes) {
                        arrayList2.add(cls.getName());
                    }
                    // The match needs the exact parameter type names, in order, as Class.getName
                    // reports them.
                    if (arrayList2.equals(signature.parameterTypeNames)) {
                        break;
                    }
                }
            }
            Method method4 = (Method) obj3;
            if (method4 != null) {
                pair = new d0.b_2(method4, signature);
                break;
            }
            i2++;
        }
        if (pair == null) {
            throw new IllegalStateException("this Android has no settings call this reader knows");
        }
        return new AccessHolder(contentProvider, (Method) pair.b, (CallSignature) pair.c);
    }
}
