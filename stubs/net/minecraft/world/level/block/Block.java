// Stand-in for the game's Block: a block kind, equal by id.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public record Block(String id) {
	public BlockState defaultBlockState() { return new BlockState(this); }
}
