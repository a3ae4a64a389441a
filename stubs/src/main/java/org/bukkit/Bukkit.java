//Stand-in for Bukkit's static entry point: hands each call on to the one running stand-in server.
package org.bukkit;

import java.io.File;

import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static ScoreboardManager getScoreboardManager() {
		return new ScoreboardManager();
	}

	public static BukkitScheduler getScheduler() {
		return new BukkitScheduler();
	}

	public static boolean unloadWorld(World world, boolean save) {
		return server.unloadWorld(world, save);
	}

	public static File getWorldContainer() {
		return server.getWorldContainer();
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
