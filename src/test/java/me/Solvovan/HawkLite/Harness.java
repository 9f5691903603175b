package me.Solvovan.HawkLite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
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

	/** A static field of one of the plugin's classes, as the server loaded them. */
	static Object pluginField(String className, String name) throws Exception {
		ClassLoader loader = Bukkit.getServer().getPluginManager().getPlugin("HawkLite").getClass().getClassLoader();
		Field field = Class.forName(className, true, loader).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** A stone floor under y 64 around the origin, staff with notifications, and the player who is checked. */
	void floorWithStaffAnd(String player) {
		run("fill -20 63 -20 20 63 20 STONE", "join Staff hawk.notify hawk.admin", "join " + player, "tick 21");
	}
}
