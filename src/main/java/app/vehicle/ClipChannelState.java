package app.vehicle;

/**
 * The ignition signals of one car_service dump, as DrivingDetector reads them. The field names
 * are those of Exchange, whose plain constructor R8 merged this record into; Exchange's other
 * half reaches okhttp internals that okhttp keeps private, so the record stands here on its own.
 *
 * failed: the car reports ready; transmitter: the raw ACC level (Integer); eventListener: when
 * ACC was reported (Long ns); finder: when ready was first reported (Long ns); codec: the brake
 * sample (LruStore); codecConnection: the speed in km/h (Double).
 */
public final class ClipChannelState {
    public final boolean failed;
    public final Object transmitter;
    public final Object eventListener;
    public final Object finder;
    public final Object codec;
    public final Object codecConnection;

    public ClipChannelState(boolean failed, Integer number, Long first, Long second, LruStore store, Double amount) {
        this.failed = failed;
        this.transmitter = number;
        this.eventListener = first;
        this.finder = second;
        this.codec = store;
        this.codecConnection = amount;
    }
}
