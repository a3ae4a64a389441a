//Stand-in for Bukkit's item stack: a material, an amount and a meta, equal when all three are.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ItemStack {
	private final Material type;
	private final int amount;
	private ItemMeta meta = null;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemMeta getItemMeta() {
		if (meta != null) {
			return meta.clone();
		}
		return type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack other && type == other.type && amount == other.amount && getItemMeta().equals(other.getItemMeta());
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, getItemMeta());
	}

	//The stack's shown name, or its material's, and the amount when more than one
	@Override
	public String toString() {
		String name = meta == null || meta.getDisplayName() == null ? type.name() : ChatColor.stripColor(meta.getDisplayName());
		return amount > 1 ? name + " x" + amount : name;
	}

	public static List<String> names(ItemStack[] items) {
		List<String> names = new ArrayList<String>();
		for (ItemStack item : items) {
			if (item != null) {
				names.add(item.toString());
			}
		}
		return names;
	}
}
