/*
 * Inspects the vehicle's device classes through reflection to report whether a special device can
 * be found and written to, and to list what it exposes. describeDeviceClass loads candidate
 * classes through PermissionCheck and decides by where the write method is declared and whether a
 * native transport exists. hasNativeWriteAccess checks the native getter signatures behind a
 * device class and an auto class. The remaining methods take a mapper from class name to class,
 * which gives null for names it cannot load, and turn matching methods, feature ids and constants
 * into readable text. No state is shared between calls, and most reflective failures end in a
 * fallback message or null rather than an exception.
 */
package app.vehicle;

import android.content.Context;
import util.Strings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BydDeviceProbe {
    public static final String[] deviceClassNames = {"android.hardware.bydauto.special.BYDAutoSpecialDevice", "android.hardware.special.BYDAutoSpecialDevice"};
    public static final String[] featureMethodNames = {"TurnBacklightOn", "turnBacklightOn", "TurnBacklightOff", "turnBacklightOff", "getPowerScreenStatus"};

    /** Describes the first of the given device classes that can be loaded and whether it can be written to. */
    public static final String describeDeviceClass(String[] strArr, Context context) {
        // strE ends up as a space plus the location, or empty when PermissionCheck reports none,
        // so each message reads "X found" or "X found <location>".
        String strE;
        // Names are tried in order and the first one that loads decides the answer; later names
        // are not tried even if that class proves unusable, and an empty array goes straight to
        // the not-found message.
        for (String str : strArr) {
            PermissionCheck permissionCheck = PermissionCheck.INSTANCE;
            Class deviceClass = permissionCheck.loadClass(context, str);
            if (deviceClass != null) {
                String strI0 = x0.l_2.i0(str, '.');
                String strF = permissionCheck.locationOf(str);
                // The concat result is never null, so this branch only catches a null location.
                if (strF == null || (strE = " ".concat(strF)) == null) {
                    strE = "";
                }
                // Without the event value class the signature of set cannot be named, so the check
                // stops here.
                Class clsE = permissionCheck.loadClass(context, "android.hardware.bydauto.BYDAutoEventValue");
                if (clsE == null) {
                    return Strings.concatFour(strI0, " found", strE, ", but BYD's event type is missing");
                }
                String declaringName;
                try {
                    // getMethod also finds inherited public methods, so the declaring class shows
                    // whether set belongs to the device itself or comes from the abstract base
                    // device class.
                    declaringName = deviceClass.getMethod("set", int[].class, clsE).getDeclaringClass().getName();
                } catch (NoSuchMethodException unused) {
                    return Strings.concatFour(strI0, " found", strE, ", but it has no write method");
                } catch (LinkageError e) {
                    return strI0 + " found" + strE + ", but could not be checked: " + e.getClass().getSimpleName();
                } catch (RuntimeException e2) {
                    return strI0 + " found" + strE + ", but could not be checked: " + e2.getClass().getSimpleName();
                }
                // A write inherited from the SDK stub only works when a native transport exists
                if (PermissionCheck.hasNativeTransport() || !declaringName.equals("android.hardware.bydauto.AbsBYDAutoDevice")) {
                    // A set declared by the device class itself passes even without a native
                    // transport, while one declared only by the abstract base passes only when
                    // hasNativeTransport is true.
                    return Strings.concatFour(strI0, " found", strE, ", and Strike can write to it");
                }
                return Strings.concatFour(strI0, " found", strE, ", but its write is BYD's empty SDK stub and there is no native transport, so Strike cannot use it");
            }
        }
        // Reached when no name loads, including when the array is empty.
        return "not on the system classpath or in BydDataCollect.apk";
    }

    /**
     * Gives true only when both classes are given, the device's mDeviceManager field has a type
     * whose mAutoManager field matches auto, and auto declares native nativeGetInt and
     * nativeGetDouble methods taking two ints with the expected return types.
     */
    public static final boolean hasNativeWriteAccess(Class device, Class auto) {
        if (device != null && auto != null) {
            try {
                Class<?> type = device.getDeclaredField("mDeviceManager").getType();
                Class<?> cls = Integer.TYPE;
                // getDeclaredMethod looks only at auto itself, so a native method inherited from a
                // superclass does not count.
                Method declaredMethod = auto.getDeclaredMethod("nativeGetInt", cls, cls);
                Class<?> cls2 = Float.TYPE;
                Method declaredMethod2 = auto.getDeclaredMethod("nativeGetDouble", cls, cls);
                if (r0.h_2.a(type.getDeclaredField("mAutoManager").getType(), auto) && Modifier.isNative(declaredMethod.getModifiers()) && r0.h_2.a(declaredMethod.getReturnType(), cls) && Modifier.isNative(declaredMethod2.getModifiers()) && r0.h_2.a(declaredMethod2.getReturnType(), cls2)) {
                    return true;
                }
            } catch (ReflectiveOperationException unused) {
            } catch (LinkageError unused2) {
            } catch (RuntimeException unused3) {
            }
        }
        // A missing field or method, or a failure while resolving types, ends up here.
        return false;
    }

    /** Lists the signatures of the methods with the given names, sorted and without repeats. */
    public static final String describeMethods(List list, String... strArr) {
        // Every element of list must be a Method, or the cast below fails.
        ArrayList matching = new ArrayList<>();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Each overload of a matching name is kept and gives its own entry.
            if (e0.k_2.u(strArr, ((Method) next).getName())) {
                matching.add(next);
            }
        }
        ArrayList signatures = new ArrayList<>(e0.o_2.C(matching));
        int size = matching.size();
        for (int i = 0; i < size; i++) {
            Method method = (Method) matching.get(i);
            String name = method.getName();
            Class[] parameterTypes = method.getParameterTypes();
            // Each entry is the name followed by its parameter types in brackets, so overloads
            // stay distinguishable in the output.
            signatures.add(name + "(" + e0.k_2.E(parameterTypes, ", ", new ValueMapper(15), 30) + ")");
        }
        List finite = e0.m_2.e0(e0.m_2.L(signatures));
        // When nothing matches, the answer is "absent" rather than an empty string.
        if (finite.isEmpty()) {
            return "absent";
        }
        return e0.m_2.T(finite, ", ", null, null, null, 62);
    }

    /** Reads a static int feature id, first from the nested class, then from BYDAutoFeatureIds itself. */
    public static final Integer findFeatureId(String row, String column, q0.l_2 mapper) {
        // Member classes are looked up by their binary name joined with '$', so row "Light" asks
        // for ...FeatureIds$Light.
        Class cls = (Class) mapper.d("android.hardware.bydauto.BYDAutoFeatureIds$".concat(row));
        Class cls2 = (Class) mapper.d("android.hardware.bydauto.BYDAutoFeatureIds");
        // The nested class is tried first, so its constant wins over a same-named one on the outer
        // class; a null from the mapper just skips that class.
        Iterator it = e0.n_2.w(new Class[]{cls, cls2}).iterator();
        while (it.hasNext()) {
            Class next = (Class) it.next();
            if (next != null) {
                try {
                    Field declaredField = next.getDeclaredField(column);
                    // Only a static int field qualifies, so a long or instance field with that
                    // name is passed over and the next class is tried.
                    if (declaredField != null && Modifier.isStatic(declaredField.getModifiers()) && r0.h_2.a(declaredField.getType(), Integer.TYPE)) {
                        // setAccessible lets private constants be read, and getInt(null) works
                        // because the field is static.
                        declaredField.setAccessible(true);
                        return Integer.valueOf(declaredField.getInt(null));
                    }
                } catch (ReflectiveOperationException unused) {
                } catch (RuntimeException unused2) {
                }
            }
        }
        // Null means neither class has a readable static int field with this name.
        return null;
    }

    /** Lists every static int and long constant of BYD's id classes and their nested classes. */
    public static final String dumpFeatureConstants(q0.l_2 mapper) {
        List listA0;
        ArrayList arrayList = new ArrayList();
        for (String str : (List<String>) e0.n_2.w(new String[]{"android.hardware.bydauto.BYDAutoFeatureIds", "android.hardware.bydauto.BYDAutoConstants"})) {
            Class cls = (Class) mapper.d(str);
            if (cls != null) {
                try {
                    // getDeclaredClasses returns only direct member classes, so the scan goes one
                    // level deep.
                    Class[] declaredClasses = cls.getDeclaredClasses();
                    r0.h_2.d(declaredClasses, "getDeclaredClasses(...)");
                    listA0 = e0.k_2.H(declaredClasses);
                } catch (LinkageError unused) {
                    // If the member classes cannot be resolved, only the outer class is scanned.
                    listA0 = e0.v_2.b_3;
                }
                // The outer class comes first, followed by its member classes.
                ArrayList classes = e0.m_2.a0(g1.d_2.k(cls), listA0);
                int size = classes.size();
                for (int i = 0; i < size; i++) {
                    Class cls2 = (Class) classes.get(i);
                    Field[] declaredFields;
                    try {
                        declaredFields = cls2.getDeclaredFields();
                    } catch (LinkageError unused4) {
                        // A class whose fields cannot be resolved is skipped while the others are
                        // still scanned.
                        continue;
                    }
                    e0.d_2 fields = r0.r_2.a(declaredFields);
                    while (fields.hasNext()) {
                        Field field = (Field) fields.next();
                        // Only static, non-synthetic fields of primitive int or long type are
                        // listed; boxed Integer or Long fields do not match.
                        if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && (r0.h_2.a(field.getType(), Integer.TYPE) || r0.h_2.a(field.getType(), Long.TYPE))) {
                            try {
                                field.setAccessible(true);
                                // The simple name is used, so a nested class appears without its
                                // outer class prefix, as Name.FIELD=value.
                                arrayList.add(cls2.getSimpleName() + "." + field.getName() + "=" + field.get(null));
                            } catch (ReflectiveOperationException unused2) {
                            } catch (RuntimeException unused3) {
                            }
                        }
                    }
                }
            }
        }
        return e0.m_2.T(e0.m_2.e0(arrayList), "\n", null, null, null, 62);
    }
}
