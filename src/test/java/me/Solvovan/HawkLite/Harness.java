package me.Solvovan.HawkLite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Console;

/**
 * Starts the stand-in server with the plugin enabled from plugin.yml, as the server does, and
 * plays console lines. Every test fails if the plugin logged an exception.
 */
abstract class Harness {
	Console console;

	@BeforeEach
	void startServer() throws Exception {
		console = Console.start(false);
	}

	@AfterEach
	void noExceptions() {
		console.run("stop");
		assertEquals(new ArrayList<String>(), lines("[SEVERE]"));
	}

	void run(String... lines) {
		for (String line : lines)
			console.run(line);
	}

	/** The output lines holding this text. */
	List<String> lines(String text) {
		List<String> found = new ArrayList<>();
		for (String line : console.output())
			if (line.contains(text))
				found.add(line);
		return found;
	}

	void assertSaw(String text) {
		assertTrue(!lines(text).isEmpty(), "no line with '" + text + "' in " + console.output());
	}

	void assertNotSaw(String text) {
		assertEquals(new ArrayList<String>(), lines(text));
	}

	/** A stone floor under y 64 around the origin, staff with notifications, and the player who is checked. */
	void floorWithStaffAnd(String player) {
		run("fill -20 63 -20 20 63 20 STONE", "join Staff hawk.notify hawk.admin", "join " + player, "tick 21");
	}
}
