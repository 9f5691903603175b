// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, main class and commands. */
public final class PluginDescriptionFile {
	private final Map<String, Object> map;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) {
		Map<String, Object> read = new Yaml().load(stream);
		map = read == null ? Collections.<String, Object>emptyMap() : read;
	}

	public String getName() {
		return String.valueOf(map.get("name"));
	}

	public String getMain() {
		return String.valueOf(map.get("main"));
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
		Object declared = map.get("commands");
		if (declared instanceof Map)
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) declared).entrySet())
				commands.put(entry.getKey(), entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : new LinkedHashMap<String, Object>());
		return commands;
	}
}
