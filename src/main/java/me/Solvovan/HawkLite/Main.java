/*
 * Starts the plugin by storing itself in the static plugin field of the check and tracker classes,
 * binding the command executors and permissions, and registering the listeners. It then starts six
 * repeating synchronous tasks that drive the periodic work of the checks. The tasks run every 20,
 * 10, 3, 5, 2 and 1 ticks, each with no initial delay. Because they run on the server thread, like
 * the event handlers, they can read and write the same static per-player maps. onDisable only logs
 * a message.
 */
package me.Solvovan.HawkLite;

import checks2.BlockSurroundCheck;
import checks2.PacketCheckRegistry;
import checks2.PhasingCheck;
import checks3.BlockingCheck;
import checks3.FlyCheck;
import checks3.GroundSpoofCheck;
import checks3.HighJumpListener;
import checks3.HoverListener;
import checks3.KillAuraChecks;
import checks3.MoveSpamCheck;
import checks3.ScaffoldChecks;
import checks3.SneakCheck;
import checks3.SpeedCheck;
import checks3.ToggleCheck;
import checks3.VerticalCheck;
import checks3.WaterWalkCheck;
import combat.AttackAngleCheck;
import combat.AttackReachCheck;
import combat.CriticalsCheck;
import combat.FightMultipleCheck;
import combat.GlideChecks;
import command.HawkCommand;
import movement2.FallDetector;
import movement2.WorldListener;
import timing.AimChecks;
import timing.ReachChecks;
import tracking.Alerts;
import tracking.DamageListener;
import tracking.DamageTracker;
import tracking.InventoryListener;
import tracking.JoinListener;
import tracking.LocationTracker;
import tracking.MovementTracker;
import tracking.RespawnListener;
import tracking.SpeedData;
import tracking.TeleportListener;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Main extends JavaPlugin
{
	public void onEnable()
	{
		// This must come first, because the tracker and check classes pass their static plugin
		// field to the Bukkit scheduler (MovementTracker and the respawn and teleport handlers do
		// this). Those calls begin once the listeners and repeating tasks below are live.
		setPluginReferences();
		setupCommands();
		registerListeners();
		// PacketCheckRegistry is hooked up twice: as a listener instance inside registerListeners
		// and through this static call. The static call runs after its plugin field has been set.
		PacketCheckRegistry.registerListeners();
		getLogger().info("Hawk Anticheat DEMO has been enabled. Copyright 2015-2017 Ridgewalker");
		
		BukkitScheduler scheduler = getServer().getScheduler();
		// Period 20 ticks, about once a second at the normal 20 ticks per second. Delay 0 means
		// the first run comes on the next server tick.
		scheduler.scheduleSyncRepeatingTask(this, new Runnable() 
		{	
			@Override
		    public final void run() 
			{
				// Where a class has both a check-style call and a reset-style call in this run
				// (GlideChecks, ReachChecks, BlockingCheck, AimChecks), the check call comes
				// first. Keep that order when adding or moving calls, so each check still runs
				// before its class's reset in the same pass.
				combat.GlideChecks.checkGlide();
				tracking.LocationTracker.updateSafeLocations();
				tracking.LocationTracker.checkMovement();
				checks3.SpeedCheck.resetMoveCounts();
				checks3.SpeedCheck.tickViolationReset();
				SpeedData.updateLatency();
				checks3.MoveSpamCheck.saveMoveCounts();
				checks3.MoveSpamCheck.resetViolations();
				checks3.MoveSpamCheck.resetBursts();
	            checks3.ToggleCheck.resetSneakCounts();
	            checks3.ToggleCheck.tickSneakViolationReset();
	            checks3.ToggleCheck.resetSprintToggleCounts();
	            checks3.ToggleCheck.tickSprintViolationReset();
	            movement2.FallDetector.tick();
	            combat.AttackReachCheck.resetViolations();
	            checks3.HoverListener.tickAirCounters();
	            PacketCheckRegistry.rotatePacketCounts();
	            PacketCheckRegistry.resetViolationsPeriodically();
	            combat.FightMultipleCheck.resetViolationTicks();
	            combat.GlideChecks.resetGlideTicks();
	            checks3.ScaffoldChecks.tickScaffold();
	            checks3.ScaffoldChecks.resetScaffoldViolations();
	            combat.CriticalsCheck.resetMarks();
	            combat.CriticalsCheck.resetViolations();
	            timing.ReachChecks.checkReach();
	            timing.ReachChecks.resetReachViolations();
	            checks3.FlyCheck.tick();
	            checks3.WaterWalkCheck.tick();
	            checks3.GroundSpoofCheck.tick();
	            checks3.VerticalCheck.tickViolationReset();
	            checks3.BlockingCheck.check();
	            checks3.BlockingCheck.resetHits();
	            checks3.SneakCheck.resetViolations();
	            checks3.SneakCheck.resetSneakTicks();
	            combat.AttackAngleCheck.resetViolations();
	            checks2.PhasingCheck.resetViolationTicks();
	            timing.AimChecks.checkAim();
	            timing.AimChecks.resetAimViolations();
			}
		}, 0, 20);
		
		// Period 10 ticks. Every call here runs twice per run of the 20-tick task.
		scheduler.scheduleSyncRepeatingTask(this, new Runnable() 
		{	
			@Override
		    public final void run() 
			{
				checks2.BlockSurroundCheck.checkSurroundings();
				// Both MovementTracker calls schedule a read 5 and 8 ticks later. Both delays are
				// shorter than this 10-tick period, so each sample finishes before the next call
				// records a new start point. For example, a start at tick 0 is read at tick 5 or
				// 8, and the next start is at tick 10.
				MovementTracker.trackHorizontalMove();
				MovementTracker.trackSpatialMove();
				DamageListener.tickDamage();
				SpeedCheck.updateSprinting();
				DamageTracker.updateDamageTimers();
				AttackReachCheck.updateTicks();
				HoverListener.updateWaterStates();
				GlideChecks.updateGlideTicks();
				ScaffoldChecks.checkScaffold();
				WaterWalkCheck.checkWater();
				WaterWalkCheck.updateWaterLevel();
				AimChecks.updateAimTicks();
				checks3.SneakCheck.check();
			}
		}, 0, 10);
		
		// Period 3 ticks. The same three classes also run every 5 ticks in the next task, so their
		// calls from both tasks fall on the same tick every 15 ticks, at ticks 15, 30 and so on.
		scheduler.scheduleSyncRepeatingTask(this, new Runnable() 
		{	
			@Override
		    public final void run() 
			{
				HighJumpListener.resetJumpedFlags();
				checks2.PhasingCheck.applyExemptions();
				GroundSpoofCheck.initGroundState();
			}
		}, 0, 3);
		
		// Period 5 ticks, paired with the 3-tick task above.
		scheduler.scheduleSyncRepeatingTask(this, new Runnable() 
		{	
			@Override
		    public final void run() 
			{
				HighJumpListener.updateTickCounters();
				checks2.PhasingCheck.updateFlags();
				GroundSpoofCheck.updateAirTicks();
			}
		}, 0, 5);
		
		// Period 2 ticks, so FightMultipleCheck's hit counts cover about two ticks each.
		scheduler.scheduleSyncRepeatingTask(this, new Runnable() 
		{	
			@Override
		    public final void run() 
			{
				combat.FightMultipleCheck.resetHitCounts();
			}
		}, 0, 2);
		
		// Period 1 tick: InventoryListener.measureTick runs on every server tick.
		scheduler.scheduleSyncRepeatingTask(this, new Runnable()
		{	
			@Override
			public final void run() 
			{
				InventoryListener.measureTick();
			}
		}, 0, 1);
	}
	
	public void onDisable()
	{
		getLogger().info("Hawk Anticheat has been disabled.");
	}
	
	private void setupCommands()
	{
		// Both names must be declared in the plugin description, because getCommand returns null
		// for an unknown name. Each command gets its own HawkCommand instance, separate from the
		// one registered as a listener below.
		getCommand("hawk").setExecutor(new HawkCommand());
		getCommand("hnotify").setExecutor(new HawkCommand());
		Map<String, Map<String, Object>> commands = getDescription().getCommands();
		// Every command in the plugin description, including hawk and hnotify, is limited to the
		// hawk.admin permission and given the same red refusal message.
		for(Map.Entry<String, Map<String, Object>> entry : commands.entrySet())
		{
		    PluginCommand command = getCommand(entry.getKey());
		    command.setPermission("hawk.admin");
		    command.setPermissionMessage(ChatColor.RED + "You do not have permission to execute this command.");
		}
	}
	
	private void registerListeners()
	{
		// registerEvents binds the @EventHandler methods of each instance to this plugin. Several
		// of the classes below get only this one instance, and their handlers work on static
		// fields.
		PluginManager pluginManager = getServer().getPluginManager();
		pluginManager.registerEvents(new JoinListener(), this);
		pluginManager.registerEvents(new RespawnListener(), this);
		pluginManager.registerEvents(new PacketCheckRegistry(), this);
		pluginManager.registerEvents(new BlockSurroundCheck(), this);
		pluginManager.registerEvents(new PhasingCheck(), this);
		pluginManager.registerEvents(new AttackAngleCheck(), this);
		pluginManager.registerEvents(new CriticalsCheck(), this);
		pluginManager.registerEvents(new FightMultipleCheck(), this);
		pluginManager.registerEvents(new AttackReachCheck(), this);
		pluginManager.registerEvents(new GlideChecks(), this);
		pluginManager.registerEvents(new ReachChecks(), this);
		pluginManager.registerEvents(new AimChecks(), this);
		pluginManager.registerEvents(new KillAuraChecks(), this);
		pluginManager.registerEvents(new HighJumpListener(), this);
		pluginManager.registerEvents(new HoverListener(), this);
		pluginManager.registerEvents(new FlyCheck(), this);
		pluginManager.registerEvents(new WaterWalkCheck(), this);
		pluginManager.registerEvents(new MoveSpamCheck(), this);
		pluginManager.registerEvents(new BlockingCheck(), this);
		pluginManager.registerEvents(new GroundSpoofCheck(), this);
		pluginManager.registerEvents(new SpeedCheck(), this);
		pluginManager.registerEvents(new ToggleCheck(), this);
		pluginManager.registerEvents(new VerticalCheck(), this);
		pluginManager.registerEvents(new FallDetector(), this);
		// HawkCommand is also an event listener, as a third instance apart from the two command
		// executors.
		pluginManager.registerEvents(new HawkCommand(), this);
		pluginManager.registerEvents(new DamageTracker(), this);
		pluginManager.registerEvents(new DamageListener(), this);
		pluginManager.registerEvents(new TeleportListener(), this);
		pluginManager.registerEvents(new MovementTracker(), this);
		pluginManager.registerEvents(new LocationTracker(), this);
		pluginManager.registerEvents(new InventoryListener(), this);
		pluginManager.registerEvents(new ScaffoldChecks(), this);
		pluginManager.registerEvents(new WorldListener(), this);
		pluginManager.registerEvents(new SneakCheck(), this);
		pluginManager.registerEvents(new Alerts(), this);
	}
	
	/**
	 * Every class named here keeps a static reference to this plugin and uses it when it schedules
	 * tasks. A class added to the scheduler work needs a line here too.
	 */
	private void setPluginReferences()
	{
		MovementTracker.plugin = this;
		LocationTracker.plugin = this;
		SpeedCheck.plugin = this;
		TeleportListener.plugin = this;
		FallDetector.plugin = this;
		HoverListener.plugin = this;
		PacketCheckRegistry.plugin = this;
		BlockSurroundCheck.plugin = this;
		JoinListener.plugin = this;
		RespawnListener.plugin = this;
		GlideChecks.plugin = this;
		ScaffoldChecks.plugin = this;
		FlyCheck.plugin = this;
		WaterWalkCheck.plugin = this;
		VerticalCheck.plugin = this;
		KillAuraChecks.plugin = this;
		BlockingCheck.plugin = this;
		SneakCheck.plugin = this;
		MoveSpamCheck.plugin = this;
		GroundSpoofCheck.plugin = this;
		HighJumpListener.plugin = this;
		ToggleCheck.plugin = this;
		AttackReachCheck.plugin = this;
		AttackAngleCheck.plugin = this;
		FightMultipleCheck.plugin = this;
		CriticalsCheck.plugin = this;
		AimChecks.plugin = this;
		ReachChecks.plugin = this;
		PhasingCheck.plugin = this;
	}
}
