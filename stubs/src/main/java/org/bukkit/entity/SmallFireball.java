//Stand-in for Bukkit's SmallFireball projectile type: only its name is used, to say what was launched.
package org.bukkit.entity;

public interface SmallFireball {
}
