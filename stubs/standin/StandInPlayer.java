// Stand-in for the Minecraft server (not the real server): an online player, with the state its client reports.
package standin;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public final class StandInPlayer extends StandInEntity implements Player {
	final Set<String> permissions = new HashSet<>();
	final Set<PotionEffectType> effects = EnumSet.noneOf(PotionEffectType.class);
	GameMode gameMode = GameMode.SURVIVAL;
	double health = 20;
	boolean sneaking, sprinting, blocking, flying, inVehicle;
	/** What the client said of the ground with its last move. */
	boolean onGround;
	double fallDistance;
	/** Whether the player moved since the client's last movement packet. */
	boolean moved;
	/** Ticks the client still holds its movement packets back, and how many it holds. */
	int lagTicks, held;

	StandInPlayer(StandInServer server, String name, Location location) {
		super(server, name, location);
		onGround = standsOnSolid();
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + getName() + "] " + ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	@Override
	public boolean isOnGround() {
		return onGround;
	}

	@Override
	public boolean isInsideVehicle() {
		return inVehicle;
	}

	@Override
	public boolean isFlying() {
		return flying;
	}

	@Override
	public boolean isSneaking() {
		return sneaking;
	}

	@Override
	public boolean isSprinting() {
		return sprinting;
	}

	@Override
	public boolean isBlocking() {
		return blocking;
	}

	@Override
	public GameMode getGameMode() {
		return gameMode;
	}

	@Override
	public double getHealth() {
		return health;
	}

	@Override
	public boolean hasPotionEffect(PotionEffectType type) {
		return effects.contains(type);
	}

	@Override
	public boolean hasLineOfSight(Entity other) {
		StandInEntity target = (StandInEntity) other;
		Location from = getLocation().add(0, eyeHeight(), 0);
		Location to = target.getLocation().add(0, target.eyeHeight(), 0);
		if (from.getWorld() != to.getWorld())
			return false;
		int steps = (int) Math.ceil(from.distance(to) * 10);
		for (int i = 1; i < steps; i++) {
			double t = (double) i / steps;
			Location point = new Location(from.getWorld(), from.getX() + (to.getX() - from.getX()) * t, from.getY() + (to.getY() - from.getY()) * t, from.getZ() + (to.getZ() - from.getZ()) * t);
			if (point.getBlock().getType().isSolid())
				return false;
		}
		return true;
	}

	@Override
	public void kickPlayer(String message) {
		server.kick(this, message);
	}
}
