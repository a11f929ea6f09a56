// Stand-in for the game's BlockState: a placed block with no properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
}
