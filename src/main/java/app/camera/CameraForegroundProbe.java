/*
 * Answers, as a nullable Boolean, whether the top activity of the most recent running task belongs
 * to one fixed package; it serves as a Kotlin Function0.
 */
package app.camera;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import app.device2.AppContext;
import app.call.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.util.List;

public final class CameraForegroundProbe extends FunctionReferenceImpl implements Function0 {
    /**
     * Shared instance; the owner, name and signature only describe the function reference, while
     * invoke runs its own body with no arguments.
     */
    public static final CameraForegroundProbe instance = new CameraForegroundProbe(0, GlUtils.class, "nativeCameraForeground", "nativeCameraForeground()Ljava/lang/Boolean;", 1);

    public CameraForegroundProbe(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    // Reports whether the car's own camera app is the top activity, or null when unknown
    @Override
    public final Object invoke() {
        Context appContext = AppContext.current();
        // Each missing piece along the way, whether context, manager, task or top activity, yields
        // null rather than false.
        Object systemService = appContext != null ? appContext.getSystemService("activity") : null;
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        if (activityManager != null) {
            try {
                // Only the most recent task is requested; a RuntimeException from the query also
                // gives null.
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo) e0.m_2.P(runningTasks);
                if (runningTaskInfo != null) {
                    ComponentName componentName = runningTaskInfo.topActivity;
                    String packageName = componentName != null ? componentName.getPackageName() : null;
                    if (packageName != null) {
                        return packageName.equals("com.byd.avc");
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }
}
