/*
 * Record of a swap from one SetupStepAction to another, holding its start time and the dispatcher
 * that carries it out.
 */
package app.ui;

import app.dispatch.RouteDispatcher;

public final class PendingSwap {
    public final SetupStepAction previous;
    public final long startedAt;
    public final SetupStepAction next;
    public final RouteDispatcher dispatcher;
    /**
     * The only field that can change after construction; it starts false.
     */
    public boolean done;

    public PendingSwap(SetupStepAction setupStepAction, long j, SetupStepAction setupStepAction2, RouteDispatcher routeDispatcher) {
        this.previous = setupStepAction;
        this.startedAt = j;
        this.next = setupStepAction2;
        this.dispatcher = routeDispatcher;
    }
}
