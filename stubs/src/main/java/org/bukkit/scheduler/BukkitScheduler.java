//Stand-in for Bukkit's scheduler: cancels a plug-in's tasks on the stand-in server.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	public void cancelTasks(Plugin plugin) {
		Bukkit.getServer().tasks.removeIf(task -> task.owner == plugin);
	}
}
