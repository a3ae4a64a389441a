//Stand-in for Bukkit's entity: something that stands in a world.
package org.bukkit.entity;

import org.bukkit.World;

public interface Entity {
	World getWorld();
}
