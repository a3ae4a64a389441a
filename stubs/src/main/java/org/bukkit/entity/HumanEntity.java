//Stand-in for Bukkit's human entity.
package org.bukkit.entity;

import org.bukkit.GameMode;

public interface HumanEntity extends LivingEntity {
	void setGameMode(GameMode mode);
}
