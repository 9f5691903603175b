// Stand-in for the Minecraft server (not the real server): an entity, such as a mob, with a name and a place.
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class StandInEntity implements Entity {
	protected final StandInServer server;
	private final String name;
	Location location;

	StandInEntity(StandInServer server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location.clone();
	}

	@Override
	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public boolean isOnGround() {
		return standsOnSolid();
	}

	/** Whether a solid block lies right under the feet: where an honest client says it is on the ground. */
	final boolean standsOnSolid() {
		return location.clone().subtract(0, 0.01, 0).getBlock().getType().isSolid();
	}

	@Override
	public boolean isInsideVehicle() {
		return false;
	}

	public String getName() {
		return name;
	}

	/** Eye height above the feet. */
	double eyeHeight() {
		return 1.62;
	}
}
