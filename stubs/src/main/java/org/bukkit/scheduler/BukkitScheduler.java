package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server API: runs plug-in tasks on the server's ticks, which the host advances.
 */
public class BukkitScheduler {
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long currentTick;

    /**
     * Runs the task once, on the next tick.
     */
    public void runTask(JavaPlugin plugin, Runnable task) {
        schedule(plugin, task, 1L, 0L);
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1L, period));
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.values().removeIf(task -> task.plugin == plugin);
    }

    /**
     * Advances one tick and runs, in the order they were scheduled, the tasks that are due. A task
     * scheduled meanwhile runs on a later tick; one cancelled meanwhile does not run.
     */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks.values())) {
            if (task.due > currentTick || tasks.get(task.id) != task) {
                continue;
            }
            if (task.period > 0L) {
                task.due += task.period;
            } else {
                tasks.remove(task.id);
            }
            task.runnable.run();
        }
    }

    private int schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(nextId++, plugin, runnable, period);
        task.due = currentTick + Math.max(1L, delay);
        tasks.put(task.id, task);
        return task.id;
    }

    private static final class Task {
        private final int id;
        private final JavaPlugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(int id, JavaPlugin plugin, Runnable runnable, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
        }
    }
}
