package plugin.Merlin;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class GameTest {
	/**
	 * Zoe is not queued, yet her move starts the countdown, and she stays at the main world's
	 * spawn. The Camelot map is copied into MerlinGame as soon as the countdown starts, and roles
	 * arrive on exactly the 600th tick. Knights and Merlin spawn at Camelot, 185,69,80, and the
	 * sorcerers at the camp, 60,90,297. Mordred's compass points at Camelot, and Ann's own compass
	 * is not in her kit.
	 */
	@Test
	public void gameStartsAfterTheCountdownWithRolesAndKits() throws Exception {
		TestServer s = new TestServer();
		s.queueFive();
		s.run("join Zoe", "/choosearthur Ann", "/choosemerlin Bob", "/choosemordred Cid");
		s.server.getPlayer("Ann").getInventory().addItem(new ItemStack(Material.COMPASS));
		String countdown = s.run("Zoe move");
		assertThat(countdown, containsString("[Zoe] [Merlin] Starting in 30 seconds!"));
		assertTrue(Files.exists(s.folder.resolve("MerlinGame/region/r.0.0.mca")));
		assertThat(s.run("tick 599"), not(containsString("You are")));
		String start = s.run("tick 1");
		assertThat(start, containsString("[Ann] You are King Arthur, leader of the Knights of the Round Table!"));
		assertThat(start, containsString("[Bob] You are Merlin the Sorcerer."));
		assertThat(start, containsString("[Cid] You are Mordred, the leader of a magical war against King Arthur."));
		assertThat(start, containsString("[Dan] You are Sir Dan, one of the Knights of the Round Table"));
		assertThat(start, containsString("[Eve] You are Sorcerer Eve, one of Mordred's evil sorcerers."));
		assertThat(s.run("Ann info"), containsString("Ann is in MerlinGame at 185,69,80 (PEACEFUL), health 20, level 0, ADVENTURE, pickup false, flight false, name King Arthur, team King"));
		assertThat(s.run("Ann info"), containsString("has [Crossbow, Excalibur, ARROW x64, ARROW x64, ARROW x64, ARROW x64], wears [CHAINMAIL_BOOTS, CHAINMAIL_LEGGINGS, CHAINMAIL_CHESTPLATE, DIAMOND_HELMET]"));
		assertThat(s.run("Bob info"), containsString("at 185,69,80 (PEACEFUL), health 20, level 0, ADVENTURE, pickup false, flight false, name Merlin, team Merlin"));
		assertThat(s.run("Bob info"), containsString("has [STONE_SWORD, Fireball, Soul Frenzy], wears [Merlin's Clothes, Merlin's Clothes, Merlin's Clothes, Merlin's Clothes]"));
		assertThat(s.run("Cid info"), containsString("at 60,90,297 (PEACEFUL), health 20, level 0, ADVENTURE, pickup false, flight false, name Mordred, team Mordred, compass MerlinGame at 185,69,80"));
		assertThat(s.run("Cid info"), containsString("has [Clarent, Fireball, Wither Skull, COMPASS], wears [Sorcerer's Garb, Sorcerer's Garb, CHAINMAIL_CHESTPLATE, Sorcerer's Garb]"));
		assertThat(s.run("Dan info"), containsString("at 185,69,80 (PEACEFUL), health 20, level 0, ADVENTURE, pickup false, flight false, name Sir Dan, team Knights"));
		assertThat(s.run("Dan info"), containsString("has [Crossbow, Sword, ARROW x64, ARROW x64, ARROW x64, ARROW x64], wears [CHAINMAIL_BOOTS, CHAINMAIL_LEGGINGS, CHAINMAIL_CHESTPLATE, CHAINMAIL_HELMET]"));
		assertThat(s.run("Eve info"), containsString("at 60,90,297 (PEACEFUL), health 20, level 0, ADVENTURE, pickup false, flight false, name Sorcerer Eve, team Sorcerers"));
		assertThat(s.run("Eve info"), containsString("has [STONE_SWORD, Fireball], wears [Sorcerer's Garb, Sorcerer's Garb, Sorcerer's Garb, Sorcerer's Garb]"));
		assertThat(s.run("Zoe info"), containsString("Zoe is in world at 0,64,0"));
	}

	/**
	 * Eve leaves mid-countdown, so four remain at its end and the start is called off. Moves do
	 * nothing until a fifth player queues, after which a move brings a new 600-tick countdown.
	 */
	@Test
	public void startIsCalledOffBelowFiveAndALaterMoveStartsAgain() throws Exception {
		TestServer s = new TestServer();
		s.queueFive();
		s.run("Ann move", "Eve /merlinleave");
		assertThat(s.run("tick 600"), containsString("[Ann] [Merlin] Not enough players to start Merlin."));
		assertThat(s.run("/merlinrunning"), containsString("Merlin is not currently being played."));
		assertThat(s.run("Ann move"), not(containsString("Starting")));
		s.run("Eve /merlinjoin");
		assertThat(s.run("Ann move"), containsString("Starting in 30 seconds!"));
		assertThat(s.run("tick 600"), containsString("You are King Arthur"));
	}

	/**
	 * Points show as experience levels. By default Merlin gains 1 a second, so 100 ticks (5
	 * seconds) give 5. After 2000 more ticks each role sits at its Max: 40 for Merlin and Mordred,
	 * and 30 for a sorcerer.
	 */
	@Test
	public void magicPointsComeBackOnTimersUpToTheirMaximum() throws Exception {
		TestServer s = new TestServer();
		s.startGame();
		s.run("tick 100");
		assertThat(s.run("Bob info"), containsString("level 5,"));
		assertThat(s.run("Cid info"), containsString("level 3,"));
		assertThat(s.run("Eve info"), containsString("level 3,"));
		s.run("tick 2000");
		assertThat(s.run("Bob info"), containsString("level 40,"));
		assertThat(s.run("Cid info"), containsString("level 40,"));
		assertThat(s.run("Eve info"), containsString("level 30,"));
	}

	/**
	 * Merlin's cast cost is set to 3. At 40 ticks Bob has 2, so his Fireball in slot 1 fails and
	 * he keeps both levels; 20 ticks later he has 3 and spends them all. Eve's cast leaves her at
	 * level 1. Mordred fires both of his spells, then his third cast fails. Arthur's left click is
	 * cancelled.
	 */
	@Test
	public void spellsCostTheirLevelsAndNeedThemAll() throws Exception {
		TestServer s = new TestServer("MagicPoints:", "  Merlin:", "    NormalCastCost: 3");
		s.startGame();
		s.run("tick 40", "Bob hold 1", "Cid hold 1", "Eve hold 1");
		assertThat(s.run("Bob right"), not(containsString("launches")));
		assertThat(s.run("Bob info"), containsString("level 2,"));
		s.run("tick 20");
		assertThat(s.run("Bob right"), containsString("Bob launches a LargeFireball"));
		assertThat(s.run("Bob info"), containsString("level 0,"));
		assertThat(s.run("Cid right"), containsString("Cid launches a LargeFireball"));
		assertThat(s.run("Cid hold 2", "Cid right"), containsString("Cid launches a WitherSkull"));
		assertThat(s.run("Cid right"), not(containsString("launches")));
		assertThat(s.run("Eve right"), containsString("Eve launches a SmallFireball"));
		assertThat(s.run("Eve info"), containsString("level 1,"));
		assertThat(s.run("Ann left"), containsString("cancelled PlayerInteractEvent"));
	}

	/**
	 * At 400 ticks Bob has 20 levels, the Frenzy cost, but with nobody dead the Frenzy is refused
	 * and costs nothing. After Cid kills Dan, the cast takes all 20 levels and the Soul Frenzy
	 * item. For 1200 ticks (60 seconds) nobody is hidden from Ann, Ann hears Dan, and Dan can hurt
	 * Eve but not Ann. After that, Dan is hidden and harmless again.
	 */
	@Test
	public void soulFrenzyNeedsASoulThenLetsSoulsShowHitAndSpeakForAMinute() throws Exception {
		TestServer s = new TestServer();
		s.startGame();
		s.run("tick 400", "Bob hold 2");
		assertThat(s.run("Bob right"), containsString("[Bob] No souls to revive at this time."));
		assertThat(s.run("Bob info"), containsString("level 20,"));
		s.run("Cid hit Dan 25");
		assertThat(s.run("Bob right"), containsString("[Ann] You hear a shriek as a Soul Frenzy begins..."));
		assertThat(s.run("Bob info"), containsString("has [STONE_SWORD, Fireball], "));
		assertThat(s.run("Bob info"), containsString("level 0,"));
		assertThat(s.run("Ann info"), containsString("cannot see []"));
		assertThat(s.run("Dan chat hear me"), containsString("[Ann] Soul Dan: hear me"));
		assertThat(s.run("Dan hit Ann 5"), containsString("cancelled"));
		s.run("Dan hit Eve 5");
		assertThat(s.run("Eve info"), containsString("health 15,"));
		assertThat(s.run("tick 1199"), not(containsString("ended")));
		assertThat(s.run("tick 1"), containsString("[Ann] The Soul Frenzy has ended!"));
		assertThat(s.run("Ann info"), containsString("cannot see [Dan]"));
		assertThat(s.run("Dan hit Eve 5"), containsString("cancelled"));
	}

	/**
	 * The fall leaves Dan at 15, so Cid's 25 kills him. He returns at full health with level 0,
	 * flying and invisible in Soul Garmet. Once Ann has killed Eve, Dan's chat reaches Eve but not
	 * the living Ann, Ann's chat reaches Dan, and Dan's click alerts Ann.
	 */
	@Test
	public void aKilledPlayerBecomesASoulSeenAndHeardBySoulsOnly() throws Exception {
		TestServer s = new TestServer();
		s.startGame();
		String death = s.run("Dan hurt 5 FALL", "Cid hit Dan 25");
		assertThat(death, containsString("[Eve] Sir Dan has been slain!"));
		assertThat(death, containsString("[Dan] You've died! You are now a soul."));
		assertThat(death, containsString("[Dan] You can click a living player to alert them to your presence."));
		assertThat(s.run("Dan info"), containsString("health 20, level 0, ADVENTURE, pickup false, flight true"));
		assertThat(s.run("Dan info"), containsString("wears [Soul Garmet, Soul Garmet, Soul Garmet, Soul Garmet], effects [INVISIBILITY]"));
		assertThat(s.run("Ann info"), containsString("cannot see [Dan]"));
		s.run("Ann hit Eve 25");
		assertThat(s.run("Eve info"), containsString("cannot see [Eve]"));
		assertThat(s.run("Dan info"), containsString("cannot see [Dan]"));
		String whisper = s.run("Dan chat boo");
		assertThat(whisper, containsString("[Eve] Soul Dan: boo"));
		assertThat(whisper, not(containsString("[Ann]")));
		assertThat(s.run("Ann chat hello"), containsString("[Dan] <King Arthur> hello"));
		assertThat(s.run("Dan click Ann"), containsString("[Ann] You feel a presence..."));
	}

	/**
	 * Every listed hit is cancelled: those among the knights' side, and the sorcerer Eve's on Dan
	 * and on Mordred. Dan stays at 20, and Merlin cannot kill Arthur. Mordred holds at 10: Dan's
	 * 15 would leave him at 5, and a 5-point fall changes nothing. With Excalibur, slot 1 of Ann's
	 * kit, 15 damage kills him, and the dead Mordred then neither takes nor deals damage.
	 */
	@Test
	public void alliesSorcerersAndSoulsCannotHurtAndMordredHoldsAtTenWithoutExcalibur() throws Exception {
		TestServer s = new TestServer();
		s.startGame();
		for (String hit : new String[] {"Bob hit Ann", "Dan hit Ann", "Ann hit Bob", "Dan hit Bob", "Ann hit Dan", "Bob hit Dan", "Eve hit Dan", "Eve hit Cid"}) {
			assertThat(hit, s.run(hit + " 5"), containsString("cancelled EntityDamageByEntityEvent"));
		}
		assertThat(s.run("Dan info"), containsString("health 20,"));
		assertThat(s.run("Bob hit Ann 25"), not(containsString("slain")));
		s.run("Dan hit Cid 15");
		assertThat(s.run("Cid info"), containsString("health 10,"));
		s.run("Cid hurt 5 FALL");
		assertThat(s.run("Cid info"), containsString("health 10,"));
		assertThat(s.run("Ann hold 1", "Ann hit Cid 15"), containsString("Mordred has been slain!"));
		assertThat(s.run("Ann hit Cid 5"), containsString("cancelled"));
		assertThat(s.run("Cid hit Ann 5"), containsString("cancelled"));
	}

	/**
	 * The cancelled drop leaves the held Crossbow where it was.
	 */
	@Test
	public void nothingIsDroppedInTheGameWorld() throws Exception {
		TestServer s = new TestServer();
		s.startGame();
		assertThat(s.run("Ann drop"), containsString("cancelled PlayerDropItemEvent"));
		assertThat(s.run("Ann info"), containsString("has [Crossbow,"));
	}

	/**
	 * Three separate servers. First, a queued player quitting leaves four, so there is no start.
	 * Second, Arthur quitting mid-game counts as his death and gives Excalibur to Merlin, while
	 * his Player is put back at spawn under his own name. Third, a quit during the countdown calls
	 * the start off.
	 */
	@Test
	public void quittingLeavesTheQueueAndDuringAGameReturnsThingsAndCountsAsDeath() throws Exception {
		TestServer s = new TestServer();
		s.queueFive();
		s.run("quit Eve");
		assertThat(s.run("Ann move"), not(containsString("Starting")));
		s = new TestServer();
		s.startGame();
		Player ann = s.server.getPlayer("Ann");
		String quit = s.run("quit Ann");
		assertThat(quit, containsString("[Bob] With Ann dead, only you can stop Mordred."));
		assertThat(s.run("Bob info"), containsString("has [STONE_SWORD, Fireball, Soul Frenzy, Excalibur]"));
		assertEquals("world at 0,64,0", ann.getLocation().toString());
		assertEquals("Ann", ann.getDisplayName());
		s = new TestServer();
		s.queueFive();
		s.run("Ann move", "quit Eve");
		assertThat(s.run("tick 600"), containsString("[Ann] [Merlin] Not enough players to start Merlin."));
	}

	/**
	 * Arthur's death gives Excalibur to Merlin, Merlin's death tells the sorcerers that all hope
	 * is lost for the knights, and the last knight's death ends the game without repeating that.
	 * After 201 ticks all is reset: Ann is at spawn in the NORMAL world, in survival with pickup,
	 * with her old compass and no effects. MerlinGame is unloaded and its folder deleted, and the
	 * queue is empty, so all five can join again. A new game then gives Merlin 5 levels in 100
	 * ticks, as the first did.
	 */
	@Test
	public void sorcerersWinWhenArthurMerlinAndKnightsFallThenAllIsReset() throws Exception {
		TestServer s = new TestServer();
		s.queueFive();
		s.server.getPlayer("Ann").getInventory().addItem(new ItemStack(Material.COMPASS));
		s.run("/choosearthur Ann", "/choosemerlin Bob", "/choosemordred Cid", "Ann move", "tick 600");
		s.run("Cid hit Ann 25");
		assertThat(s.run("Bob info"), containsString("Excalibur]"));
		String merlinDies = s.run("Cid hit Bob 25");
		assertThat(merlinDies, containsString("[Eve] King Arthur and Merlin have died!"));
		assertThat(merlinDies, containsString("[Eve] All hope is lost for the Knights of the Round Table!"));
		String end = s.run("Cid hit Dan 25");
		assertThat(end, not(containsString("have died")));
		assertThat(end, containsString("[Eve] Mordred and his sorcerers have won!"));
		assertThat(end, containsString("[Eve] Thanks for playing Merlin! Map resetting..."));
		s.run("tick 201");
		assertThat(s.run("Ann info"), containsString("Ann is in world at 0,64,0 (NORMAL), health 20, level 0, SURVIVAL, pickup true"));
		assertThat(s.run("Ann info"), containsString("has [COMPASS], wears [], effects [], cannot see []"));
		assertThat(s.run("Eve info"), containsString("cannot see []"));
		assertThat(s.run("Dan info"), containsString("effects [], cannot see []"));
		assertNull(s.server.getWorld("MerlinGame"));
		assertTrue(Files.notExists(s.folder.resolve("MerlinGame")));
		assertThat(s.run("/merlinrunning"), containsString("Merlin is not currently being played."));
		assertThat(s.run("Ann /merlinjoin", "Bob /merlinjoin", "Cid /merlinjoin", "Dan /merlinjoin", "Eve /merlinjoin"), not(containsString("already")));
		assertThat(s.run("/choosemerlin Bob", "Ann move"), containsString("Starting in 30 seconds!"));
		assertThat(s.run("tick 600"), containsString("You are King Arthur"));
		s.run("tick 100");
		assertThat(s.run("Bob info"), containsString("level 5,"));
	}

	/**
	 * Ann kills Mordred with Excalibur and then Eve, the last sorcerer, which wins it for the
	 * knights; after 201 ticks even the dead Mordred is back at spawn in the main world.
	 */
	@Test
	public void knightsWinWhenMordredAndTheSorcerersFall() throws Exception {
		TestServer s = new TestServer();
		s.startGame();
		s.run("Ann hold 1", "Ann hit Cid 25");
		String end = s.run("Ann hit Eve 25");
		assertThat(end, containsString("[Dan] Mordred and his sorcerers have been slain!"));
		assertThat(end, containsString("[Dan] King Arthur and his knights have won!"));
		s.run("tick 201");
		assertThat(s.run("Cid info"), containsString("Cid is in world at 0,64,0"));
	}
}
