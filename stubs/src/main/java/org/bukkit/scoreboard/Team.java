//Stand-in for Bukkit's team: a name, a prefix, two flags and its members.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Its prefix and two flags are only stored and change no name, damage or sight, unlike Bukkit's.
 */
public class Team {
	private final String name;
	private final Set<Player> players = new HashSet<Player>();
	private String prefix = "";
	private boolean friendlyFire = true;
	private boolean seeInvisibles = false;

	public Team(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setAllowFriendlyFire(boolean allow) {
		this.friendlyFire = allow;
	}

	public void setCanSeeFriendlyInvisibles(boolean see) {
		this.seeInvisibles = see;
	}

	public void addPlayer(Player player) {
		players.add(player);
	}

	public boolean hasPlayer(Player player) {
		return players.contains(player);
	}
}
