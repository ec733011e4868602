/*
 * Tracks enabled plug-ins and a priority-sorted handler list, which disabling a plug-in prunes.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server API: enables and disables plug-ins and hands events to their listeners.
 */
public class PluginManager {
    private final Set<JavaPlugin> enabled = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * The plug-in counts as enabled before onEnable runs, so onEnable may disable it again.
     */
    public void enablePlugin(JavaPlugin plugin) {
        if (enabled.add(plugin)) {
            plugin.onEnable();
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
            Bukkit.getScheduler().cancelTasks(plugin);
            handlers.removeIf(handler -> handler.plugin == plugin);
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                // The ignoreCancelled flag is dropped here, unlike Bukkit.
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /**
     * Calls, by priority, every handler whose parameter takes this event.
     */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException e) {
                    // Unlike Bukkit, which logs a failing handler and goes on, this stub throws
                    // and stops the dispatch.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method, e);
                }
            }
        }
    }

    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
    }
}
