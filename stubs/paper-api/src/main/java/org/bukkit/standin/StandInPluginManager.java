// Stand-in for Paper's API (plain in-memory host): finds @EventHandler methods and calls them for fired events.
package org.bukkit.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Handlers are kept in one list ordered by priority, LOWEST first and MONITOR last, and by
 * registration within a priority. An event reaches every handler whose parameter type it is an
 * instance of.
 */
public class StandInPluginManager implements PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> eventType,
            EventPriority priority, boolean ignoreCancelled) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                StandInServer.print("[Server] ERROR: " + plugin.getName() + " attempted to register an invalid"
                        + " EventHandler method signature \"" + method + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            add(new Handler(plugin, listener, method, parameters[0], annotation.priority(),
                    annotation.ignoreCancelled()));
        }
    }

    /** Inserts after every handler of the same or an earlier priority. */
    private void add(Handler handler) {
        int index = handlers.size();
        while (index > 0 && handlers.get(index - 1).priority().compareTo(handler.priority()) > 0) {
            index--;
        }
        handlers.add(index, handler);
    }

    /** Forgets every handler of the plugin. */
    public void unregisterAll(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    /** Calls the matching handlers in order; one that throws is printed and the others still run. */
    @Override
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.eventType().isInstance(event)) {
                continue;
            }
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                StandInServer.print("[Server] ERROR: Could not pass event " + event.getClass().getSimpleName()
                        + " to " + handler.plugin().getName() + ": " + cause);
                cause.printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
