//Stand-in for Bukkit's scheduled task: it runs on the stand-in server's ticks, 20 a second.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	private long due = 0;
	private long period = 0;
	Plugin owner;

	public void runTaskLater(Plugin plugin, long delay) {
		schedule(plugin, delay, 0);
	}

	public void runTaskTimer(Plugin plugin, long delay, long period) {
		schedule(plugin, delay, Math.max(1, period));
	}

	//A delay of 0 runs the task on the next tick
	private void schedule(Plugin plugin, long delay, long period) {
		Server server = Bukkit.getServer();
		this.owner = plugin;
		this.due = server.ticks + Math.max(1, delay);
		this.period = period;
		server.tasks.add(this);
	}

	//Runs the task when it is due at this tick; false once it will not run again
	public boolean runIfDue(long tick) {
		if (tick < due) {
			return true;
		}
		due += period;
		try {
			run();
		} catch (RuntimeException e) {
			e.printStackTrace(Bukkit.getServer().out);
		}
		return period > 0;
	}
}
