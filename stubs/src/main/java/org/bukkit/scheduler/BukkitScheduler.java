// Stand-in for the game server's API: sync tasks that run when the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static class Task {
		final Plugin plugin;
		final Runnable runnable;
		final long due;

		Task(Plugin plugin, Runnable runnable, long due) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.due = due;
		}
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;
	private int nextId = 1;

	/** The task runs on the tick that comes delay ticks from now, at the earliest the next one. */
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay)));
		// The id is not stored with the task; Bukkit can cancel a task by its id.
		return nextId++;
	}

	public void cancelTasks(Plugin plugin) {
		for (Iterator<Task> it = tasks.iterator(); it.hasNext();)
			if (it.next().plugin == plugin)
				it.remove();
	}

	/** Advances one tick and runs the tasks due, in the order they were scheduled. */
	public void tick() {
		currentTick++;
		List<Task> due = new ArrayList<Task>();
		for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
			Task task = it.next();
			if (task.due <= currentTick) {
				due.add(task);
				it.remove();
			}
		}
		for (Task task : due)
			task.runnable.run();
	}

	/** Ticks until no task is left. */
	public void runPending() {
		for (int i = 0; i < 100000 && !tasks.isEmpty(); i++)
			tick();
	}
}
