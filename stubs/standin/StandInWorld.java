// Stand-in for the Minecraft server (not the real server): a world of blocks, AIR wherever nothing was set.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Maps coordinates to block types; setType only stores the type, where Bukkit's setType also
 * applies physics.
 */
public final class StandInWorld implements World {
	private final String name;
	private final Map<String, Material> blocks = new HashMap<>();

	public StandInWorld(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Block getBlockAt(final int x, final int y, final int z) {
		final String key = x + "," + y + "," + z;
		return new Block() {
			@Override
			public Material getType() {
				Material type = blocks.get(key);
				return type == null ? Material.AIR : type;
			}

			@Override
			public void setType(Material type) {
				blocks.put(key, type);
			}

			@Override
			public Location getLocation() {
				return new Location(StandInWorld.this, x, y, z);
			}
		};
	}
}
