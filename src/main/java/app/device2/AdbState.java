/*
 * Holds one snapshot of debugging-related device readings and turns it into a human-readable
 * summary or a field-by-field string. Equality and hashing both cover all seven fields, so two
 * snapshots with the same readings compare equal.
 */
package app.device2;

import app.lang.InvalidStateException;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.text.Strings;

public final class AdbState {

    /**
     * Null means the setting could not be read; describe() shows 1 as on, 0 as off, and prints any
     * other value as its number.
     */
    public final Integer debugging;
    public final String service;
    public final Integer wireless;
    public final boolean portOpen, wifi, recorder;
    /**
     * Null means it is not known whether the car is on or off.
     */
    public final Boolean carOn;


    public AdbState(Integer debugging, String service, Integer wireless,
                    boolean portOpen, boolean wifi, boolean recorder,
                    Boolean carOn) {
        this.debugging = debugging;
        this.service = service;
        this.wireless = wireless;
        this.portOpen = portOpen;
        this.wifi = wifi;
        this.recorder = recorder;
        this.carOn = carOn;
    }

    public String describe() {
        // For example, debugging 2 gives "USB debugging 2" and null gives "USB debugging
        // unreadable"; wireless is mapped the same way below.
        String debugPart = debugging == null
                ? "unreadable"
                : debugging == 1
                ? "on"
                : debugging == 0
                ? "off"
                : debugging.toString();
        String wirelessPart = wireless == null
                ? "unreadable"
                : wireless == 1
                ? "on"
                : wireless == 0
                ? "off"
                : wireless.toString();
        String carPart;
        // When neither check matches and carOn is not null, no wording applies and
        // InvalidStateException is thrown.
        if (r0.h_2.a(carOn, Boolean.TRUE)) {
            carPart = "on";
        } else if (r0.h_2.a(carOn, Boolean.FALSE)) {
            carPart = "off";
        } else if (carOn == null) {
            carPart = "on or off unknown";
        } else {
            throw new InvalidStateException();
        }
        // The seven parts are always joined with ", " in this fixed order, ending with the car
        // part.
        return Joiner.join(
                ListBuilder.of(new String[]{
                        Strings.concat("USB debugging ", debugPart),
                        "ADB service " + (service == null ? "unknown" : service),
                        Strings.concat("wireless debugging ", wirelessPart),
                        "ADB port " + (portOpen ? "open" : "closed"),
                        "Wi-Fi " + (wifi ? "connected" : "not connected"),
                        "recorder " + (recorder ? "answering" : "not answering"),
                        "car " + carPart
                }),
                ", ",
                null,
                null,
                null,
                62
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdbState)) {
            return false;
        }
        AdbState other = (AdbState) o;
        return r0.h_2.a(debugging, other.debugging)
                && r0.h_2.a(service, other.service)
                && r0.h_2.a(wireless, other.wireless)
                && portOpen == other.portOpen
                && wifi == other.wifi
                && recorder == other.recorder
                && r0.h_2.a(carOn, other.carOn);
    }

    @Override
    public int hashCode() {
        // Each nullable field adds 0 when null, and the running total is multiplied by 31 before
        // the next field goes in; carOn is added last with no multiplication after it.
        int result = (debugging == null ? 0 : debugging.hashCode()) * 31;
        result = (result + (service == null ? 0 : service.hashCode())) * 31;
        result = (result + (wireless == null ? 0 : wireless.hashCode())) * 31;
        result = Strings.hashBoolean(portOpen, result, 31);
        result = Strings.hashBoolean(wifi, result, 31);
        result = Strings.hashBoolean(recorder, result, 31);
        return result + (carOn != null ? carOn.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AdbState(debugging=" + debugging + ", service=" + service + ", wireless=" + wireless
                + ", portOpen=" + portOpen + ", wifi=" + wifi
                + ", recorder=" + recorder + ", carOn=" + carOn + ")";
    }
}
