// Stand-in for the game's Monster: a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class Monster extends Mob {
	public Monster(EntityType<? extends Monster> type, ServerLevel level) { super(type, level); }
}
