/*
 * Runs a team game on a server world: players become King Arthur, Merlin, Mordred, knights or
 * sorcerers, get equipped, are tracked as they die, and are restored when the game ends. A start
 * goes through a fixed chain where each method calls the next: movePlayersToCamelot, giveRoles,
 * movePlayersToSpawns, tellInfo, giveGear. giveGear then starts repeating tasks that regenerate
 * magic points, which are stored as experience levels. Deaths go through makeSoul into
 * handlePlayerLoss, which updates the dead flags and lists and calls endGame when one side is
 * wiped out. All methods share the plugin's public fields as game state, and endGame resets them
 * after a delay, along with the scoreboard teams and the game world folder.
 */
package plugin.Merlin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Plugin entry point that also holds the whole game state; it registers itself as an event
 * listener in onEnable.
 */
public final class Merlin extends JavaPlugin implements Listener {
	/**
	 * One command executor instance handles every command registered in onEnable, and it receives
	 * this plugin.
	 */
	public MerlinCommands CommandExecutor = new MerlinCommands(this);
	public FileConfiguration config = null;
	public String prefix = ChatColor.DARK_GREEN + "[" + ChatColor.BLUE + "Merlin" + ChatColor.DARK_GREEN + "] " + ChatColor.RESET;											// Defines the prefix for output
	/**
	 * Every per-game loop reads its players from this world, and endGame unloads it and deletes
	 * its folder.
	 */
	public World w = null;																	// The world to play in
	/**
	 * Role holders set by giveRoles; endGame does not clear them, and the next giveRoles replaces
	 * them.
	 */
	public Player king = null;
	public Player merlin = null;
	public Player mordred = null;
	/**
	 * When non-null, giveRoles uses this player for the role instead of a random pick; endGame
	 * sets all three back to null.
	 */
	public Player chosenking = null;
	public Player chosenmerlin = null;
	public Player chosenmordred = null;
	/**
	 * Death flags set by handlePlayerLoss and read by the regeneration timers and the win checks;
	 * endGame clears them.
	 */
	public boolean kingdead = false;
	public boolean merlindead = false;
	public boolean mordreddead = false;
	public boolean soulfrenzy = false;
	public boolean announcedStart = false;
	/**
	 * Keeps handlePlayerLoss from giving Merlin a second Excalibur on later deaths.
	 */
	public boolean gaveExcalibur = false;
	public List<Player> joined = new ArrayList<Player>();									// The players currently in the queue to play
	public List<Player> knights = new ArrayList<Player>();									// The knights
	public List<Player> sorcerers = new ArrayList<Player>();								// The sorcerers
	public List<Player> souls = new ArrayList<Player>();									// The dead souls
	/**
	 * Players from knights and sorcerers who have died; a side counts as wiped out when its dead
	 * list is as long as its role list.
	 */
	public List<Player> deadknights = new ArrayList<Player>();
	public List<Player> deadsorcerers = new ArrayList<Player>();
	/**
	 * Shared list that getExcalibur, getFireball, getFrenzy and getWitherskull replace with a new
	 * list on each call.
	 */
	public List<String> lore = new ArrayList<String>();										// For custom item meta
	/**
	 * Keyed by player name; clearStats fills these maps, returnStats removes its entries and
	 * endGame replaces the maps.
	 */
	public HashMap<String, ItemStack[]> playerinvs= new HashMap<String, ItemStack[]>();		// Stores the inventories of players
	public HashMap<String, ItemStack[]> playerarmor= new HashMap<String, ItemStack[]>();	// Stores the armor of players
	public HashMap<String, Location> playerlocations = new HashMap<String, Location>();		// Stores the locations of players
	public boolean playing = false;															// Is a game currently running?
	/**
	 * Makes handlePlayerLoss announce the deaths of both the king and Merlin only once per game.
	 */
	public boolean announced = false;
	public int damage = 0;
	/**
	 * Teleport target for the king, Merlin, the knights and every joined player; Mordred's compass
	 * also points here.
	 */
	public Location camelot = null;
	/**
	 * Teleport target for Mordred and the sorcerers.
	 */
	public Location sorcerercamp = null;
	/**
	 * Per-game scoreboard holding the five role teams; giveGear puts every world player on it and
	 * endGame replaces it with a fresh one.
	 */
	public Scoreboard scoreboard = null;
	
	public Team kingTeam = null;
	public Team merlinTeam = null;
	public Team mordredTeam = null;
	public Team knightTeam = null;
	public Team sorcererTeam = null;
	
