// What a tunnel connector is asked to authenticate for (Connector.authenticate); CloudflareTunnel calls it Capability.
package app.diagnostics;

public final class RecoveryCondition {
}
