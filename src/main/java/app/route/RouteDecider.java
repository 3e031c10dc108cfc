// Decides whether an HTTP call may go ahead; TaskRouter's decide lets every call through.
package app.route;

import app.http.HttpCall;

public interface RouteDecider {
    RouteDecision decide(HttpCall call);
}
