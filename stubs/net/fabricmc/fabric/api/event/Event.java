// Stand-in for the host type net.fabricmc.fabric.api.event.Event: only the members the mod uses.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    public abstract void register(T listener);
}
