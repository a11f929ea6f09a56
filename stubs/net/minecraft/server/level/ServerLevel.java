// Stand-in for the game's ServerLevel: stores the blocks set in it over its flat layers, and the entities it accepts.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClockManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final ResourceKey<Level> dimension;
	private final DimensionType dimensionType;
	/** The flat generator's layers, from the bottom of the world at y -64 upward. */
	private final List<Block> layers;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	public final List<Entity> entities = new ArrayList<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, List<Block> layers) {
		this.server = server;
		this.dimension = dimension;
		this.dimensionType = dimensionType;
		this.layers = layers;
	}

	public MinecraftServer getServer() { return server; }

	public ResourceKey<Level> dimension() { return dimension; }

	public DimensionType dimensionType() { return dimensionType; }

	public ClockManager clockManager() { return server.clockManager(); }

	public BlockState getBlockState(BlockPos pos) {
		int layer = pos.y() + 64;
		return blocks.getOrDefault(pos, (layer >= 0 && layer < layers.size() ? layers.get(layer) : Blocks.AIR).defaultBlockState());
	}

	public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).block().equals(Blocks.AIR); }

	/**
	 * Unlike the game, which also updates neighbouring blocks and sends the change to players,
	 * this stub only records the state in its map.
	 */
	public void setBlockAndUpdate(BlockPos pos, BlockState state) { blocks.put(pos, state); }

	public boolean addFreshEntity(Entity entity) {
		if (!ServerEntityEvents.ALLOW_LOAD.invoker().allowLoad(entity, this, null, false)) return false;
		return entities.add(entity);
	}
}
