//Stand-in for Bukkit's meta of leather armour, which also has a colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public LeatherArmorMeta clone() {
		return (LeatherArmorMeta) super.clone();
	}
}
