// Stands in for BYD's feature ids (android.hardware.bydauto.BYDAutoFeatureIds, in the car's firmware only), which
// the code reads by reflection: here only the turn lamp's, under which the light device stand-in tells its listeners.
package android.hardware.bydauto;

public final class BYDAutoFeatureIds {
    public static final class Light {
        public static final int LIGHT_TURN_SIGNAL_LIGHT = 1;
    }
}
