package plugin.Merlin;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.nio.file.Files;

import org.junit.Test;

public class CommandsTest {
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
		assertThat(s.run("/merlinrunning"), containsString("Merlin is not currently being played."));
		assertThat(s.run("/merlinforcejoin"), containsString("/merlinforcejoin <player>"));
	}
}
