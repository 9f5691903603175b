package me.Solvovan.HawkLite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CombatCheckTest extends Harness {
	private int yaw;

	// aimed hits (within 45/distance degrees, yaw -35 is 325) in all four quadrants and on the axes pass; hits 20 degrees off are violations, every 5th alerts
	@Test
	void attackAngleFlagsHitsOffTheBearing() throws Exception {
		floorWithStaffAnd("Bob");
		run("mob A 2.5 64 2.5", "mob B -1.5 64 2.5", "mob C -1.5 64 -1.5", "mob D 2.5 64 -1.5", "mob E 3.5 64 0.5", "mob N 0.5 64 -2.5");
		for (String aim : new String[] {"A -35", "B 55", "C 145", "D 235", "E 270", "N 180"}) {
			run("move Bob 0.5 64 0.5 " + aim.substring(2) + " 0");
			hits("Bob", aim.substring(0, 1), 5);
		}
		assertNotSaw("attack angle");
		run("move Bob 0.5 64 0.5 335 0");
		hits("Bob", "A", 5);
		run("move Bob 0.5 64 0.5 290 0");
		hits("Bob", "E", 5);
		assertEquals(2, lines("[Staff] HAWK: Bob failed attack angle").size());
		assertSaw("[Staff] HAWK: Bob failed attack angle. (20.0degrees offset), VL: 5");
		// the mobs hit are held by no map afterwards
		for (String name : new String[] {"victimX", "victimZ"})
			assertEquals(0, ((Map<?, ?>) pluginField("combat.AttackAngleCheck", name)).size());
	}

	// angle violations are zeroed on the one-second task's 60th run (tick 1181), not before
	@Test
	void attackAngleCountsClearOnEverySixtiethSecond() {
		floorWithStaffAnd("Bob");
		run("mob A 2.5 64 2.5");
		hits("Bob", "A", 4);
		run("tick 1140");
		hits("Bob", "A", 1);
		assertSaw("[Staff] HAWK: Bob failed attack angle. (45.0degrees offset), VL: 5");
		hits("Bob", "A", 4);
		run("tick 20");
		hits("Bob", "A", 1);
		assertEquals(1, lines("[Staff] HAWK: Bob failed attack angle").size());
	}

	// a hit from farther than 3.5 blocks is a violation, every 5th alerts with the distance; 3.5 itself passes
	@Test
	void attackReachFlagsHitsBeyondThreeAndAHalf() {
		floorWithStaffAnd("Bob");
		run("mob A 0.5 64 4", "mob B 0.5 64 4.5");
		hits("Bob", "A", 5);
		assertNotSaw("attack reach");
		hits("Bob", "B", 5);
		assertSaw("[Staff] HAWK: Bob failed attack reach. (4.0m), VL: 5");
	}

	// hits count once more than 25 position packets in a second marked the player, until every 2nd second's end; every 5th alerts
	@Test
	void criticalsFlagsHitsWhileMarkedByPositionFlood() {
		floorWithStaffAnd("Bob");
		run("mob A 0.5 64 2.5", "packet Bob POSITION 25");
		hits("Bob", "A", 5);
		assertNotSaw("criticals");
		run("packet Bob POSITION");
		hits("Bob", "A", 5);
		assertSaw("[Staff] HAWK: Bob failed criticals, VL: 5");
		run("tick 20");
		hits("Bob", "A", 5);
		assertSaw("[Staff] HAWK: Bob failed criticals, VL: 10");
		run("tick 20");
		hits("Bob", "A", 5);
		assertNotSaw("criticals, VL: 15");
	}

	// 2 hits between the 2-tick resets pass; more (here across a tick) are violations, every 3rd alerts
	@Test
	void fightMultipleFlagsMoreThanTwoHitsInTwoTicks() {
		floorWithStaffAnd("Bob");
		run("mob A 0.5 64 2.5");
		for (int i = 0; i < 3; i++) {
			hits("Bob", "A", 2);
			run("tick 2");
		}
		assertNotSaw("fight multiple");
		hits("Bob", "A", 2);
		run("tick");
		hits("Bob", "A", 3);
		assertEquals(1, lines("[Staff] HAWK: Bob failed fight multiple").size());
		assertSaw("[Staff] HAWK: Bob failed fight multiple. (attacked 5 times a tick), VL: 3");
	}

	// hits on a target behind a solid block are violations, every 5th alerts; a visible target passes
	@Test
	void killAuraFlagsHitsOutOfSight() {
		floorWithStaffAnd("Bob");
		run("mob A -2.5 64 0.5", "mob B 0.5 64 3.5", "fill -1 64 2 1 65 2 STONE");
		hits("Bob", "A", 5);
		assertNotSaw("kill aura");
		hits("Bob", "B", 5);
		assertSaw("[Staff] HAWK: Bob failed kill aura. (hit a target out of sight), VL: 5");
	}

	// more than 3 turns over 45 degrees in a second of fighting is a violation; snaps before a hit or a second after it, 3 snaps or slow turns pass
	@Test
	void aimFlagsSnappingTurnsWhileFighting() {
		floorWithStaffAnd("Bob");
		run("mob A 0.5 64 2.5");
		turns(90, 4);
		hits("Bob", "A", 1);
		turns(90, 3);
		turns(40, 6);
		run("tick 20");
		turns(90, 4);
		run("tick 20");
		assertNotSaw("failed aim");
		hits("Bob", "A", 1);
		run("tick 10");
		turns(90, 4);
		run("tick 10");
		assertSaw("[Staff] HAWK: Bob failed aim, VL: 1");
	}

	// at least 2 hits averaging over 3.3 blocks in a second are a violation; hits from 3 blocks or one long hit pass
	@Test
	void reachFlagsLongAverageOverASecond() {
		floorWithStaffAnd("Bob");
		run("mob A 0.5 64 3.5", "mob B 0.5 64 4.5");
		hits("Bob", "A", 3);
		run("tick 20", "attack Bob B", "tick 20");
		assertNotSaw("failed reach");
		run("attack Bob A", "attack Bob B", "tick 20");
		assertSaw("[Staff] HAWK: Bob failed reach. (3.5m on average), VL: 1");
	}

	// hawk.bypass skips every combat check: the same cheating alerts for Ann, not for Bob
	@Test
	void bypassSkipsCombatChecks() {
		run("join Ann");
		floorWithStaffAnd("Bob hawk.bypass");
		run("mob A 3.5 64 3.5", "fill 2 64 2 2 65 2 STONE");
		for (String name : new String[] {"Ann", "Bob"}) {
			run("packet " + name + " POSITION 26");
			hits(name, "A", 5);
			for (int i = 1; i <= 4; i++)
				run("move " + name + " 0.5 64 0.5 " + i * 90 + " 0");
		}
		run("tick 20");
		for (String check : new String[] {"attack angle", "attack reach", "criticals", "fight multiple", "kill aura", "aim", "reach."})
			assertSaw("[Staff] HAWK: Ann failed " + check);
		assertNotSaw("Bob failed");
	}

	private void hits(String attacker, String target, int n) {
		for (int i = 0; i < n; i++)
			run("attack " + attacker + " " + target);
	}

	/** Bob turns n times by step degrees on the spot. */
	private void turns(int step, int n) {
		for (int i = 0; i < n; i++)
			run("move Bob 0.5 64 0.5 " + (yaw = (yaw + step) % 360) + " 0");
	}
}
