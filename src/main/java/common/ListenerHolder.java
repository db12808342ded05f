package common;

/**
 * Holds the object a player's callbacks are passed on to. Clearing listener cuts the player off
 * from its view.
 */
public final class ListenerHolder {
    public Object listener;
}
