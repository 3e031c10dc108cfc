package app.vehicle;

import app.call.Mapper;

/**
 * An autoservice property whose reply ReplyFormatter describes; the formatter words a value
 * that came back with status 0 (ReplyFormatter.gearText, speedText).
 */
public final class CameraBus {
    public final Mapper formatter;

    public CameraBus(Mapper formatter) {
        this.formatter = formatter;
    }
}
