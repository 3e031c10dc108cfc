package app.vehicle;

import android.content.Context;
import android.content.ContextWrapper;

import app.functions.Intrinsics;

// Context wrapper that reports every permission as granted and enforces none.
public final class PermissiveContext extends ContextWrapper {
    @Override
    public final int checkCallingOrSelfPermission(String str) {
        Intrinsics.checkNotNullParameter(str, "permission");
        // 0 is PackageManager.PERMISSION_GRANTED, so every check passes, for any permission, pid
        // and uid.
        return 0;
    }

    @Override
    public final int checkCallingPermission(String str) {
        Intrinsics.checkNotNullParameter(str, "permission");
        return 0;
    }

    @Override
    public final int checkPermission(String str, int i, int i2) {
        Intrinsics.checkNotNullParameter(str, "permission");
        return 0;
    }

    @Override
    public final int checkSelfPermission(String str) {
        Intrinsics.checkNotNullParameter(str, "permission");
        return 0;
    }

    @Override
    public final void enforceCallingOrSelfPermission(String str, String str2) {
        // Enforcement only requires a non-null name and never throws for a missing grant.
        Intrinsics.checkNotNullParameter(str, "permission");
    }

    @Override
    public final void enforceCallingPermission(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "permission");
    }

    @Override
    public final void enforcePermission(String str, int i, int i2, String str2) {
        Intrinsics.checkNotNullParameter(str, "permission");
    }

    @Override
    public final Context getApplicationContext() {
        // Returns the wrapper itself, so code that asks for the application context keeps these
        // permission answers.
        return this;
    }

    public PermissiveContext(Context context) {
        super(context);
    }
}
