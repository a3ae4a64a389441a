//Stand-in for Bukkit's scoreboard: its teams, each name registered once.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Holds only teams, without Bukkit's objectives and scores.
 */
public class Scoreboard {
	private final Map<String, Team> teams = new LinkedHashMap<String, Team>();

	public Team registerNewTeam(String name) {
		if (teams.containsKey(name)) {
			throw new IllegalArgumentException("Team " + name + " already exists on this scoreboard");
		}
		Team team = new Team(name);
		teams.put(name, team);
		return team;
	}

	public Team getPlayerTeam(Player player) {
		for (Team team : teams.values()) {
			if (team.hasPlayer(player)) {
				return team;
			}
		}
		return null;
	}
}
