//Stand-in for a Bukkit world: a name, a folder and a difficulty; its players are those standing in it.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class World {
	private final String name;
	private final File folder;
	private Difficulty difficulty = Difficulty.NORMAL;

	public World(String name, File folder) {
		this.name = name;
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<Player>();
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (p.getWorld() == this) {
				players.add(p);
			}
		}
		return players;
	}

	public File getWorldFolder() {
		return folder;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}
}
