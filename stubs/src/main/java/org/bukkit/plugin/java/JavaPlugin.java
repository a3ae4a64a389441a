//Stand-in for Bukkit's plug-in base class: the server, the commands of plugin.yml and config.yml in the data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private File configFile;
	private URLClassLoader loader;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private FileConfiguration config = null;

	//Called by the server when it loads the plug-in, before onEnable
	public void init(Server server, File dataFolder, Map<String, Map<String, Object>> declared, URLClassLoader loader) {
		this.server = server;
		this.configFile = new File(dataFolder, "config.yml");
		this.loader = loader;
		if (declared != null) {
			declared.forEach((name, fields) -> commands.put(name, new Command(name, String.valueOf(fields.get("usage")))));
		}
	}

	public void onEnable() {
	}

	public Server getServer() {
		return server;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration();
			if (configFile.exists()) {
				config.load(configFile);
			}
		}
		return config;
	}

	public void saveConfig() {
		getConfig().save(configFile);
	}

	//Copies the config.yml inside the plug-in only when the data folder has none
	public void saveDefaultConfig() {
		URL embedded = loader.findResource("config.yml");
		if (!configFile.exists() && embedded != null) {
			try (InputStream in = embedded.openStream()) {
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
