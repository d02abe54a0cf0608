// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's ticks, which the console advances. */
public class BukkitScheduler {
    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextTick;
        private boolean cancelled;

        private Task(int id, Plugin plugin, Runnable runnable, long delay, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextTick = currentTick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() { return id; }

        @Override
        public void cancel() { cancelled = true; }

        @Override
        public boolean isCancelled() { return cancelled; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period));
    }

    private BukkitTask add(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(nextId++, plugin, runnable, delay, period);
        tasks.add(task);
        return task;
    }

    public long getCurrentTick() { return currentTick; }

    /** Advances one tick and runs every task due on it. */
    public void tick() {
        // Ticks move on only when tick() is called, whereas a real server advances them by itself,
        // about twenty times a second.
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                task.plugin.getLogger().warning("Task #" + task.id + " generated an exception: " + e);
                e.printStackTrace();
            }
            if (task.period > 0) task.nextTick = currentTick + task.period;
            else task.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }

    public void cancelTasks(Plugin plugin) { tasks.forEach(t -> t.cancelled |= t.plugin == plugin); }
}
