//Stand-in for Bukkit's WitherSkull projectile type: only its name is used, to say what was launched.
package org.bukkit.entity;

public interface WitherSkull {
}
