// The Strike Services sessions OnlineAccess makes from (carId, token): ActionDispatcher kind 5 bound to the running
// hub. OnlineAccess is built before the hub (the hub's recorder session reports the online state), so the hub is
// handed in once it is up.
package com.brarobex;

import android.content.Context;

import app.bridge.HubState;
import app.dispatch.ActionDispatcher;
import kotlin.jvm.functions.Function2;

public final class HubSessions implements Function2<Object, Object, Object> {
    public final Context context;
    public volatile HubState hubState;

    public HubSessions(Context context) {
        this.context = context;
    }

    @Override
    public Object invoke(Object carId, Object token) {
        HubState hub = this.hubState;
        if (hub == null) {
            throw new IllegalStateException("the dashboard is not up yet");
        }
        return new ActionDispatcher(hub, this.context, 5).invoke(carId, token);
    }
}
