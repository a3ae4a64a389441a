//Stand-in for Bukkit's item meta: a shown name and lore lines.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Color;

/**
 * A class, not Bukkit's interface, that also holds leather armour's colour; lore can be set but
 * not read.
 */
public class ItemMeta implements Cloneable {
	private String displayName = null;
	private List<String> lore = null;
	protected Color color = null;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<String>(lore);
	}

	@Override
	public ItemMeta clone() {
		try {
			return (ItemMeta) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemMeta other && Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
				&& Objects.equals(color, other.color);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, color);
	}
}
