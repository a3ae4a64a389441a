//Stand-in for a player on the stand-in server: what is sent to them is printed as [name] text, colours stripped.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Keeps a player's state in plain fields; unlike Bukkit's Player interface it is a class, and
 * messages are printed to the server's output instead of reaching a client.
 */
public class Player implements HumanEntity, CommandSender {
	private final String name;
	private String displayName;
	private Location location;
	private Location compassTarget;
	private int health = 20;
	private int level = 0;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean pickup = true;
	private boolean flight = false;
	private Scoreboard scoreboard = null;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<PotionEffectType, PotionEffect>(PotionEffectType.class);
	private final Set<Player> hidden = new LinkedHashSet<Player>();

	public Player(String name, Location location) {
		this.name = name;
		this.displayName = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Always succeeds and only stores the location, whereas Bukkit's teleport can return false.
	 */
	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setGameMode(GameMode mode) {
		this.gameMode = mode;
	}

	public void setCanPickupItems(boolean pickup) {
		this.pickup = pickup;
	}

	public void setAllowFlight(boolean flight) {
		this.flight = flight;
	}

	//An effect of a type the player already has is not added
	public boolean addPotionEffect(PotionEffect effect) {
		return effects.putIfAbsent(effect.getType(), effect) == null;
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<PotionEffect>(effects.values());
	}

	//One tick passes: each effect has a tick less to run, and those run out end
	public void tickEffects() {
		effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier()));
		effects.values().removeIf(e -> e.getDuration() <= 0);
	}

	/**
	 * Only records the player for info(); unlike Bukkit, nothing is hidden from anyone.
	 */
	public void hidePlayer(Player player) {
		hidden.add(player);
	}

	public void showPlayer(Player player) {
		hidden.remove(player);
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	public void setCompassTarget(Location target) {
		this.compassTarget = target;
	}

	/**
	 * Spawns nothing and returns nothing, unlike Bukkit, which returns the launched projectile.
	 */
	public void launchProjectile(Class<?> projectile) {
		Bukkit.getServer().out.println(name + " launches a " + projectile.getSimpleName());
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		ItemStack item = inventory.getContents()[inventory.getHeldItemSlot()];
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public void sendRawMessage(String message) {
		sendMessage(message);
	}

	//Prints the player's state for the console's NAME info
	public void info() {
		Team team = scoreboard == null ? null : scoreboard.getPlayerTeam(this);
		List<String> cannotSee = new ArrayList<String>();
		for (Player p : hidden) {
			cannotSee.add(p.getName());
		}
		Bukkit.getServer().out.println(name + " is in " + location + " (" + getWorld().getDifficulty() + "), health " + health + ", level " + level
				+ ", " + gameMode + ", pickup " + pickup + ", flight " + flight + ", name " + ChatColor.stripColor(displayName)
				+ ", team " + (team == null ? "none" : team.getName()) + ", compass " + compassTarget + ", slot " + inventory.getHeldItemSlot());
		Bukkit.getServer().out.println(name + " has " + ItemStack.names(inventory.getContents()) + ", wears " + ItemStack.names(inventory.getArmorContents())
				+ ", effects " + effects.keySet() + ", cannot see " + cannotSee);
	}
}
