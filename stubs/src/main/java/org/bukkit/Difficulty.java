//Stand-in for Bukkit's world difficulties.
package org.bukkit;

public enum Difficulty {
	PEACEFUL, NORMAL
}
