/*
 * Measures how far an attacker's yaw points away from the direction to the entity they hit without
 * a projectile, and counts a violation when that gap exceeds a limit that shrinks with distance.
 * The handler stores both positions, finds the bearing with atan on the x/z slope, shifts it by
 * quadrant into yaw terms, folds the yaw difference toward 0..180 and compares it with the limit.
 * Against players the limit also grows with both players' horizontalDistSq values and the
 * attacker's SpeedData factor. Staff see every fifth violation, and resetViolations zeroes counts
 * on every 60th call.
 */
package combat;

import tracking.InventoryListener;
import tracking.JoinListener;
import tracking.MovementTracker;
import tracking.SpeedData;

import command.HawkCommand;

import java.util.HashMap;

import me.Solvovan.HawkLite.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class AttackAngleCheck implements Listener
{

    public static Main plugin;

    /**
     * Per-attacker working values rewritten on each hit; only violations carries over between
     * hits.
     */
    private static HashMap<Player, Float> lastYaw = new HashMap<>();
    private static HashMap<Player, Double> attackerX = new HashMap<>();
    /**
     * Keyed by the victim entity and removed at the end of each hit, unlike the attacker-keyed
     * maps.
     */
    private static HashMap<Entity, Double> victimX = new HashMap<>();
    private static HashMap<Player, Double> attackerZ = new HashMap<>();
    private static HashMap<Entity, Double> victimZ = new HashMap<>();
    private static HashMap<Player, Double> slope = new HashMap<>();
    private static HashMap<Player, Double> negatedSlope = new HashMap<>();
    private static HashMap<Player, Float> attackAngle = new HashMap<>();
    private static HashMap<Player, Double> distance = new HashMap<>();
    private static HashMap<Player, Float> angleOffset = new HashMap<>();
    private static HashMap<Player, Integer> violations = new HashMap<>();
    private static int violationResetTicks = 0;

    @EventHandler
    private static void onEntityDamage(EntityDamageByEntityEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.PROJECTILE) {

            if (event.getDamager() instanceof Player) {

                Player attacker = (Player) event.getDamager();
                Entity victim = event.getEntity();

                if (!attacker.hasPermission("hawk.bypass")) {

                    //Ignore players' hit boxes overlapping (horizontal distance of 1 block or less)
                    double dist = Math.sqrt(Math.pow(attacker.getLocation().getX() - victim.getLocation().getX(), 2) + Math.pow(attacker.getLocation().getZ() - victim.getLocation().getZ(), 2));
                    // Horizontal distance must exceed 1 for the check to run, which also keeps the
                    // 3D distance used as a divisor below above 1.
                    if (dist > 1) {

                        lastYaw.put(attacker, attacker.getLocation().getYaw());
                        attackerX.put(attacker, attacker.getLocation().getX());
                        victimX.put(victim, victim.getLocation().getX());
                        attackerZ.put(attacker, attacker.getLocation().getZ());
                        victimZ.put(victim, victim.getLocation().getZ());
                        // slope is dx/dz from attacker to victim; e.g. attacker at (0,0) and
                        // victim at (1,1) in x/z give 1.
                        slope.put(attacker, ((victimX.get(victim)) - (attackerX.get(attacker))) / ((victimZ.get(victim)) - (attackerZ.get(attacker))));
                        // The negated slope; a victim on the same z line gives an infinite slope.
                        negatedSlope.put(attacker, -slope.get(attacker));
                        // 57.29577951 converts radians to degrees; atan gives -90..90, ±Infinity
                        // from a zero dz gives ±90, and in the example atan(-1) gives -45.
                        attackAngle.put(attacker, (float) ((Math.atan((negatedSlope.get(attacker)))) * 57.29577951));

                        //adjust the angle depending on the quadrant
                        if (((attackerX.get(attacker)) > (victimX.get(victim))) && ((attackerZ.get(attacker)) < (victimZ.get(victim)))) {

                            // For a victim at smaller x and larger z the atan result already lies
                            // in 0..90, e.g. a victim at (-1,1) gives 45.
                            attackAngle.put(attacker, attackAngle.get(attacker));
                        }
                        if (((attackerX.get(attacker)) < (victimX.get(victim))) && ((attackerZ.get(attacker)) < (victimZ.get(victim)))) {

                            // Larger x and z: the negative result is lifted into 270..360, so the
                            // example -45 becomes 315, the same heading as yaw -45.
                            attackAngle.put(attacker, attackAngle.get(attacker) + 360);
                        }
                        // Victim at smaller z: adding 180 turns the bearing around; the >= also
                        // covers equal x, so a victim straight toward -z gets 0 + 180 = 180, while
                        // one straight toward +z keeps 0.
                        if (((attackerZ.get(attacker)) > (victimZ.get(victim))) && ((attackerX.get(attacker)) >= (victimX.get(victim)))) {

                            attackAngle.put(attacker, attackAngle.get(attacker) + 180);
                        }
                        // E.g. a victim at (1,-1): slope -1, atan of 1 is 45, plus 180 gives 225.
                        if (((attackerZ.get(attacker)) > (victimZ.get(victim))) && ((attackerX.get(attacker)) < (victimX.get(victim)))) {

                            attackAngle.put(attacker, attackAngle.get(attacker) + 180);
                        }
                        // The victim's entries serve this hit alone.
                        victimX.remove(victim);
                        victimZ.remove(victim);

                        // Full 3D gap between the two locations, at least the horizontal dist
                        // tested above.
                        distance.put(attacker, (Math.sqrt(Math.pow(attacker.getLocation().getX() - victim.getLocation().getX(), 2) + Math.pow(attacker.getLocation().getY() - victim.getLocation().getY(), 2) + Math.pow(attacker.getLocation().getZ() - victim.getLocation().getZ(), 2))));
                        // Absolute gap between yaw and bearing; it can exceed a full turn, hence
                        // the two folds below.
                        angleOffset.put(attacker, (Math.abs((lastYaw.get(attacker)) - (attackAngle.get(attacker)))));

                        // Each fold maps a gap over 180 to |gap - 360|, e.g. yaw 600 with bearing
                        // 45: 555, then 195, then 165.
                        if ((angleOffset.get(attacker)) > 180) {

                            angleOffset.put(attacker, Math.abs((angleOffset.get(attacker)) - 360));
                        }
                        if ((angleOffset.get(attacker)) > 180) {

                            angleOffset.put(attacker, Math.abs((angleOffset.get(attacker)) - 360));
                        }
                        if ((event.getEntity()) instanceof Player) {

                            // Against a player the limit is (45 + 45 × leniency) / distance plus
                            // both horizontalDistSq values plus their sum times factor/4; e.g.
                            // leniency 0, distance 3, values 0.1 each and factor 4 give 15 + 0.2 +
                            // 0.2 = 15.4 degrees.
                            if (!((angleOffset.get(attacker)) > (((45 + 45 * (InventoryListener.getLeniency()))) / (distance.get(attacker))) + MovementTracker.horizontalDistSq.get(attacker)
                                    + MovementTracker.horizontalDistSq.get(victim)
                                    + (MovementTracker.horizontalDistSq.get(attacker)
                                    + MovementTracker.horizontalDistSq.get(victim))
                                    * (SpeedData.factors.get(attacker) / 4))) {

                                return;
                            }
                        }
                        else {

                            // Other entities get only the distance term, e.g. 45 / 3 = 15 degrees
                            // at leniency 0; with distance above 1 the limit stays under 45 × (1 +
                            // leniency).
                            if (!((angleOffset.get(attacker)) > (45 + (45 * (InventoryListener.getLeniency()))) / (distance.get(attacker)))) {

                                return;
                            }
                        }

                        if (!violations.containsKey(attacker))
                            violations.put(attacker, 0);
                        violations.put(attacker, violations.get(attacker) + 1);

                        // Staff with notify on and the log hear of every fifth violation, with the
                        // offset in degrees.
                        if (violations.get(attacker) % 5 == 0) {

                            for (Player staff : Bukkit.getOnlinePlayers()) {

                                if (!HawkCommand.notifyEnabled.containsKey(staff))
                                    HawkCommand.notifyEnabled.put(staff, true);

                                if (staff.hasPermission("hawk.notify") && HawkCommand.notifyEnabled.get(staff))
                                    staff.sendMessage(ChatColor.RED + "HAWK: " + ChatColor.GRAY + attacker.getName() + " failed attack angle. (" + angleOffset.get(attacker) + "degrees offset), VL: " + violations.get(attacker));
                            }

                            Bukkit.getLogger().info(ChatColor.RED + "HAWK: " + ChatColor.GRAY + attacker.getName() + " failed attack angle. (" + angleOffset.get(attacker) + "degrees offset), VL: " + violations.get(attacker));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared counter: the 60th call returns it to 0 and zeroes each online player's violations.
     */
    public static void resetViolations()
    {

        violationResetTicks++;

        if(violationResetTicks > 59)
        {

            violationResetTicks = 0;
            for (Player player : Bukkit.getOnlinePlayers())
            {

                violations.put(player, 0);
            }
        }
    }

    /**
     * victimX and victimZ are not handed over, since each hit already removes its victim's
     * entries.
     */
    @EventHandler
    private static void onPlayerQuit(PlayerQuitEvent event) {
        JoinListener.forgetLater(event.getPlayer(), lastYaw, attackerX, attackerZ, slope,
                negatedSlope, attackAngle, distance, angleOffset, violations);
    }
}
