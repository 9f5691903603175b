/*
 * Drives the plugin through a scripted server to check its start-up and shutdown log lines, the
 * permission gate on /hawk, the help and usage replies, and how /hawk notify and /hnotify switch
 * in-game alerts off and on for a staff player while the console keeps logging every failure.
 */
package me.Solvovan.HawkLite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartAndCommandTest extends Harness {

	@Test
	void enablesBindsCommandsAndRunsTasksAndDisables() {
		assertSaw("[INFO] [HawkLite] Hawk Anticheat DEMO has been enabled.");
		// every repeating task runs over a second of ticks without an exception (checked after each test)
		floorWithStaffAnd("Bob");
		run("Bob: /hawk");
		assertSaw("[Bob] You do not have permission to execute this command.");
		run("stop");
		assertSaw("[INFO] [HawkLite] Hawk Anticheat has been disabled.");
	}

	@Test
	void hawkShowsHelpToConsoleAndAdminsAndUsageOtherwise() {
		// Three /hawk calls: the console's and the admin's bare /hawk are expected to print the
		// help, and the admin's unknown subcommand only the usage line.
		run("join Admin hawk.admin", "/hawk", "Admin: /hawk", "Admin: /hawk foo");
		assertEquals(2, lines("/hawk notify: toggle violation notifications.").size());
		assertSaw("[Admin] /hawk [notify]");
	}

	@Test
	void notifyTogglesAlertsOffAndOnForStaffOnly() {
		floorWithStaffAnd("Bob");
		run("Staff: /hawk notify", "/hawk notify");
		assertSaw("[Staff] In-game notifications are now turned OFF.");
		assertSaw("Only players can use this command.");
		// Each move jumps 3 blocks, a speed failure, so with Staff's notifications off the
		// failures may show only as console INFO lines.
		run("move Bob 0.5 64 3", "move Bob 0.5 64 6", "move Bob 0.5 64 9", "move Bob 0.5 64 12");
		assertNotSaw("[Staff] HAWK");
		assertSaw("[INFO] HAWK: Bob failed speed");
		run("Staff: /hnotify", "move Bob 0.5 64 15", "move Bob 0.5 64 18");
		assertSaw("[Staff] In-game notifications are now turned ON.");
		assertSaw("[Staff] HAWK: Bob failed speed");
		// a player without hawk.notify never gets alerts
		assertNotSaw("[Bob] HAWK");
	}
}
