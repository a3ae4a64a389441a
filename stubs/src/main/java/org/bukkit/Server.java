//Stand-in for the Minecraft server that hosts plug-ins: worlds, players, plug-ins, a scheduler and a console read line by line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * This is a class that hosts the plug-in itself, whereas Bukkit's Server is an interface that the
 * server software implements.
 */
public class Server {
	public final PrintStream out;
	public final List<BukkitRunnable> tasks = new ArrayList<BukkitRunnable>();
	public long ticks = 0;
	private final File folder;
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console;

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.console = text -> out.println("[console] " + ChatColor.stripColor(text));
		Bukkit.server = this;
		createWorld(new WorldCreator("world"));
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("").getAbsoluteFile(), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.console(line);
		}
	}

	//Loads a plug-in from a jar or a classes folder: plugin.yml, its main class, data folder plugins/<name>/, then onEnable
	@SuppressWarnings("unchecked")
	public void load(File jar) {
		try {
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
			Map<String, Object> description;
			try (InputStream in = loader.findResource("plugin.yml").openStream()) {
				description = new Yaml().load(in);
			}
			String name = (String) description.get("name");
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			plugin.init(this, new File(new File(folder, "plugins"), name), (Map<String, Map<String, Object>>) description.get("commands"), loader);
			plugins.add(plugin);
			plugin.onEnable();
			out.println("Enabled " + name + " " + description.get("version"));
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}

	//One console line: join NAME, quit NAME, tick N, /command args, or NAME followed by what that player does
	public void console(String line) {
		String[] a = line.trim().split(" +");
		try {
			if (a[0].equals("tick")) {
				for (int i = Integer.parseInt(a[1]); i > 0; i--) {
					tick();
				}
			} else if (a[0].equals("join")) {
				players.put(a[1], new Player(a[1], new Location(worlds.get("world"), 0, 64, 0)));
				out.println(a[1] + " joined the game");
			} else if (a[0].startsWith("/")) {
				command(console, a, 0);
			} else if (!players.containsKey(a[0].equals("quit") ? a[1] : a[0])) {
				out.println("No player online is called " + (a[0].equals("quit") ? a[1] : a[0]));
			} else if (a[0].equals("quit")) {
				call(new PlayerQuitEvent(players.get(a[1])));
				players.remove(a[1]);
				out.println(a[1] + " left the game");
			} else {
				act(players.get(a[0]), a, line);
			}
		} catch (RuntimeException e) {
			e.printStackTrace(out);
		}
	}

	private void act(Player p, String[] a, String line) {
		switch (a[1]) {
		case "move" -> call(new PlayerMoveEvent(p));
		case "chat" -> {
			String text = line.substring(line.indexOf(" chat ") + 6);
			if (!call(new AsyncPlayerChatEvent(p, text))) {
				broadcastMessage("<" + p.getDisplayName() + "> " + text);
			}
		}
		case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
		case "right" -> call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR));
		case "left" -> call(new PlayerInteractEvent(p, Action.LEFT_CLICK_AIR));
		case "click" -> call(new PlayerInteractEntityEvent(p, players.get(a[2])));
		case "drop" -> {
			if (!call(new PlayerDropItemEvent(p))) {
				p.getInventory().removeItem(p.getItemInHand());
			}
		}
		case "hit", "hurt" -> {
			Player victim = a[1].equals("hit") ? players.get(a[2]) : p;
			EntityDamageEvent event = a[1].equals("hit")
					? new EntityDamageByEntityEvent(p, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, Integer.parseInt(a[3]))
					: new EntityDamageEvent(p, EntityDamageEvent.DamageCause.valueOf(a[3]), Integer.parseInt(a[2]));
			if (!call(event)) {
				victim.setHealth(Math.max(0, victim.getHealth() - event.getDamage()));
			}
		}
		case "info" -> p.info();
		default -> {
			if (a[1].startsWith("/")) {
				command(p, a, 1);
			} else {
				out.println("Unknown line: " + line);
			}
		}
		}
	}

	private void command(CommandSender sender, String[] a, int at) {
		String label = a[at].substring(1);
		for (JavaPlugin plugin : plugins) {
			Command command = plugin.getCommand(label.toLowerCase());
			if (command != null) {
				command.execute(sender, label, Arrays.copyOfRange(a, at + 1, a.length));
				return;
			}
		}
		sender.sendMessage("Unknown command: " + label);
	}

	//Hands the event to the listeners; true when one of them cancelled it
	private boolean call(Event event) {
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			out.println("cancelled " + event.getClass().getSimpleName());
		}
		return event.isCancelled();
	}

	private void tick() {
		ticks++;
		for (Player p : players.values()) {
			p.tickEffects();
		}
		for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks)) {
			//A task that an earlier one cancelled does not run
			if (tasks.contains(task) && !task.runIfDue(ticks)) {
				tasks.remove(task);
			}
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players.values());
	}

	/**
	 * Exact, case-sensitive lookup only; Bukkit's getPlayer also accepts a case-insensitive prefix
	 * of an online player's name.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	/**
	 * Only makes an empty folder and a World object, where Bukkit loads or generates the world's
	 * terrain.
	 */
	public World createWorld(WorldCreator creator) {
		return worlds.computeIfAbsent(creator.name(), name -> {
			File worldFolder = new File(folder, name);
			worldFolder.mkdirs();
			return new World(name, worldFolder);
		});
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/**
	 * The save flag is ignored, and the unload succeeds for any loaded world. Bukkit returns false
	 * while players are in the world or for the main world, and saves its chunks when save is
	 * true.
	 */
	public boolean unloadWorld(World world, boolean save) {
		return worlds.remove(world.getName()) != null;
	}

	public File getWorldContainer() {
		return folder;
	}

	public void broadcastMessage(String message) {
		for (Player p : players.values()) {
			p.sendMessage(message);
		}
		console.sendMessage(message);
	}
}
