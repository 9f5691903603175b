// Stand-in for ProtocolLib's server side (not the real ProtocolLib plugin): the real ProtocolLib library runs
// beside it, and this class hands it the packets a server would. Its PacketContainer cannot load without a real
// server, so a packet reaches the adapters as a PacketEvent that answers getPacketType() and getPlayer().
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.AsynchronousManager;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.NetworkMarker;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.injector.PacketConstructor;
import com.comphenix.protocol.injector.netty.WirePacket;
import com.comphenix.protocol.utility.MinecraftVersion;
import com.google.common.collect.ImmutableSet;

public final class StandInProtocol extends ProtocolLibrary {
	/** A packet as the adapters see it. */
	static final class Packet extends PacketEvent {
		private static final long serialVersionUID = 1L;
		private final PacketType type;
		private final transient Player player;

		Packet(Object source, PacketType type, Player player) {
			super(source);
			this.type = type;
			this.player = player;
		}

		@Override
		public PacketType getPacketType() {
			return type;
		}

		@Override
		public Player getPlayer() {
			return player;
		}
	}

	/** Keeps the adapters; every other call is one a stand-in cannot answer. */
	static final class Manager implements ProtocolManager {
		private final List<PacketListener> listeners = new ArrayList<>();
		private StandInServer server;

		/** Hands a packet from or to the player to each adapter whose whitelist holds its type. */
		void handle(Player player, PacketType type) {
			Packet packet = new Packet(this, type, player);
			// Adapters get packets in the order they were added. The real ProtocolLib orders them
			// by their listener priority.
			for (PacketListener listener : new ArrayList<>(listeners)) {
				ListeningWhitelist whitelist = type.isClient() ? listener.getReceivingWhitelist() : listener.getSendingWhitelist();
				if (!whitelist.getTypes().contains(type))
					continue;
				try {
					if (type.isClient())
						listener.onPacketReceiving(packet);
					else
						listener.onPacketSending(packet);
				} catch (Throwable e) {
					server.error("Packet listener " + listener + " failed on " + type.name(), e);
				}
			}
		}

		@Override
		public void addPacketListener(PacketListener listener) {
			listeners.add(listener);
		}

		@Override
		public ImmutableSet<PacketListener> getPacketListeners() {
			return ImmutableSet.copyOf(listeners);
		}

		@Override
		public void removePacketListener(PacketListener listener) {
			listeners.remove(listener);
		}

		@Override
		public int getProtocolVersion(Player player) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void sendServerPacket(Player player, PacketContainer packet) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void sendServerPacket(Player player, PacketContainer packet, boolean filters) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void sendServerPacket(Player player, PacketContainer packet, NetworkMarker marker, boolean filters) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void sendWirePacket(Player player, int id, byte[] bytes) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void sendWirePacket(Player player, WirePacket packet) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void receiveClientPacket(Player player, PacketContainer packet) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void receiveClientPacket(Player player, PacketContainer packet, boolean filters) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void receiveClientPacket(Player player, PacketContainer packet, NetworkMarker marker, boolean filters) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void broadcastServerPacket(PacketContainer packet) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void broadcastServerPacket(PacketContainer packet, Entity entity, boolean includeTracker) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void broadcastServerPacket(PacketContainer packet, Location origin, int maxObserverDistance) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void broadcastServerPacket(PacketContainer packet, Collection<? extends Player> targetPlayers) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void removePacketListeners(Plugin plugin) {
			throw new UnsupportedOperationException();
		}

		@Override
		public PacketContainer createPacket(PacketType type) {
			throw new UnsupportedOperationException();
		}

		@Override
		public PacketContainer createPacket(PacketType type, boolean forceDefaults) {
			throw new UnsupportedOperationException();
		}

		@Override
		public PacketConstructor createPacketConstructor(PacketType type, Object... arguments) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void updateEntity(Entity entity, List<Player> observers) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Entity getEntityFromID(World container, int id) {
			throw new UnsupportedOperationException();
		}

		@Override
		public List<Player> getEntityTrackers(Entity entity) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Set<PacketType> getSendingFilterTypes() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Set<PacketType> getReceivingFilterTypes() {
			throw new UnsupportedOperationException();
		}

		@Override
		public MinecraftVersion getMinecraftVersion() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isClosed() {
			throw new UnsupportedOperationException();
		}

		@Override
		public AsynchronousManager getAsynchronousManager() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void verifyWhitelist(PacketListener listener, ListeningWhitelist whitelist) {
			throw new UnsupportedOperationException();
		}
	}

	private static Manager manager;

	private StandInProtocol() {
	}

	/** The manager for a server that is starting, with no adapters yet; ProtocolLibrary takes it once per JVM. */
	static Manager install(StandInServer server) {
		if (manager == null) {
			manager = new Manager();
			init(null, null, manager, null, null);
		}
		manager.listeners.clear();
		manager.server = server;
		return manager;
	}
}
