// Stand-in for net.fabricmc.fabric.api.event.Event: an event that keeps its listeners in order; the host calls them.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Event<T> {
    public abstract void register(T listener);

    /** The listeners in the order they registered (internal: the stand-in host fires them). */
    public abstract List<T> listeners();

    public static <T> Event<T> create() {
        return new Event<>() {
            private final List<T> listeners = new CopyOnWriteArrayList<>();

            @Override
            public void register(T listener) {
                listeners.add(listener);
            }

            @Override
            public List<T> listeners() {
                return listeners;
            }
        };
    }
}
