// Stand-in for the game's server: its levels by key, its players and clocks, and the server tick.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.ClockManager;
import net.minecraft.world.level.Level;

import java.util.HashMap;
import java.util.Map;

public class MinecraftServer {
	private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
	private final PlayerList playerList = new PlayerList();
	private final ClockManager clockManager = new ClockManager();

	public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

	public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

	public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

	public PlayerList getPlayerList() { return playerList; }

	public ClockManager clockManager() { return clockManager; }

	/** One tick: sleeping players' sleep timers and the clocks move on one, then END_SERVER_TICK fires. */
	public void tickServer() {
		playerList.getPlayers().forEach(ServerPlayer::tick);
		clockManager.tick();
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}
}
