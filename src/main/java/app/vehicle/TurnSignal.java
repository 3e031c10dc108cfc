/*
 * Lists the turn-signal states: off, left, right, hazard and unknown.
 */
package app.vehicle;

public enum TurnSignal
{
    OFF,

    LEFT,

    RIGHT,

    HAZARD,

    UNKNOWN,
}
