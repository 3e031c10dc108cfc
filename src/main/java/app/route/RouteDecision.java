// A RouteDecider's answer for one call.
package app.route;

public enum RouteDecision {
    ALLOW
}
