// Stand-in for the Minecraft server's Bukkit API (not the real server): only what the plugin and ProtocolLib call.
// Solid as in the game: full blocks, stairs, slabs, fences, walls, doors, panes, signs, sand and gravel.
package org.bukkit;

public enum Material {
	AIR(false), STONE(true), GRASS(true), DIRT(true), COBBLESTONE(true), WOOD(true), GLASS(true), SAND(true), GRAVEL(true),
	ICE(true), PACKED_ICE(true), SNOW(false), WATER(false), STATIONARY_WATER(false), LAVA(false), STATIONARY_LAVA(false),
	LONG_GRASS(false), DOUBLE_PLANT(false), YELLOW_FLOWER(false), RED_ROSE(false), CARPET(false), TORCH(false),
	LADDER(false), VINE(false), WOOD_BUTTON(false), STONE_BUTTON(false), STONE_PLATE(false), WOOD_PLATE(false),
	REDSTONE_WIRE(false), TRIPWIRE(false), PORTAL(false), STEP(true), WOOD_STAIRS(true), COBBLESTONE_STAIRS(true),
	ACACIA_STAIRS(true), QUARTZ_STAIRS(true), SMOOTH_STAIRS(true), SPRUCE_WOOD_STAIRS(true), FENCE(true),
	FENCE_GATE(true), COBBLE_WALL(true), WOODEN_DOOR(true), IRON_DOOR_BLOCK(true), TRAP_DOOR(true), THIN_GLASS(true),
	SIGN_POST(true), WALL_SIGN(true);

	private final boolean solid;

	Material(boolean solid) {
		this.solid = solid;
	}

	public boolean isSolid() {
		return solid;
	}
}
