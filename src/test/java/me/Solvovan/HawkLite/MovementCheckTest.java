package me.Solvovan.HawkLite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.function.IntFunction;

import org.junit.jupiter.api.Test;

class MovementCheckTest extends Harness {

	/** n moves, one a tick: move(i) for i = 1..n. */
	private void ticks(int n, IntFunction<String> move) {
		for (int i = 1; i <= n; i++)
			run(move.apply(i), "tick");
	}

	/** A normal jump on the floor: up 1.25 blocks and down, never more than 0.45 a tick. */
	private void jump() {
		run("move Bob 0.5 64 0.5", "tick");
		ticks(10, i -> "move Bob 0.5 " + (64 + i * (10 - i) * 0.05) + " 0.5");
	}

	/** Teleported up to y and left there until the teleport grace ends. */
	private void upTo(double x, double y) {
		run("tp Bob " + x + " " + y + " 0.5", "tick 21");
	}

	/** From y 70 down 2.5 blocks in one move. */
	private void drop(double x) {
		upTo(x, 70);
		run("move Bob " + x + " 70 0.5", "move Bob " + x + " 70 0.5", "move Bob " + x + " 67.5 0.5");
	}

	/** Bob is teleported into the block from open air, then out of it for that cause. */
	private void hop(int n, String cause) {
		for (int i = 0; i < n; i++)
			run("tp Bob 3.5 64 0.5 UNKNOWN", "tp Bob 0.5 64 0.5 " + cause);
	}

	// a walk of 0.3 a tick passes; a 3-block move fails at once
	@Test
	void speedAlertsOnLongMovesButNotOnAWalk() {
		floorWithStaffAnd("Bob");
		ticks(30, i -> "move Bob 0.5 64 " + (0.5 + 0.3 * i));
		assertNotSaw("failed speed");
		run("move Bob 0.5 64 12.5");
		assertSaw("[Staff] HAWK: Bob failed speed, VL: 1");
	}

	// steps of 0.4 fail a plain walk, but pass with Speed; steps of 0.6 pass after recent damage
	@Test
	void speedEffectAndRecentDamageRaiseTheSpeedLimit() {
		run("join Carl", "join Dan");
		floorWithStaffAnd("Bob");
		run("effect Carl SPEED", "move Dan 4.5 64 0.5", "damage Dan FIRE 1");
		ticks(10, i -> "move Dan 4.5 64 " + (0.5 + 0.6 * i));
		ticks(10, i -> "move Carl 2.5 64 " + (0.5 + 0.4 * i));
		ticks(10, i -> "move Bob 0.5 64 " + (0.5 + 0.4 * i));
		assertSaw("[Staff] HAWK: Bob failed speed, VL: 1");
		assertNotSaw("Carl failed");
		assertNotSaw("Dan failed");
	}

	// a normal jump passes; rising 1 block in a move, or dropping past a block above, fails
	@Test
	void verticalSpeedAlertsOnRisingFastOrFallingThroughABlock() {
		floorWithStaffAnd("Bob");
		jump();
		assertNotSaw("vertical");
		run("move Bob 0.5 65 0.5");
		assertSaw("[Staff] HAWK: Bob failed vertical speed, VL: 1");
		// the same drop in open air, then through the block Bob stood on
		run("fill 0 69 0 0 69 0 STONE");
		drop(5.5);
		assertNotSaw("vertical speed, VL: 2");
		drop(0.5);
		assertSaw("[Staff] HAWK: Bob failed vertical speed, VL: 2");
	}

	// a 1.25-block jump passes; rising 1.35 above the ground fails
	@Test
	void highJumpAlertsOnRisingPastTheAllowance() {
		floorWithStaffAnd("Bob");
		jump();
		assertNotSaw("Jumped");
		ticks(3, i -> "move Bob 0.5 " + (64 + 0.45 * i) + " 0.5");
		assertSaw("[Staff] HAWK: Bob failed flight. Jumped higher than normal, VL: 1");
	}

