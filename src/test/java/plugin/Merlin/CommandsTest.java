/*
 * Checks the Merlin plug-in's commands through TestServer, which feeds console lines and returns
 * everything printed since the previous run call, so each assertion sees only the output of its
 * own lines. Each test starts its own server in a new folder. Inside a test the order of run calls
 * matters, because queue and role state carries from one line to the next.
 */
package plugin.Merlin;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.nio.file.Files;

import org.junit.Test;

public class CommandsTest {
	/**
	 * With only SecondsToStart preset, the saved config.yml keeps its 5 in the default's place and
	 * fills in every other default, nested as YAML; each command then rejects two arguments.
	 */
	@Test
	public void loadAndEnableWritesEveryDefaultAndKeepsValues() throws Exception {
		TestServer s = new TestServer("Plugin:", "  SecondsToStart: 5");
		assertThat(s.started, containsString("Metrics: statistics are off here"));
		assertThat(s.started, containsString("Enabled Merlin"));
		assertEquals(String.join("\n", "Plugin:", "  SecondsToStart: 5", "  CustomMapSaveName: Camelot", "Worlds:", "  GeneratedGameWorldName: MerlinGame",
				"SpawnCoordinates:", "  CamelotX: 185", "  CamelotY: 69", "  CamelotZ: 80", "  SorcererCampX: 60", "  SorcererCampY: 90", "  SorcererCampZ: 297",
				"MagicPoints:", "  Merlin:", "    Max: 40", "    SecondsTillGivePoints: 1", "    PointsPerGive: 1", "    NormalCastCost: 1", "    FrenzyCastCost: 20",
				"  Mordred:", "    Max: 40", "    SecondsTillGivePoints: 2", "    PointsPerGive: 1", "    NormalCastCost: 1",
				"  Sorcerers:", "    Max: 30", "    SecondsTillGivePoints: 2", "    PointsPerGive: 1", "    NormalCastCost: 1", ""),
				Files.readString(s.folder.resolve("plugins/Merlin/config.yml")));
		s.run("join Ann");
		for (String command : new String[] {"merlinjoin", "merlinleave", "merlinforcejoin", "choosearthur", "choosemerlin", "choosemordred", "merlinbugfix", "merlinrunning"}) {
			assertThat(s.run("Ann /" + command + " a b"), containsString("Too many arguments."));
		}
		// Neither line needs a player: the console can ask about the game, and force-join without
		// a name answers with its usage.
		assertThat(s.run("/merlinrunning"), containsString("Merlin is not currently being played."));
		assertThat(s.run("/merlinforcejoin"), containsString("/merlinforcejoin <player>"));
	}

	/**
	 * The console is refused outright. With an extra word the command fails, so only its usage is
	 * shown to Ann. A second join is refused and points to the leave command.
	 */
	@Test
	public void joinIsForPlayersWithoutArgumentsAndOnce() throws Exception {
		TestServer s = new TestServer();
		assertThat(s.run("/merlinjoin"), containsString("This command can only be run by a player."));
		s.run("join Ann");
		assertThat(s.run("Ann /merlinjoin now"), containsString("[Ann] /merlinjoin"));
		assertThat(s.run("Ann /merlinjoin"), containsString("[Ann] [Merlin] Queued for the next game of Merlin."));
		String again = s.run("Ann /merlinjoin");
		assertThat(again, containsString("You are already queued for Merlin."));
		assertThat(again, containsString("Use /merlinleave to leave the queue."));
	}

	/**
	 * After leaving, Ann can queue again, so the leave really took her off the queue.
	 */
	@Test
	public void leaveTakesAQueuedPlayerOut() throws Exception {
		TestServer s = new TestServer();
		s.run("join Ann");
		assertThat(s.run("Ann /merlinleave"), containsString("You are not queued for Merlin."));
		s.run("Ann /merlinjoin");
		assertThat(s.run("Ann /merlinleave"), containsString("You are have left the queue for Merlin."));
		assertThat(s.run("Ann /merlinjoin"), containsString("Queued for the next game of Merlin."));
	}

	/**
	 * A forced queue counts like the player's own join: Ann, queued from the console, cannot be
	 * forced again, and Bob, forced by Ann, cannot join himself.
	 */
	@Test
	public void forceJoinQueuesAnotherPlayerOnce() throws Exception {
		TestServer s = new TestServer();
		s.run("join Ann", "join Bob");
		assertThat(s.run("/merlinforcejoin Ann"), containsString("[console] [Merlin] Player queued for the next game of Merlin."));
		assertThat(s.run("Ann /merlinforcejoin Bob"), containsString("[Ann] [Merlin] Player queued"));
		assertThat(s.run("Bob /merlinforcejoin Ann"), containsString("That player is already queued for Merlin."));
		assertThat(s.run("Bob /merlinjoin"), containsString("You are already queued for Merlin."));
	}

	/**
	 * Zed never joined, so he is the unknown name; every error is followed by the usage line, and
	 * a valid name then sets the role.
	 */
	@Test
	public void commandsNamingAPlayerCheckTheirArgument() throws Exception {
		TestServer s = new TestServer();
		s.run("join Ann");
		for (String command : new String[] {"merlinforcejoin", "choosearthur", "choosemerlin", "choosemordred"}) {
			String usage = "/" + command + " <player>";
			String none = s.run("/" + command);
			assertThat(none, containsString("Not enough arguments."));
			assertThat(none, containsString(usage));
			String two = s.run("/" + command + " Ann Ann");
			assertThat(two, containsString("Too many arguments."));
			assertThat(two, containsString(usage));
			String unknown = s.run("/" + command + " Zed");
			assertThat(unknown, containsString("That is not a valid player."));
			assertThat(unknown, containsString(usage));
		}
		assertThat(s.run("/choosearthur Ann"), containsString("Set Ann to become King Arthur."));
		assertThat(s.run("/choosemerlin Ann"), containsString("Set Ann to become Merlin."));
		assertThat(s.run("/choosemordred Ann"), containsString("Set Ann to become Mordred."));
	}

	/**
	 * The game start leaves Ann in adventure mode without pickup, and the bugfix command gives the
	 * sender back survival and pickup.
	 */
	@Test
	public void bugfixPutsTheSenderBackInSurvivalWithPickup() throws Exception {
		TestServer s = new TestServer();
		s.startGame();
		assertThat(s.run("Ann info"), containsString("ADVENTURE, pickup false"));
		s.run("Ann /merlinbugfix");
		assertThat(s.run("Ann info"), containsString("SURVIVAL, pickup true"));
	}

	/**
	 * A single move by a queued player already counts as a running game, while the countdown has
	 * not yet ticked.
	 */
	@Test
	public void runningSaysWhetherAGameIsRunning() throws Exception {
		TestServer s = new TestServer();
		assertThat(s.run("/merlinrunning"), containsString("Merlin is not currently being played."));
		s.queueFive();
		s.run("Ann move");
		assertThat(s.run("/merlinrunning"), containsString("Merlin is currently being played."));
	}
}
