package app.device2;

import java.util.Set;

public abstract class VolumeStates {

    /**
     * Volume states grouped as not ready; each state is matched as an exact lowercase string.
     */
    public static final Set TRANSIENT_STATES = e0.f0_2.g(new String[]{"ejecting", "unmounted", "checking"});
}
