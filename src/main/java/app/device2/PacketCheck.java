// The relay packet a PendingRequest waits for; the first commit names the type only, nothing reads it yet.
package app.device2;

public final class PacketCheck {
}
