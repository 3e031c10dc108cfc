package app.vehicle;

import android.content.Context;
import android.content.pm.PackageManager;

import app.lang.LazyHolder;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds BYD's vehicle classes, on the system class path or in BydDataCollect.apk, builds their
 * devices with a context that grants every permission, and says whether BYD's native transport
 * is there to carry their calls.
 */
public final class PermissionCheck {
    public static final PermissionCheck INSTANCE = new PermissionCheck();
    public static final LazyHolder primaryClass = new LazyHolder(new ProbeSupplier(0));
    public static final LazyHolder secondaryClass = new LazyHolder(new ProbeSupplier(1));
    public static final LazyHolder nativeTransport = new LazyHolder(new ProbeSupplier(2));

    /** Where BYD ships the vehicle classes when the framework does not. */
    public static final String[] APK_PATHS = {"/system/app/BydDataCollect/BydDataCollect.apk", "/system/priv-app/BydDataCollect/BydDataCollect.apk", "/vendor/app/BydDataCollect/BydDataCollect.apk"};

    public final ConcurrentHashMap<String, String> locations = new ConcurrentHashMap<>();
    public ClassLoader apkLoader;
    public boolean apkSearched;

    private PermissionCheck() {
    }

    /** True when BYD's device classes reach the car through their native calls. */
    public static final boolean hasNativeTransport() {
        return ((Boolean) nativeTransport.getValue()).booleanValue();
    }

    public final Boolean check(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a device through its class's getInstance(Context), handing it a context that grants
     * every permission. A failure gives null, or is thrown as it came when rethrow is set.
     */
    public static final Object grant(Class cls, PermissiveContext context, boolean rethrow) {
        try {
            Method getInstance = cls.getMethod("getInstance", Context.class);
            return getInstance.invoke(null, context);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            if (rethrow) {
                throw PermissionCheck.<RuntimeException>sneakyThrow(e);
            }
            return null;
        }
    }

    /** The class, without running its initializers, or null when neither place has it. */
    public final Class loadClass(Context context, String name) {
        try {
            Class cls = Class.forName(name, false, PermissionCheck.class.getClassLoader());
            this.locations.put(name, "on the system classpath");
            return cls;
        } catch (ClassNotFoundException | LinkageError e) {
            // Not in the framework: BYD's data-collection app may carry it.
        }
        ClassLoader loader = apkLoader(context);
        if (loader == null) {
            return null;
        }
        try {
            Class cls = Class.forName(name, false, loader);
            this.locations.put(name, "in BydDataCollect.apk");
            return cls;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** Where loadClass found the class, or null before it did. */
    public final String locationOf(String name) {
        return this.locations.get(name);
    }

    public final synchronized ClassLoader apkLoader(Context context) {
        if (!this.apkSearched) {
            this.apkSearched = true;
            String path = null;
            try {
                path = context.getPackageManager().getApplicationInfo("com.byd.data.collect", 0).sourceDir;
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                for (String candidate : APK_PATHS) {
                    if (new File(candidate).isFile()) {
                        path = candidate;
                        break;
                    }
                }
            }
            if (path != null) {
                this.apkLoader = new PathClassLoader(path, PermissionCheck.class.getClassLoader());
            }
        }
        return this.apkLoader;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