	// descending 0.25 a tick passes; staying at one height in open air fails
	@Test
	void hoverAlertsInOpenAirWithoutDescending() {
		floorWithStaffAnd("Bob");
		upTo(0.5, 75);
		ticks(20, i -> "move Bob 0.5 " + (75 - 0.25 * i) + " 0.5");
		assertNotSaw("Hovered");
		ticks(20, i -> "move Bob " + (0.5 + 0.1 * i) + " 70 0.5");
		assertSaw("[Staff] HAWK: Bob failed flight. Hovered in the air, VL: 1");
	}

	// a drop of 2.25 blocks over 9 ticks in open air fails
	@Test
	void flyAlertsOnASlowDropInOpenAir() {
		floorWithStaffAnd("Bob");
		upTo(0.5, 75);
		ticks(20, i -> "move Bob 0.5 " + (75 - 0.25 * i) + " 0.5");
		assertSaw("[Staff] HAWK: Bob failed fly, VL: 1");
	}

	// falling freely passes; 0.4 blocks per 10 ticks fails (on a tick phase Fly's teleport mark leaves alone)
	@Test
	void glideAlertsOnComingDownSlowlyButNotOnFallingFreely() {
		floorWithStaffAnd("Bob");
		upTo(0.5, 200);
		ticks(40, i -> "move Bob 0.5 " + (200 - 0.04 * i * i) + " 0.5");
		assertNotSaw("failed glide");
		assertNotSaw("failed fly");
		upTo(0.5, 100);
		ticks(40, i -> "move Bob 0.5 " + (100 - 0.04 * i) + " 0.5");
		assertSaw("[Staff] HAWK: Bob failed glide, VL: 1");
	}

	// standing on the floor passes; the 10th move inside a stone block alerts, the 9th not
	@Test
	void groundSpoofAlertsOnEveryTenthMoveInsideABlock() {
		floorWithStaffAnd("Bob");
		run("fill 3 64 0 3 65 0 STONE");
		ticks(20, i -> "move Bob 0.5 64 0.5");
		ticks(9, i -> "move Bob 3.5 64 0.5");
		assertNotSaw("ground spoof");
		ticks(1, i -> "move Bob 3.5 64 0.5");
		assertSaw("[Staff] HAWK: Bob failed ground spoof. (inside STONE), VL: 10");
	}

	// one move a tick inside a block passes; moves past the 29th in a second count, alerting once at 10
	@Test
	void phasingCountsMoveSpamInsideABlockOnEveryTenth() {
		floorWithStaffAnd("Bob");
		run("fill 3 64 0 3 65 0 STONE");
		ticks(20, i -> "move Bob 3.5 64 0.5");
		assertNotSaw("phasing");
		for (int i = 0; i < 45; i++)
			run("move Bob 3.5 64 0.5");
		assertEquals(Arrays.asList("[Staff] HAWK: Bob is most likely phasing through STONE! VL: 10"), lines("[Staff] HAWK: Bob is"));
	}

	// only UNKNOWN teleports out of a block count; Speed's flags while inside a wall count too
	@Test
	void phasingCountsUnknownTeleportsOutOfABlockAndSpeedFlagsInsideOne() {
		floorWithStaffAnd("Bob");
		run("fill 3 64 -20 3 65 20 STONE");
		hop(10, "COMMAND");
		hop(9, "UNKNOWN");
		assertNotSaw("Internal");
		hop(1, "UNKNOWN");
		assertSaw("[Staff] HAWK: Internal anticheat detected Bob move worongly! VL: 10");
		run("effect Bob SPEED");
		ticks(40, i -> "move Bob 3.5 64 " + (-15 + 0.5 * i));
		assertSaw("[Staff] HAWK: Bob is most likely phasing through STONE! VL: 20");
	}
}
