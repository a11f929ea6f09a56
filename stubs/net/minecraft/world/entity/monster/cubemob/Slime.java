// Stand-in for the game's Slime: the slime.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class Slime extends Mob {
	public Slime(EntityType<Slime> type, ServerLevel level) { super(type, level); }
}
