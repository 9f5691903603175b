// Stand-in for the Minecraft server (not the real server): the scheduler, run tick by tick.
// Tasks due on the same tick run in the order they were scheduled; a delay of 0 runs on the next tick.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInScheduler implements BukkitScheduler {
	private static final class Task {
		final int id;
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long nextRun;

		Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period) {
			this.id = id;
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextRun = nextRun;
			this.period = period;
		}
	}

	private final StandInServer server;
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int lastId;

	StandInScheduler(StandInServer server) {
		this.server = server;
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, -1);
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(++lastId, plugin, task, currentTick + Math.max(1, delay), period));
		return lastId;
	}

	public long getCurrentTick() {
		return currentTick;
	}

	/** Runs the tasks due on the next tick. */
	void tick() {
		currentTick++;
		List<Task> due = new ArrayList<>();
		for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
			Task task = it.next();
			if (task.nextRun <= currentTick) {
				due.add(task);
				if (task.period <= 0)
					it.remove();
				else
					task.nextRun += task.period;
			}
		}
		for (Task task : due) {
			try {
				task.runnable.run();
			} catch (Throwable e) {
				server.error("Task #" + task.id + " for " + task.plugin.getName() + " generated an exception", e);
			}
		}
	}
}
