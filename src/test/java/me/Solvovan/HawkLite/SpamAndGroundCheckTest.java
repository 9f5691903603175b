package me.Solvovan.HawkLite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SpamAndGroundCheckTest extends Harness {

	/** n moves in place in one tick. */
	private void moves(String player, int n) {
		for (int i = 0; i < n; i++)
			run("move " + player + " 0.5 64 0.5");
	}

	/** n ticks, each after a step of dz along z; returns the new z. */
	private double walk(String player, double z, double dz, int n) {
		for (int i = 0; i < n; i++)
			run("move " + player + " 0.5 64 " + (z += dz), "tick");
		return z;
	}

	private void toggles(String state, int n) {
		for (int i = 0; i < n; i++)
			run(state + " Bob " + (i % 2 == 0 ? "on" : "off"));
	}

	@Test
	void moveSpamAlertsAt50PastTheLatencyAllowanceAndKicksPast200() {
		// Bob's client held back all but one of the second's packets: 19 missing give 950 ms, 31 more moves
		run("fill -20 63 -20 20 63 20 STONE", "join Staff hawk.notify hawk.admin", "join Bob", "join Eve", "move Bob 0.5 64 0.5", "tick 2", "lag Bob 19", "tick 19");
		moves("Eve", 75);
		moves("Bob", 106);
		assertNotSaw("sent too many moves");
		moves("Eve", 1);
		moves("Bob", 1);
		assertSaw("[Staff] HAWK: Eve failed packets; sent too many moves, VL: 50");
		assertSaw("[Staff] HAWK: Bob failed packets; sent too many moves, VL: 50");
		moves("Eve", 150);
		assertNotSaw("[KICK]");
		moves("Eve", 1);
		assertSaw("[KICK] Eve: Extreme Latency?");
		// a move every tick for 5 s stays under the limit each second
		for (int i = 0; i < 100; i++)
			run("move Staff 0.5 64 0.5", "tick");
		assertNotSaw("Staff failed packets");
	}

	@Test
	void toggleSpamPast15ASecondAlertsOnEvery10thViolation() {
		floorWithStaffAnd("Bob");
		// 15 a second for 2 s is allowed
		for (int s = 0; s < 2; s++) {
			toggles("sneak", 15);
			toggles("sprint", 15);
			run("tick 20");
		}
		toggles("sneak", 24);
		assertNotSaw("toggle speed");
		toggles("sneak", 10);
		toggles("sprint", 25);
		assertEquals(1, lines("[Staff] HAWK: Bob failed sneak toggle speed").size());
		assertSaw("[Staff] HAWK: Bob failed sneak toggle speed, VL: 10");
		assertSaw("[Staff] HAWK: Bob failed sprint toggle speed, VL: 10");
		toggles("sneak", 1);
		assertSaw("[Staff] HAWK: Bob failed sneak toggle speed, VL: 20");
	}

	@Test
	void sneakSpeedAlertsOnTheThirdFastSampleInOneResetWindow() {
		floorWithStaffAnd("Bob");
		run("sneak Bob on");
		double z = walk("Bob", -18, 0.06, 50);
		assertNotSaw("sneak speed");
		// fast samples read at ticks 81, 91 | reset at 101 | 101, 111: never three in a window
		walk("Bob", z, 0.3, 49);
		assertNotSaw("sneak speed");
		run("tick");
		assertSaw("[Staff] HAWK: Bob failed sneak speed, VL: 1");
	}

	@Test
	void blockingSpeedAlertsOnlyWhenMovingFastWhileBlocking() {
		floorWithStaffAnd("Bob");
		// sprinting until two ticks before the check, then blocking at a crawl
		run("sprint Bob on");
		double z = walk("Bob", -18, 0.28, 18);
		run("sprint Bob off", "blocking Bob on");
		z = walk("Bob", z, 0.04, 40);
		assertNotSaw("blocking speed");
		walk("Bob", z, 0.3, 25);
		assertSaw("[Staff] HAWK: Bob failed blocking speed, VL: 1");
	}

	@Test
	void waterWalkAlertsOnlyWhenStillOnTheSurface10TicksLater() {
		floorWithStaffAnd("Bob");
		run("fill 3 62 3 12 63 12 WATER");
		// swimming, bobbing up to the surface at the check of tick 31 and back under before tick 41
		run("move Bob 7.5 63.2 7.5", "tick 9", "move Bob 7.5 64 7.5", "tick 2", "move Bob 7.5 63.2 7.5", "tick 18");
		assertNotSaw("water walk");
		run("move Bob 7.5 64 7.5", "tick 20");
		assertSaw("[Staff] HAWK: Bob failed water walk, VL: 1");
	}

	@Test
	void noFallAlertsWhenALandingTakesNoDamage() {
		run("spawn 5.5 70 5.5", "fill 5 64 5 5 69 5 STONE", "join Eve");
		floorWithStaffAnd("Bob");
		// Bob falls 6 blocks honestly and takes the fall damage; Eve claims ground all the way down
		run("move Bob 5.5 70 5.5", "move Eve 5.5 70 5.5", "tick");
		for (int y = 70; y >= 64; y--)
			run("move Bob 6.5 " + y + " 5.5", "move Eve 6.5 " + y + " 5.5 ground", "tick");
		run("tick 5");
		assertSaw("[Staff] HAWK: Eve failed no fall. (fell 6.0 blocks), VL: 1");
		assertNotSaw("Bob failed no fall");
	}

	@Test
	void scaffoldAlertsOnFourBlocksUnderTheFeetInHalfASecond() {
		floorWithStaffAnd("Bob");
		// bridging off the floor's edge at two blocks a second
		for (int z = 21; z < 25; z++)
			run("move Bob 0.5 64 " + (z + 0.5), "place Bob 0 63 " + z + " STONE", "tick 10");
		assertNotSaw("scaffold");
		for (int z = 25; z < 29; z++)
			run("move Bob 0.5 64 " + (z + 0.5), "place Bob 0 63 " + z + " STONE", "tick");
		run("tick 10");
		assertSaw("[Staff] HAWK: Bob failed scaffold, VL: 1");
	}
}
