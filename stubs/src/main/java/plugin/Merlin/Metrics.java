//Stand-in for the plug-in statistics client: nothing is sent anywhere.
package plugin.Merlin;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Metrics {
	public Metrics(Plugin plugin) throws IOException {
	}

	public boolean start() {
		Bukkit.getServer().out.println("Metrics: statistics are off here");
		return false;
	}
}
