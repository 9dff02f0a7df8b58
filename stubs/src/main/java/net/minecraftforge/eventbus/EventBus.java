// Stand-in for Forge's event bus implementation (host stand-in, not the real code).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus implements IEventBus {

    /** type null: a lambda whose parameter type shows only in the cast it makes on entry. */
    private record Listener(Class<?> type, Consumer<Event> target) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        // Forge works out the event type from the lambda when the listener is added, but this stub
        // stores none. Instead, post finds it out each time by calling the listener and catching
        // the cast that fails on entry.
        listeners.add(new Listener(null, (Consumer<Event>) listener));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> c = statics ? (Class<?>) target : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
            }
            m.setAccessible(true);
            Object self = statics ? null : target;
            listeners.add(new Listener(params[0], e -> invoke(m, self, e)));
        }
    }

    /**
     * Listeners run in the order they were added. Forge's listener priorities have no counterpart
     * in this stub.
     */
    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type != null) {
                if (l.type.isInstance(event)) l.target.accept(event);
                continue;
            }
            try {
                l.target.accept(event);
            } catch (ClassCastException e) {
                if (!castOnEntry(e)) throw e;
            }
        }
        return false;
    }

    /** True when the cast failed in the lambda's own entry (not in the listener's body). */
    private static boolean castOnEntry(ClassCastException e) {
        StackTraceElement[] st = e.getStackTrace();
        if (st.length == 0) return false;
        String top = st[0].getClassName();
        return top.equals(EventBus.class.getName()) || top.contains("$$Lambda");
    }

    private static void invoke(Method m, Object self, Event e) {
        try {
            m.invoke(self, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
