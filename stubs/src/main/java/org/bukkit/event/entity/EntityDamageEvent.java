//Stand-in for Bukkit's event of an entity taking damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Its DamageCause keeps only two of the many causes Bukkit has.
 */
public class EntityDamageEvent extends Event {
	public enum DamageCause {
		ENTITY_ATTACK, FALL
	}

	private final Entity entity;
	private final DamageCause cause;
	private int damage;

	public EntityDamageEvent(Entity entity, DamageCause cause, int damage) {
		this.entity = entity;
		this.cause = cause;
		this.damage = damage;
	}

	public Entity getEntity() {
		return entity;
	}

	public DamageCause getCause() {
		return cause;
	}

	public int getDamage() {
		return damage;
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}
}
