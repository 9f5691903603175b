package me.Solvovan.HawkLite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerOptions;
import com.comphenix.protocol.events.PacketListener;

class PacketCheckTest extends Harness {

	// FLYING over 20 alerts every 100th and kicks past 500; POSITION over 25 alerts every 50th and kicks past 150; POSITION_LOOK over 25 only kicks past 150
	@Test
	void movementFloodsAlertOnMultiplesAndKickPastTheirLimits() {
		run("join Ann", "join Cid");
		floorWithStaffAnd("Bob");
		// the tick's own packet from each client is Bob's 520th FLYING
		run("packet Bob FLYING 519", "packet Ann POSITION 175", "packet Cid POSITION_LOOK 175", "tick");
		assertEquals(5, lines("[Staff] HAWK: Bob failed packets; sent too many flying packets.").size());
		assertSaw("[Staff] HAWK: Bob failed packets; sent too many flying packets. (120 packets), VL: 100");
		assertEquals(3, lines("[Staff] HAWK: Ann failed packets.").size());
		assertSaw("[Staff] HAWK: Ann failed packets. (75 packets), VL: 50");
		assertNotSaw("Cid failed");
		assertNotSaw("[KICK]");
		run("tick", "packet Ann POSITION", "packet Cid POSITION_LOOK", "tick");
		for (String name : new String[] {"Bob", "Ann", "Cid"})
			assertSaw("[KICK] " + name + ": Extreme latency?");
	}

	// ProtocolLib hands client packets to the network threads' listeners unless they ask for SYNC; these counts share their maps with the main thread's tasks
	@Test
	void clientPacketListenersRunOnTheMainThread() {
		int sync = 0;
		for (PacketListener listener : ProtocolLibrary.getProtocolManager().getPacketListeners())
			if (!listener.getReceivingWhitelist().getTypes().isEmpty() && listener.getReceivingWhitelist().getOptions().contains(ListenerOptions.SYNC))
				sync++;
		assertEquals(4, sync);
	}

	// a POSITION flood zeroes SpeedCheck's count only once BlockSurroundCheck flagged the player (open floor: from its 4th run, tick 31)
	@Test
	void positionFloodZeroesSpeedCountOnlyForSurroundFlagged() {
		floorWithStaffAnd("Bob");
		run("move Bob 0.5 64 0.5");
		walkAndFlood(0.5);
		assertSaw("[Staff] HAWK: Bob failed speed, VL: 1");
		run("tick 20");
		walkAndFlood(3);
		assertNotSaw("failed speed, VL: 2");
	}

	// more than 3 keep-alives a second: an alert every 5th violation, a kick past 20
	@Test
	void keepAliveFloodAlertsEveryFifthAndKicksPastTwenty() {
		floorWithStaffAnd("Bob");
		run("packet Bob KEEP_ALIVE 23", "tick");
		assertSaw("[Staff] HAWK: Bob failed packets. (8 packets), VL: 5");
		assertEquals(4, lines("[Staff] HAWK: Bob failed").size());
		assertNotSaw("[KICK]");
		run("packet Bob KEEP_ALIVE", "tick");
		assertSaw("[KICK] Bob: Extreme latency?");
	}

	// more than 2 statistics packets a second (counts start again each second): an alert every 2nd violation, a kick past 5
	@Test
	void statisticsFloodAlertsEverySecondViolationAndKicksPastFive() {
		floorWithStaffAnd("Bob");
		run("packet Bob STATISTICS 2", "tick 20", "packet Bob STATISTICS 7");
		assertEquals(2, lines("[Staff] HAWK: Bob failed").size());
		assertSaw("[Staff] HAWK: Bob failed packets. (4 packets), VL: 2");
		assertNotSaw("[KICK]");
		run("packet Bob STATISTICS");
		assertSaw("[KICK] Bob: Packet abuse");
	}

	/** Five half-block steps (over the speed limit) with a POSITION flood before the last. */
	private void walkAndFlood(double z) {
		for (int i = 1; i <= 4; i++)
			run("move Bob 0.5 64 " + (z + i / 2.0));
		run("packet Bob POSITION 26", "move Bob 0.5 64 " + (z + 2.5));
	}
}
