// A message from the signalling service that concerns the car's phone connections; MessageParser and
// CarSignalClient make the kinds that extend it.
package app.strike2;

public abstract class ConnectionBase {
}
