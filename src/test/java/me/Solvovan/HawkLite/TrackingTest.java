/*
 * Scripts player lives through the test server to check that the plugin's tracking does not read
 * teleports, respawns, world changes or knockback as movement, that a player who quits is dropped
 * from its static per-player maps, and that packet and move limits widen with server lag and
 * client latency. Each test builds the world with run commands, then counts or searches the logged
 * alert lines; walk, walkHitting and moves build the repeated move commands that several tests
 * share.
 */
package me.Solvovan.HawkLite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TrackingTest extends Harness {

	/** Walks from (x, z) at y 64 with one move of (dx, dz) a tick. */
	void walk(String name, double x, double z, double dx, double dz, int steps) {
		// Positions are absolute from the start, so step i lands at x + dx * i: 0.2 a tick for 60
		// steps ends 12 blocks on.
		for (int i = 1; i <= steps; i++)
			run("move " + name + " " + (x + dx * i) + " 64 " + (z + dz * i), "tick");
	}

	@Test
	void playerWhoJoinsAwayFromOriginCanSneakHitAndWalkAtOnce() {
		run("fill 180 63 180 220 63 220 STONE", "spawn 200.5 64 200.5", "join Staff hawk.notify", "join Bob");
		// Bob sneaks, hits a mob and stops sneaking before his first walking move far from the
		// origin; the walk after must raise no alert at all.
		run("sneak Bob on", "mob Zed 201 64 200.5", "attack Bob Zed", "tick 2", "sneak Bob off");
		walk("Bob", 200.5, 200.5, 0.2, 0, 60);
		assertNotSaw("HAWK");
	}

	// a player who quits with sneak and blocking checks pending is dropped from every per-player map of the plugin two seconds later
	@Test
	void playerWhoQuitsIsDroppedFromTheChecksTwoSecondsLater() throws Exception {
		floorWithStaffAnd("Bob");
		Player bob = null;
		for (Player player : Bukkit.getOnlinePlayers())
			if (player.getName().equals("Bob"))
				bob = player;
		// Bob quits with sneak and blocking still on; after 39 ticks the high-jump map must still
		// hold him, so the scan one tick later proves a two-second drop, not an immediate one.
		run("sneak Bob on", "blocking Bob on", "mob A 0.5 64 2.5", "attack Bob A");
		walk("Bob", 0.5, 0.5, 0.1, 0, 19);
		run("quit Bob", "tick 39");
		assertTrue(((Map<?, ?>) pluginField("checks3.HighJumpListener", "lastGroundY")).containsKey(bob));
		run("tick");
		List<String> holding = new ArrayList<>();
		ClassLoader loader = Bukkit.getServer().getPluginManager().getPlugin("HawkLite").getClass().getClassLoader();
		// Each top-level class in target/classes is loaded with the plugin's own class loader, so
		// the static fields read are the running plugin's; names containing $ (nested classes) are
		// skipped.
		try (Stream<Path> files = Files.walk(Paths.get("target/classes"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = Paths.get("target/classes").relativize(file).toString().replace('/', '.');
				if (!name.endsWith(".class") || name.contains("$"))
					continue;
				// Drops the 6-character .class suffix to get the binary class name.
				name = name.substring(0, name.length() - 6);
				for (Field field : Class.forName(name, true, loader).getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers()) || !Map.class.isAssignableFrom(field.getType()))
						continue;
					field.setAccessible(true);
					if (((Map<?, ?>) field.get(null)).containsKey(bob))
						holding.add(name + "." + field.getName());
				}
			}
		}
		// Comparing with an empty list makes a failure print every field still holding Bob.
		assertEquals(new ArrayList<String>(), holding);
	}

	@Test
	void teleportIsNotReadAsMove() {
		floorWithStaffAnd("Bob");
		// The far floor lets Bob land 100 blocks from the origin by teleport and walk on from
		// there.
		run("fill 80 63 -5 120 63 5 STONE", "tp Bob 100.5 64 0.5");
		walk("Bob", 100.5, 0.5, 0.2, 0, 30);
		assertNotSaw("HAWK");
		// the same jump as a move is a speed failure
		run("move Bob 0.5 64 0.5", "move Bob 0.7 64 0.5", "tick");
		assertSaw("[Staff] HAWK: Bob failed speed");
	}

	@Test
	void walkingAfterStandingStillThroughTheGraceOfATeleportOrRespawnIsNoMove() {
		floorWithStaffAnd("Bob");
		// Bob stands still for 25 ticks after the teleport, and later after the respawn, before
		// walking; neither first step may read as a move from his earlier spot.
		run("fill 80 63 -5 120 63 5 STONE", "tp Bob 100.5 64 0.5", "tick 25");
		walk("Bob", 100.5, 0.5, 0.2, 0, 5);
		// Void damage of 30 kills Bob; he respawns five ticks later back near the origin, where
		// the second walk starts.
		run("damage Bob VOID 30", "tick 5", "respawn Bob", "tick 25");
		walk("Bob", 0.5, 0.5, 0.2, 0, 5);
		assertNotSaw("HAWK");
	}

	@Test
	void respawnFarAwayIsNotReadAsMove() {
		floorWithStaffAnd("Bob");
		walk("Bob", 0.5, 0.5, 0.2, 0, 10);
		// The spawn point is moved 100 blocks away before the death, so the respawn puts Bob on
		// the far floor.
		run("fill 80 63 -5 120 63 5 STONE", "spawn 100.5 64 0.5", "damage Bob VOID 30", "tick 5", "respawn Bob");
		walk("Bob", 100.5, 0.5, 0.2, 0, 40);
		assertNotSaw("HAWK");
	}

	@Test
	void worldChangeIsNotReadAsMove() {
		floorWithStaffAnd("Bob");
		walk("Bob", 0.5, 0.5, 0.2, 0, 10);
		// Location.distance throws for two worlds, so the test also needs the first nether move
		// not to be measured from the overworld spot.
		run("fill 80 63 -5 120 63 5 STONE nether", "world Bob nether 100.5 64 0.5");
		walk("Bob", 100.5, 0.5, 0.2, 0, 40);
		assertNotSaw("HAWK");
	}

	@Test
	void worldChangeGivesTheTeleportGraceToBlockingAndSneaking() {
		floorWithStaffAnd("Dan");
		run("join Sam", "fill 90 99 -10 110 99 10 STONE nether", "blocking Dan on", "sneak Sam on");
		// Stays of 20 to 26 ticks in the nether (i % 7) and 21 to 31 back (i * 3 % 11) make the
		// world changes land on many different ticks.
		for (int i = 0; i < 20; i++)
			run("world Dan nether 100.5 100 0.5", "world Sam nether 100.5 100 0.5", "tick " + (20 + i % 7),
					"world Dan world 0.5 64 0.5", "world Sam world 0.5 64 0.5", "tick " + (21 + i * 3 % 11));
		assertNotSaw("HAWK");
	}

	@Test
	void teleportIntoAnotherWorldIsNotReadAsMove() {
		floorWithStaffAnd("Bob");
		run("fill -20 63 -20 20 63 20 STONE nether", "tp Bob 0.5 64 0.5 COMMAND nether", "tick 30", "tp Bob 0.5 64 0.5 COMMAND world", "tick 30");
		walk("Bob", 0.5, 0.5, 0.2, 0, 40);
		assertNotSaw("HAWK");
	}

	@Test
	void knockbackFromAHitSkipsSpeed() {
		floorWithStaffAnd("Bob");
		walk("Bob", 0.5, 0.5, 0.2, 0, 5);
		// Staff's hit marks Bob, so the two 2-block moves pass; after 30 ticks the mark has
		// cleared.
		run("attack Staff Bob", "move Bob 2.5 64 0.5", "move Bob 4.5 64 0.5", "tick 30");
		assertNotSaw("HAWK: Bob failed speed");
		// once the mark clears, the same knockback is a speed failure
		run("move Bob 6.5 64 0.5", "move Bob 8.5 64 0.5");
		assertSaw("HAWK: Bob failed speed");
	}

	@Test
	void packetLimitsGrowWithServerLag() {
		floorWithStaffAnd("Bob");
		run("packet Bob STATISTICS 4");
		assertSaw("[Staff] HAWK: Bob failed packets. (4 packets), VL: 2");
		run("tick 20");
		// A task sleeping 110 ms every tick holds the server under ten ticks a second; the same
		// four statistics packets then stay within the raised limit, leaving one alert in all.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(null, () -> {
			try {
				Thread.sleep(110);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}, 0, 1);
		run("tick 40", "packet Bob STATISTICS 4");
		assertEquals(1, lines("[Staff] HAWK: Bob failed packets").size());
	}

	@Test
	void packetsHeldThroughAStallAreJudgedWithTheStallCounted() throws InterruptedException {
		floorWithStaffAnd("Dan");
		walk("Dan", 0.5, 0.5, 0, 0.2, 15);
		// The 15 walk moves and 60 packets make 75 POSITION packets in a second, 50 over the 25
		// allowed, hence VL 50.
		run("packet Dan POSITION 60");
		assertSaw("[Staff] HAWK: Dan failed packets. (75 packets), VL: 50");
		// the same packets held through a 3-second stall
		run("tick 45");
		walk("Dan", 0.5, 3.5, 0, -0.2, 15);
		// The 3-second sleep before the same 75 packets must be counted as time, so no second
		// alert follows.
		Thread.sleep(3000);
		run("packet Dan POSITION 60");
		assertEquals(1, lines("[Staff] HAWK: Dan failed packets").size());
	}

	@Test
	void moveLimitGrowsWithClientLatencyOfTheSecondThatJustEnded() {
		// Bob's client holds its packets back from tick 23 until after the second ends at tick 41
		run("fill -20 63 -20 20 63 20 STONE", "join Staff hawk.notify", "join Bob", "move Bob 0.5 64 0.6", "tick 22", "lag Bob 19", "tick 19");
		// The 19 held packets raise the allowance for the second just ended, so 90 moves pass; 20
		// ticks later the allowance is gone and the same 90 reach VL 50.
		run(moves("Bob", 90));
		assertNotSaw("HAWK: Bob");
		run("tick 20");
		run(moves("Bob", 90));
		assertSaw("[Staff] HAWK: Bob failed packets; sent too many moves, VL: 50");
	}

	@Test
	void aJoinMidSecondIsNotReadAsLatency() {
		run("fill -20 63 -20 20 63 20 STONE", "join Staff hawk.notify", "tick 15", "join Bob");
		// The first walk begins mid-second after the join; the alert count must simply double
		// after a 200-tick wait, so the partial second adds no latency allowance.
		walkHitting("Bob", 60);
		int alerts = lines("[Staff] HAWK: Bob failed attack reach").size();
		run("tick 200");
		walkHitting("Bob", 60);
		assertEquals(2 * alerts, lines("[Staff] HAWK: Bob failed attack reach").size());
	}

	/** Walks along x a tenth of a block a tick, hitting a mob 3.7 blocks ahead each tick. */
	void walkHitting(String name, int steps) {
		for (int i = 1; i <= steps; i++)
			run("move " + name + " " + (-6 + i * 0.1) + " 64 0.5", "mob Zed " + (-6 + i * 0.1) + " 64 4.2", "attack " + name + " Zed", "tick");
	}

	String[] moves(String name, int count) {
		String[] lines = new String[count];
		for (int i = 0; i < count; i++)
			lines[i] = "move " + name + " 0.5 64 " + (i % 2 == 0 ? "0.5" : "0.6");
		return lines;
	}

	@Test
	void blockingAndPhasingCountsFallBackAsTheirWindowsEnd() {
		floorWithStaffAnd("Bob");
		run("blocking Bob on");
		// Every move shifts x by a full block while blocking and claiming ground; 66 ticks reach
		// VL 3.
		for (int i = 0; i < 66; i++)
			run("move Bob " + (i % 2 == 0 ? 0.5 : 1.5) + " 64 0.5 ground", "tick");
		assertSaw("[Staff] HAWK: Bob failed blocking speed, VL: 3");
		// the blocking counts are zeroed once a minute
		run("blocking Bob off", "tick 1100", "blocking Bob on");
		for (int i = 0; i < 20; i++)
			run("move Bob " + (i % 2 == 0 ? 0.5 : 1.5) + " 64 0.5 ground", "tick");
		assertEquals(2, lines("[Staff] HAWK: Bob failed blocking speed, VL: 1").size());
		assertNotSaw("blocking speed, VL: 4");
		// five phasing violations inside stone, two minutes apart, never add up to the tenth
		run("blocking Bob off", "tick 40", "fill -1 64 -1 1 65 1 STONE");
		// Two batches of 35 moves 2400 ticks apart stay below VL 10; a third batch only 20 ticks
		// after the second reaches it.
		run(moves("Bob", 35));
		run("tick 2400");
		run(moves("Bob", 35));
		assertNotSaw("phasing");
		run("tick 20");
		run(moves("Bob", 35));
		assertSaw("[Staff] HAWK: Bob is most likely phasing through STONE! VL: 10");
	}
}
