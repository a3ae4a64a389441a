//Stand-in for Bukkit's colour of leather armour.
package org.bukkit;

public record Color(int red, int green, int blue) {
	public static Color fromRGB(int red, int green, int blue) {
		return new Color(red, green, blue);
	}
}
