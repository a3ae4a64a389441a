package plugin.Merlin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;

//Starts the stand-in server in a new folder under target/, with a custom map beside it, loads the plug-in from its plugin.yml and feeds it console lines
class TestServer {
	final Path folder;
	final Server server;
	final String started;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	//config: the lines of a config.yml placed before the plug-in loads, if any
	TestServer(String... config) throws IOException {
		folder = Files.createTempDirectory(Files.createDirectories(Path.of("target", "servers")), "server");
		Files.createDirectories(folder.resolve("Camelot/region"));
		Files.writeString(folder.resolve("Camelot/region/r.0.0.mca"), "map");
		if (config.length > 0) {
			Files.createDirectories(folder.resolve("plugins/Merlin"));
			Files.write(folder.resolve("plugins/Merlin/config.yml"), List.of(config));
		}
		server = new Server(folder.toFile(), new PrintStream(printed, true));
		server.load(new File("target/classes"));
		started = run();
	}

	//Feeds the lines and returns what the server printed since the last call
	String run(String... lines) {
		for (String line : lines) {
			server.console(line);
		}
		String out = printed.toString();
		printed.reset();
		return out;
	}

	//Ann, Bob, Cid, Dan and Eve join the server and the queue
	String queueFive() {
		run("join Ann", "join Bob", "join Cid", "join Dan", "join Eve");
		return run("Ann /merlinjoin", "Bob /merlinjoin", "Cid /merlinjoin", "Dan /merlinjoin", "Eve /merlinjoin");
	}

	//Ann, Bob and Cid are named King Arthur, Merlin and Mordred, so Dan becomes the knight and Eve the sorcerer; returns what the start printed
	String startGame() {
		queueFive();
		run("/choosearthur Ann", "/choosemerlin Bob", "/choosemordred Cid");
		return run("Ann move", "tick 600");
	}
}