	/**
	 * Same object as this; endGame passes it to cancel every task this plugin scheduled.
	 */
	public Plugin plugin = this;
	/**
	 * Wires up the commands and listeners, writes default settings into the config file, and
	 * builds the five teams, each with its own name colour, friendly fire off and no view of
	 * invisible teammates.
	 */
	public void onEnable(){
		getServer().getPluginManager().registerEvents(new MerlinEvents(this), this);											// Registers the events
		getCommand("merlinjoin").setExecutor(this.CommandExecutor);
		getCommand("merlinleave").setExecutor(this.CommandExecutor);
		getCommand("merlinforcejoin").setExecutor(this.CommandExecutor);
		getCommand("choosearthur").setExecutor(this.CommandExecutor);
		getCommand("choosemerlin").setExecutor(this.CommandExecutor);
		getCommand("choosemordred").setExecutor(this.CommandExecutor);
		getCommand("merlinbugfix").setExecutor(this.CommandExecutor);
		getCommand("merlinrunning").setExecutor(this.CommandExecutor);
		// The plugin itself is a listener too, so events reach both this object and the
		// MerlinEvents instance.
		getServer().getPluginManager().registerEvents(this, this);
		config = this.getConfig();
		// addDefault only supplies values for keys the file lacks; copyDefaults(true) and
		// saveConfig then write those keys into the saved file, while keys already set stay as
		// they are.
		config.addDefault("Plugin.SecondsToStart", 30);
		config.addDefault("Plugin.CustomMapSaveName", "Camelot");
		config.addDefault("Worlds.GeneratedGameWorldName", "MerlinGame");
		config.addDefault("SpawnCoordinates.CamelotX", 185);
		config.addDefault("SpawnCoordinates.CamelotY", 69);
		config.addDefault("SpawnCoordinates.CamelotZ", 80);
		config.addDefault("SpawnCoordinates.SorcererCampX", 60);
		config.addDefault("SpawnCoordinates.SorcererCampY", 90);
		config.addDefault("SpawnCoordinates.SorcererCampZ", 297);
		config.addDefault("MagicPoints.Merlin.Max", 40);
		config.addDefault("MagicPoints.Merlin.SecondsTillGivePoints", 1);
		config.addDefault("MagicPoints.Merlin.PointsPerGive", 1);
		config.addDefault("MagicPoints.Merlin.NormalCastCost", 1);
		config.addDefault("MagicPoints.Merlin.FrenzyCastCost", 20);
		config.addDefault("MagicPoints.Mordred.Max", 40);
		config.addDefault("MagicPoints.Mordred.SecondsTillGivePoints", 2);
		config.addDefault("MagicPoints.Mordred.PointsPerGive", 1);
		config.addDefault("MagicPoints.Mordred.NormalCastCost", 1);
		config.addDefault("MagicPoints.Sorcerers.Max", 30);
		config.addDefault("MagicPoints.Sorcerers.SecondsTillGivePoints", 2);
		config.addDefault("MagicPoints.Sorcerers.PointsPerGive", 1);
		config.addDefault("MagicPoints.Sorcerers.NormalCastCost", 1);
		config.options().copyDefaults(true);
		saveConfig();
		// saveDefaultConfig does not overwrite a config file that already exists, so after
		// saveConfig above it leaves the values unchanged.
		this.saveDefaultConfig();
		
		// The teams live on a new scoreboard rather than the server's main one, so only players
		// given this scoreboard in giveGear see the name colours.
		scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
		kingTeam = scoreboard.registerNewTeam("King");
		merlinTeam = scoreboard.registerNewTeam("Merlin");
		mordredTeam = scoreboard.registerNewTeam("Mordred");
		knightTeam = scoreboard.registerNewTeam("Knights");
		sorcererTeam = scoreboard.registerNewTeam("Sorcerers");
		kingTeam.setPrefix("" + ChatColor.GREEN);
		kingTeam.setCanSeeFriendlyInvisibles(false);
		kingTeam.setAllowFriendlyFire(false);
		merlinTeam.setPrefix("" + ChatColor.BLUE);
		merlinTeam.setCanSeeFriendlyInvisibles(false);
		merlinTeam.setAllowFriendlyFire(false);
		mordredTeam.setPrefix("" + ChatColor.DARK_RED);
		mordredTeam.setCanSeeFriendlyInvisibles(false);
		mordredTeam.setAllowFriendlyFire(false);
		knightTeam.setPrefix("" + ChatColor.AQUA);
		knightTeam.setCanSeeFriendlyInvisibles(false);
		knightTeam.setAllowFriendlyFire(false);
		sorcererTeam.setPrefix("" + ChatColor.DARK_PURPLE);
		sorcererTeam.setCanSeeFriendlyInvisibles(false);
		sorcererTeam.setAllowFriendlyFire(false);
		// An IOException from Metrics is caught and ignored, and enabling still completes.
		try{
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch(IOException e){
		}
	} 
	
	/**
	 * Copies recursively: directories are created in the target as needed and every file is copied
	 * byte for byte; a plain file given as source is copied straight to the target path.
	 */
	public void copyDirectory(File sourceLocation , File targetLocation) throws IOException {																						// Method to copy a directory recursively
		if (sourceLocation.isDirectory()) {
			// mkdirs also creates missing parent folders, so the target may sit several levels
			// below existing ones.
			if (!targetLocation.exists()){
				targetLocation.mkdirs();
			}
			String[] children = sourceLocation.list();
			for (int i=0; i<children.length; i++){
				copyDirectory(new File(sourceLocation, children[i]),new File(targetLocation, children[i]));
			}
		} else{			
			// Both streams are closed when the copy ends, also when opening or copying fails.
			try (InputStream in = new FileInputStream(sourceLocation);
					OutputStream out = new FileOutputStream(targetLocation)) {
				
				// Copy the bits from input stream to output stream
				byte[] buf = new byte[1024];
				// read returns -1 at the end of the stream, which ends the loop; only the first
				// len bytes of the buffer are written, so a last block of 300 bytes writes 300 and
				// not 1024.
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
	}
	
	/**
	 * Deletes a file or a whole directory tree, each directory's contents before the directory.
	 */
	public void deleteDirectory(File location){
		if (location.isDirectory()){
			for (File child : location.listFiles()){
				deleteDirectory(child);
			}
		}
		// File.delete fails on a directory that still has entries, which is why the recursive
		// calls above run first.
		location.delete();
	}
	
	public int randomNumber(int min, int max){																																										// Calculates a random number from min to max
		// Math.random gives a value in [0, 1); scaling by the count of values and truncating gives
		// min to max inclusive. For min 0 and max 4: 0.99 * 5 = 4.95 truncates to 4, and 0.1 * 5 =
		// 0.5 truncates to 0.
		return min + (int)(Math.random() * ((max - min) + 1));
	}

	/**
	 * Saves the player's items, armor and location under their name, then empties the inventory
	 * and sets adventure mode, no item pickup and level 0. A second call before returnStats stores
	 * the already emptied inventory over the first save.
	 */
	public void clearStats(Player p){
		playerinvs.put(p.getName(), p.getInventory().getContents());
		playerarmor.put(p.getName(), p.getInventory().getArmorContents());
		playerlocations.put(p.getName(), p.getLocation());
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		p.setGameMode(GameMode.ADVENTURE);
		p.setCanPickupItems(false);
		p.setLevel(0);
	}
	
	/**
	 * Undoes clearStats: resets the display name and scoreboard, teleports the player back and
	 * puts the saved items and armor back. It expects clearStats to have stored entries for this
	 * player; the armor entry stays in its map until endGame replaces the map.
	 */
	public void returnStats(Player p){
		p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 0, 1));
		p.setDisplayName(p.getName());
		p.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
		p.teleport(playerlocations.get(p.getName()));
		// Clears what the game gave before the saved contents go back in.
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		p.getInventory().setContents(playerinvs.get(p.getName()));
		p.getInventory().setArmorContents(playerarmor.get(p.getName()));
		playerinvs.remove(p.getName());
		p.setGameMode(GameMode.SURVIVAL);
		p.setCanPickupItems(true);
		playerlocations.remove(p.getName());	
	}
	
	/**
	 * Each item getter builds a new one-item stack with a coloured display name and italic lore;
	 * this one also replaces the shared lore field.
	 */
	public ItemStack getExcalibur(){
		ItemStack excalibur = new ItemStack(Material.DIAMOND_SWORD, 1);
		ItemMeta exmeta = excalibur.getItemMeta();
		lore = new ArrayList<String>();
		exmeta.setDisplayName(ChatColor.GOLD + "Excalibur");
		lore.add("" + ChatColor.DARK_GRAY + ChatColor.ITALIC + "Forged in a dragon's breath.");
		exmeta.setLore(lore);
		excalibur.setItemMeta(exmeta);		
		return excalibur;
	}
	
	public ItemStack getCrossbow(){
		ItemStack crossbow = new ItemStack(Material.BOW, 1);
		ItemMeta crossmeta = crossbow.getItemMeta();
		// Uses its own local list, so the shared lore field keeps its value.
		ArrayList<String> lore = new ArrayList<String>();
		crossmeta.setDisplayName(ChatColor.GRAY + "Crossbow");
		lore.add("" + ChatColor.DARK_GRAY + ChatColor.ITALIC + "Pewm pewm.");
		crossmeta.setLore(lore);
		crossbow.setItemMeta(crossmeta);
		return crossbow;
	}
	
	public ItemStack getFireball(){
		ItemStack fireball = new ItemStack(Material.BLAZE_ROD, 1);
		ItemMeta firemeta = fireball.getItemMeta();
		lore = new ArrayList<String>();
		firemeta.setDisplayName(ChatColor.GOLD + "Fireball");
		lore.add("" + ChatColor.DARK_GRAY + ChatColor.ITALIC + "Shoot Fireballs with this.");
		firemeta.setLore(lore);
		fireball.setItemMeta(firemeta);
		return fireball;
	}
	
	/**
	 * Within this class, only giveGear hands this item out, and only to Merlin.
	 */
	public ItemStack getFrenzy(){
		ItemStack frenzy = new ItemStack(Material.NETHER_STAR, 1);
		ItemMeta frenzymeta = frenzy.getItemMeta();
		lore = new ArrayList<String>();
		frenzymeta.setDisplayName(ChatColor.BLUE + "Soul Frenzy");
		lore.add("" + ChatColor.GOLD + ChatColor.ITALIC + "Summons the souls of the dead.");
		lore.add("" + ChatColor.GOLD + ChatColor.ITALIC + "(One time use)");
		frenzymeta.setLore(lore);
		frenzy.setItemMeta(frenzymeta);
		return frenzy;
	}
	
	public ItemStack getWitherskull(){
		ItemStack wither = new ItemStack(Material.FLINT, 1);
		ItemMeta withmeta = wither.getItemMeta();
		lore = new ArrayList<String>();
		withmeta.setDisplayName(ChatColor.BLACK + "Wither Skull");
		lore.add("" + ChatColor.DARK_PURPLE + ChatColor.ITALIC + "Shoot Wither Skulls with this.");
		withmeta.setLore(lore);
		wither.setItemMeta(withmeta);
		return wither;
	}
	
	/**
	 * Turns a dead player into a flying, invisible spectator that only other souls can see,
	 * dresses them in white armor, and then records the death through handlePlayerLoss.
	 */
	public void makeSoul(Player p){
		PlayerInventory inv = p.getInventory();
		inv.clear();
		p.setHealth(20);
		p.setAllowFlight(true);
		souls.add(p);
		// Hiding the player from every world player first and then re-showing pairs of souls
		// leaves each soul visible to the other souls only; the p != p2 check skips the new soul,
		// which was just added to the list.
		for(Player p2 : w.getPlayers()){
			p2.hidePlayer(p);
		}
		for(Player p2 : souls){
			if (p != p2){
				p.showPlayer(p2);
				p2.showPlayer(p);
			}
		}
		// Integer.MAX_VALUE ticks keeps the effect for the rest of the game; endGame removes it.
		p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1));
		ItemStack soulhat = new ItemStack(Material.LEATHER_HELMET, 1);
		ItemStack soulchestplate = new ItemStack(Material.LEATHER_CHESTPLATE, 1);
		ItemStack soulleggings = new ItemStack(Material.LEATHER_LEGGINGS, 1);
		ItemStack soulshoes = new ItemStack(Material.LEATHER_BOOTS, 1);
		// One meta object serves all four pieces, so they share the name, lore and white colour.
		LeatherArmorMeta soulmeta = (LeatherArmorMeta) soulhat.getItemMeta();
		ArrayList<String> lore = new ArrayList<String>();
		soulmeta.setDisplayName(ChatColor.GRAY + "Soul Garmet");
		lore.add("" + ChatColor.DARK_GRAY + ChatColor.ITALIC + "Very comfy...");
		soulmeta.setLore(lore);
		soulmeta.setColor(Color.fromRGB(255, 255, 255));
		soulhat.setItemMeta(soulmeta);
		soulchestplate.setItemMeta(soulmeta);
		soulleggings.setItemMeta(soulmeta);
		soulshoes.setItemMeta(soulmeta);
		inv.setHelmet(soulhat);
		inv.setChestplate(soulchestplate);
		inv.setLeggings(soulleggings);
		inv.setBoots(soulshoes);		
		p.sendRawMessage(ChatColor.GRAY + "You've died! You are now a soul.");
		p.sendRawMessage(ChatColor.GRAY + "As a soul, you can fly around and watch the battle, or talk to other souls.");
		p.sendRawMessage(ChatColor.GRAY + "You can click a living player to alert them to your presence.");
		// May call endGame if this death wipes out a side.
		handlePlayerLoss(p);
	}

	/**
	 * Starts the setup chain; note that giveRoles draws from every player in the world, not only
	 * from the joined list.
	 */
	public void movePlayersToCamelot(){
		for (Player p : joined){
			p.teleport(camelot);
		}
		giveRoles();
	}
	
	/**
	 * Each named role takes either the chosen player or a random pick from the players still in
	 * the list. Example: with 8 players in the world, 5 remain after the three roles; knights get
	 * indices 0 and 1 (5 / 2 = 2) and sorcerers get indices 2 to 4, so an odd remainder gives the
	 * sorcerers the extra player.
	 */
	public void giveRoles(){
		List<Player> players = w.getPlayers();
		
		// Each draw needs a non-empty list, so without chosen players at least three players must
		// be in the world.
		int index = randomNumber(0, players.size() - 1);
		if (chosenking == null){
			king = players.get(index); }
		else {
			king = chosenking; }
		// Removing the picked player keeps them out of the later draws and out of the knight and
		// sorcerer split.
		players.remove(king);
		kingTeam.addPlayer(king);
		
		index = randomNumber(0, players.size() - 1);
		if (chosenmerlin == null){
			merlin = players.get(index); }
		else {
			merlin = chosenmerlin; }
		players.remove(merlin);
		merlinTeam.addPlayer(merlin);
		
		index = randomNumber(0, players.size() - 1);
		if (chosenmordred == null){
			mordred = players.get(index); }
		else {
			mordred = chosenmordred; }
		players.remove(mordred);
		mordredTeam.addPlayer(mordred);

		// subList returns views backed by the remaining list; with exactly three players in the
		// world, both knights and sorcerers are empty.
		knights = players.subList(0, players.size() / 2);
		sorcerers = players.subList(players.size() / 2, players.size());

		for (Player p : knights){
			knightTeam.addPlayer(p);}
		for (Player p : sorcerers){
			sorcererTeam.addPlayer(p);}
		
		king.setDisplayName(ChatColor.GREEN + "King Arthur" + ChatColor.RESET);
		merlin.setDisplayName(ChatColor.BLUE + "Merlin" + ChatColor.RESET);
		mordred.setDisplayName(ChatColor.DARK_RED + "Mordred" + ChatColor.RESET);
		for (Player p : knights){
			p.setDisplayName(ChatColor.AQUA + "Sir " + p.getName() + ChatColor.RESET); }
		for (Player p : sorcerers){
			p.setDisplayName(ChatColor.DARK_PURPLE + "Sorcerer " + p.getName() + ChatColor.RESET);}
		movePlayersToSpawns();
	}
	
	/**
	 * Sends the Camelot side to camelot and Mordred's side to sorcerercamp, then continues with
	 * tellInfo.
	 */
	public void movePlayersToSpawns(){
		king.teleport(camelot);
		merlin.teleport(camelot);
		mordred.teleport(sorcerercamp);
		
		for (Player p : knights){
			p.teleport(camelot); }
		for (Player p : sorcerers){
			p.teleport(sorcerercamp); }
		
		tellInfo();
	}
	
	/**
	 * Sends each role its goal in chat, building in the display names set by giveRoles, so it must
	 * run after them; it ends by calling giveGear.
	 */
	public void tellInfo(){
		king.sendRawMessage(ChatColor.YELLOW + "You are " + ChatColor.GREEN + ChatColor.BOLD + ChatColor.UNDERLINE + "King Arthur" + ChatColor.YELLOW + ", leader of the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.YELLOW + "!");
		king.sendRawMessage(ChatColor.YELLOW + "You must slay " + mordred.getDisplayName() + ChatColor.YELLOW + " with your sword, " + ChatColor.GOLD + "Excalibur" + ChatColor.YELLOW + ".");

		merlin.sendRawMessage(ChatColor.YELLOW + "You are " + ChatColor.BLUE + ChatColor.BOLD + ChatColor.UNDERLINE + "Merlin the Sorcerer" + ChatColor.YELLOW + ".");
		merlin.sendRawMessage(ChatColor.YELLOW + "You must protect " + king.getDisplayName() + ChatColor.YELLOW + " so that he can defeat " + mordred.getDisplayName() + ChatColor.YELLOW + ".");
		merlin.sendRawMessage(ChatColor.YELLOW + "If " + king.getDisplayName() + ChatColor.YELLOW + " dies, you must use his sword, " + ChatColor.GOLD + "Excalibur" + ChatColor.YELLOW + ", to slay " + mordred.getDisplayName() + ChatColor.YELLOW + " yourself.");
		
		mordred.sendRawMessage(ChatColor.RED + "You are " + ChatColor.DARK_RED + ChatColor.BOLD + ChatColor.UNDERLINE + "Mordred" + ChatColor.RED + ", the leader of a magical war against " + king.getDisplayName() + ChatColor.RED + ".");
		mordred.sendRawMessage(ChatColor.RED + "You and your " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.RED + " must slay " + king.getDisplayName() + ChatColor.RED + " and his " + ChatColor.AQUA + "Knights" + ChatColor.RED + ".");
		mordred.sendRawMessage(ChatColor.RED + "Only " + king.getDisplayName() + ChatColor.RED + " and " + merlin.getDisplayName() + ChatColor.RED + " have the ability to slay you in combat.");

		for (Player p : knights){
			p.sendRawMessage(ChatColor.YELLOW + "You are " + p.getDisplayName() + ChatColor.YELLOW + ", one of the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.YELLOW + ", led by " + king.getDisplayName() + ChatColor.YELLOW + ".");
			p.sendRawMessage(ChatColor.YELLOW + "Your job is to charge into battle with your " + ChatColor.GREEN + "King" + ChatColor.YELLOW + " and defeat " + ChatColor.DARK_RED + mordred.getDisplayName() + ChatColor.DARK_RED + "'s " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.YELLOW + ".");
		}
		for (Player p : sorcerers){
			p.sendRawMessage(ChatColor.RED + "You are " + p.getDisplayName() + ChatColor.RED + ", one of " + mordred.getDisplayName() + ChatColor.DARK_RED + "'s" + ChatColor.DARK_PURPLE + " evil sorcerers" + ChatColor.RED + ".");
			p.sendRawMessage(ChatColor.RED + "You must slay " + king.getDisplayName() + ChatColor.RED + " and the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.RED + ".");
		}
		giveGear();
	}
	
	/**
	 * Empties every world player's items, gives each role its weapons and armor, puts everyone on
	 * the game scoreboard, and starts three repeating tasks for magic points.
	 */
	public void giveGear(){
		for (Player p : w.getPlayers()){
			p.getInventory().clear();
			p.getInventory().setArmorContents(null);
		}
		
		PlayerInventory inv = king.getInventory();
		inv.addItem(getCrossbow());
		inv.addItem(getExcalibur());
		// Four stacks of 64 give 256 arrows.
		for (int i = 0; i < 4; i++){
			inv.addItem(new ItemStack(Material.ARROW, 64));
		}
		inv.setHelmet(new ItemStack(Material.DIAMOND_HELMET, 1));
		inv.setChestplate(new ItemStack(Material.CHAINMAIL_CHESTPLATE, 1));
		inv.setLeggings(new ItemStack(Material.CHAINMAIL_LEGGINGS, 1));
		inv.setBoots(new ItemStack(Material.CHAINMAIL_BOOTS, 1));
		
		inv = merlin.getInventory();
		inv.addItem(new ItemStack(Material.STONE_SWORD, 1));
		inv.addItem(getFireball());
		inv.addItem(getFrenzy());
		ItemStack merlinhat = new ItemStack(Material.LEATHER_HELMET, 1);
		ItemStack merlinchestplate = new ItemStack(Material.IRON_CHESTPLATE, 1);
		ItemStack merlinleggings = new ItemStack(Material.LEATHER_LEGGINGS, 1);
		ItemStack merlinshoes = new ItemStack(Material.IRON_BOOTS, 1);
		// The meta comes from the leather hat so it can carry a colour; the colour is set after
		// the iron chestplate and boots got the meta and before the leather hat and leggings did.
		LeatherArmorMeta merlinmeta = (LeatherArmorMeta) merlinhat.getItemMeta();
		ArrayList<String> lore = new ArrayList<String>();
		merlinmeta.setDisplayName(ChatColor.BLUE + "Merlin's Clothes");
		lore.add("" + ChatColor.GOLD + ChatColor.ITALIC + "And you were expecting a robe...");
		merlinmeta.setLore(lore);
		merlinchestplate.setItemMeta(merlinmeta);	
		merlinshoes.setItemMeta(merlinmeta);
		merlinmeta.setColor(Color.fromRGB(80, 80, 255));
		merlinhat.setItemMeta(merlinmeta);
		merlinleggings.setItemMeta(merlinmeta);
		inv.setHelmet(merlinhat);
		inv.setChestplate(merlinchestplate);
		inv.setLeggings(merlinleggings);
		inv.setBoots(merlinshoes);
		
		inv = mordred.getInventory();
		ItemStack msword = new ItemStack(Material.IRON_SWORD, 1);
		ItemMeta mswordmeta = msword.getItemMeta();
		lore = new ArrayList<String>();
		mswordmeta.setDisplayName(ChatColor.DARK_RED + "Clarent");
		lore.add("" + ChatColor.DARK_PURPLE + ChatColor.ITALIC + "Arthur shall meet his fate by this blade...");
		mswordmeta.setLore(lore);
		msword.setItemMeta(mswordmeta);
		inv.addItem(msword);
		inv.addItem(getFireball());
		inv.addItem(getWitherskull());
		inv.addItem(new ItemStack(Material.COMPASS, 1));
		// Makes Mordred's compass point at Camelot.
		mordred.setCompassTarget(camelot);
		
		ItemStack sorcererhat = new ItemStack(Material.IRON_HELMET, 1);
		ItemStack sorcererchestplate = new ItemStack(Material.LEATHER_CHESTPLATE, 1);
		ItemStack sorcererleggings = new ItemStack(Material.LEATHER_LEGGINGS, 1);
		ItemStack sorcerershoes = new ItemStack(Material.IRON_BOOTS, 1);
		// Built once here for Mordred and the sorcerer loop below; the hat and boots get the meta
		// before the purple colour is set, and the chestplate and leggings get it after.
		LeatherArmorMeta sorcerermeta = (LeatherArmorMeta) sorcererchestplate.getItemMeta();
		lore = new ArrayList<String>();
		sorcerermeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Sorcerer's Garb");
		lore.add("" + ChatColor.DARK_PURPLE + ChatColor.ITALIC + "Fit for an evil sorcerer.");
		sorcerermeta.setLore(lore);
		sorcererhat.setItemMeta(sorcerermeta);
		sorcerershoes.setItemMeta(sorcerermeta);
		sorcerermeta.setColor(Color.fromRGB(64, 0, 128));
		sorcererchestplate.setItemMeta(sorcerermeta);
		sorcererleggings.setItemMeta(sorcerermeta);
		
		inv.setHelmet(sorcererhat);
		// Mordred wears a chainmail chestplate in place of the garb chestplate; his other three
		// pieces match the sorcerers'.
		inv.setChestplate(new ItemStack(Material.CHAINMAIL_CHESTPLATE));
		inv.setLeggings(sorcererleggings);
		inv.setBoots(sorcerershoes);
		
		for (Player p : knights){
			inv = p.getInventory();
			inv.addItem(getCrossbow());
			ItemStack sword = new ItemStack(Material.IRON_SWORD, 1);
			ItemMeta swordmeta = sword.getItemMeta();
			lore = new ArrayList<String>();
			swordmeta.setDisplayName(ChatColor.GRAY + "Sword");
			lore.add("" + ChatColor.DARK_GRAY + ChatColor.ITALIC + "Standard issue.");
			swordmeta.setLore(lore);
			sword.setItemMeta(swordmeta);
			inv.addItem(sword);
			for (int i = 0; i < 4; i++){
				inv.addItem(new ItemStack(Material.ARROW, 64));
			}
			inv.setHelmet(new ItemStack(Material.CHAINMAIL_HELMET, 1));
			inv.setChestplate(new ItemStack(Material.CHAINMAIL_CHESTPLATE, 1));
			inv.setLeggings(new ItemStack(Material.CHAINMAIL_LEGGINGS, 1));
			inv.setBoots(new ItemStack(Material.CHAINMAIL_BOOTS, 1));
		}
		
		for (Player p : sorcerers){
			inv = p.getInventory();
			inv.addItem(new ItemStack(Material.STONE_SWORD, 1));
			inv.addItem(getFireball());
			inv.setHelmet(sorcererhat);
			inv.setChestplate(sorcererchestplate);
			inv.setLeggings(sorcererleggings);
			inv.setBoots(sorcerershoes);
		}
		
		for (Player p : w.getPlayers()){
			p.setScoreboard(scoreboard);
		}
		
		// Periodically regenerates magic points (levels) while a game is running
		new BukkitRunnable(){
			@Override
			public void run(){
				// While playing is false a run does nothing; the task itself stops only when
				// endGame cancels this plugin's tasks.
				if (playing){
					if (!merlindead){
						// The cap is checked before adding, so with PointsPerGive 1 and Max 40 the
						// level stops at 40, while a larger step can end above Max, for example 39
						// + 5 = 44.
						if (merlin.getLevel() < config.getInt("MagicPoints.Merlin.Max")){
							merlin.setLevel(merlin.getLevel() + config.getInt("MagicPoints.Merlin.PointsPerGive"));
						}
					}
				}
			}
		}.runTaskTimer(this, 0, config.getInt("MagicPoints.Merlin.SecondsTillGivePoints") * 20);
		
		// Same as Merlin's task but with Mordred's settings; the period is SecondsTillGivePoints *
		// 20 ticks at 20 ticks a second, so the default of 2 gives a point every 40 ticks, and
		// with delay 0 the first run comes at once.
		new BukkitRunnable(){
			@Override
			public void run(){
				if (playing){
					if (!mordreddead){
						if (mordred.getLevel() < config.getInt("MagicPoints.Mordred.Max")){
							mordred.setLevel(mordred.getLevel() + config.getInt("MagicPoints.Mordred.PointsPerGive"));
						}
					}
				}
			}
		}.runTaskTimer(this, 0, config.getInt("MagicPoints.Mordred.SecondsTillGivePoints") * 20);
		
		new BukkitRunnable(){
			@Override
			public void run(){
				if (playing){
					// Every sorcerer in the list is checked against the same Sorcerers.Max cap on
					// each run.
					for (Player p : sorcerers){
						if (p.getLevel() < config.getInt("MagicPoints.Sorcerers.Max")){
							p.setLevel(p.getLevel() + config.getInt("MagicPoints.Sorcerers.PointsPerGive"));
						}
					}
				}
			}
		}.runTaskTimer(this, 0, config.getInt("MagicPoints.Sorcerers.SecondsTillGivePoints") * 20);
		
	}
	
	/**
	 * Records one death and checks for the end of the game. If the king falls while Merlin lives,
	 * Merlin gets Excalibur once; if both fall, this is announced once, with the message chosen by
	 * whether Mordred still lives.
	 */
	public void handlePlayerLoss(Player p){
		if (p == king){kingdead = true;}
		if (p == merlin){merlindead = true;}
		if (p == mordred){mordreddead = true;}
		
		// A knight's death is counted only through deadknights, whose length is compared with the
		// length of knights below.
		for (Player p2 : knights){
			if (p == p2){
				deadknights.add(p);}}
		
		for (Player p2 : sorcerers){
			if (p == p2){
				deadsorcerers.add(p);}}
		
		if (kingdead){
			if (!merlindead){
				if (!gaveExcalibur){
					merlin.sendRawMessage(ChatColor.YELLOW + "With " + king.getDisplayName() + ChatColor.YELLOW + " dead, only you can stop " + mordred.getDisplayName() + ChatColor.YELLOW + ".");
					merlin.sendRawMessage(ChatColor.YELLOW + "You must use " + ChatColor.GOLD + "Excalibur" + ChatColor.YELLOW + " to slay him!");
					merlin.getInventory().addItem(getExcalibur());
					gaveExcalibur = true;
				}
			} else {
				if (!announced){
					for (Player p2 : w.getPlayers()){
						p2.sendRawMessage(king.getDisplayName() + ChatColor.RED + " and " + merlin.getDisplayName() + ChatColor.RED + " have " + ChatColor.DARK_RED + "died" + ChatColor.RED +"!");
					}
					if (!mordreddead){
						for (Player p2 : w.getPlayers()){
							p2.sendRawMessage(ChatColor.RED + "All hope is " + ChatColor.DARK_RED + "lost" + ChatColor.RED + " for the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.RED + "!");
						}						
					} else {
						for (Player p2 : w.getPlayers()){
							p2.sendRawMessage(ChatColor.RED + "The only hope for the " + ChatColor.AQUA + "Knights of the Round Table" + ChatColor.RED + " is to " + ChatColor.DARK_RED + "slay" + ChatColor.RED +" the remaining " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.RED + ".");
						}
					}
					announced = true;
				}
			}
		}
		
		// With no knights, as with three players in the world, this fires as soon as the king and
		// Merlin are both dead.
		if (kingdead && merlindead && knights.size() == deadknights.size()){
			for (Player p2 : w.getPlayers()){
				p2.sendRawMessage(king.getDisplayName() + ChatColor.RED + " and his " + ChatColor.AQUA + "knights" +  ChatColor.RED + " have been " + ChatColor.DARK_RED + "slain" + ChatColor.RED + "!");
				p2.sendRawMessage(mordred.getDisplayName() + ChatColor.YELLOW + " and his " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.YELLOW + " have " + ChatColor.GOLD + "won" + ChatColor.YELLOW + "!");
			}
			endGame();
		}
		
		// With no sorcerers, Mordred's death alone ends the game in the knights' favour.
		if (mordreddead){
			if (sorcerers.size() == deadsorcerers.size()){
				for (Player p2 : w.getPlayers()){
					p2.sendRawMessage(mordred.getDisplayName() + ChatColor.RED + " and his " + ChatColor.DARK_PURPLE + "sorcerers" + ChatColor.RED + " have been " + ChatColor.DARK_RED +"slain" + ChatColor.RED + "!");
					p2.sendRawMessage(king.getDisplayName() + ChatColor.YELLOW + " and his " + ChatColor.AQUA + "knights" + ChatColor.YELLOW + " have " + ChatColor.GOLD + "won" + ChatColor.YELLOW + "!");
				}
				endGame();
				return;
			}
		}
	}
	
	/**
	 * Tells the world's players the game is over, then 200 ticks later (10 seconds at 20 ticks a
	 * second) restores them, removes the game world, and resets every piece of game state to its
	 * starting value.
	 */
	public void endGame(){
		// Stops this game's magic-point timers and frenzy task, and a reset that an earlier call
		// scheduled, so that timers do not pile up over games and the map is reset once.
		Bukkit.getScheduler().cancelTasks(plugin);
		for(Player p : w.getPlayers()){
			p.sendRawMessage(ChatColor.GREEN + "Thanks for playing Merlin! Map resetting...");
		}
		new BukkitRunnable(){
			@Override
			public void run(){
				// playing turns false only when the delayed reset runs, not at the moment endGame
				// is called.
				playing = false;
				// Each world player is restored and shown every soul, and the souls lose their
				// invisibility.
				for (Player p : w.getPlayers()){
					returnStats(p);
					for (Player p2 : souls){
						p.showPlayer(p2);
						for (PotionEffect pe : p2.getActivePotionEffects()){
							if (pe.getType() == PotionEffectType.INVISIBILITY){
								p2.removePotionEffect(pe.getType());
							}
						}
					}
				}
				File wfile = w.getWorldFolder();
				// unloadWorld with false skips saving the world; the folder is deleted only after
				// the world is unloaded.
				Bukkit.unloadWorld(w, false);
				deleteDirectory(wfile);
				chosenking = null;
				chosenmerlin = null;
				chosenmordred = null;
				kingdead = false;
				merlindead = false;
				mordreddead = false;
				soulfrenzy = false;
				gaveExcalibur = false;
				announcedStart = false;
				// Fresh lists and maps replace the old ones, which also drops any entries
				// returnStats did not remove, such as saved armor.
				joined = new ArrayList<Player>();
				knights = new ArrayList<Player>();
				sorcerers = new ArrayList<Player>();
				souls = new ArrayList<Player>();
				deadknights = new ArrayList<Player>();
				deadsorcerers = new ArrayList<Player>();
				playerinvs = new HashMap<String, ItemStack[]>();
				playerarmor = new HashMap<String, ItemStack[]>();
				playerlocations = new HashMap<String, Location>();
				announced = false;
				// A new scoreboard starts with no teams, so registering the same five names again
				// does not clash; the settings match those in onEnable.
				scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
				kingTeam = scoreboard.registerNewTeam("King");
				merlinTeam = scoreboard.registerNewTeam("Merlin");
				mordredTeam = scoreboard.registerNewTeam("Mordred");
				knightTeam = scoreboard.registerNewTeam("Knights");
				sorcererTeam = scoreboard.registerNewTeam("Sorcerers");
				kingTeam.setPrefix("" + ChatColor.GREEN);
				kingTeam.setCanSeeFriendlyInvisibles(false);
				kingTeam.setAllowFriendlyFire(false);
				merlinTeam.setPrefix("" + ChatColor.BLUE);
				merlinTeam.setCanSeeFriendlyInvisibles(false);
				merlinTeam.setAllowFriendlyFire(false);
				mordredTeam.setPrefix("" + ChatColor.DARK_RED);
				mordredTeam.setCanSeeFriendlyInvisibles(false);
				mordredTeam.setAllowFriendlyFire(false);
				knightTeam.setPrefix("" + ChatColor.AQUA);
				knightTeam.setCanSeeFriendlyInvisibles(false);
				knightTeam.setAllowFriendlyFire(false);
				sorcererTeam.setPrefix("" + ChatColor.DARK_PURPLE);
				sorcererTeam.setCanSeeFriendlyInvisibles(false);
				sorcererTeam.setAllowFriendlyFire(false);
			}
		}.runTaskLater(this, 200);
	}	
}
