// The one-argument callbacks LayerController hands to PathUtils.publishDirectory; kind 9 writes a storage
// debug line.
package app.vehicle;

import app.device.AppLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SettingCallback implements Function1<String, Unit> {
    public final int kind;

    public SettingCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke(String message) {
        switch (this.kind) {
            case 9:
                AppLog.debug("Storage", message);
                return Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("SettingCallback kind " + this.kind);
        }
    }
}
