// Stand-in for Forge's IEventBus (host stand-in, not the real code).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Delivers every posted event of the consumer's parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Same, with the event type given. */
    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** A Class subscribes its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    /** Returns true when the event was cancelled (never here: no event is cancellable). */
    boolean post(Event event);
}
