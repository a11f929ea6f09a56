// Stand-in for the game's Ghast: the ghast, a monster as the mod takes it.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;

public class Ghast extends Monster {
	public Ghast(EntityType<Ghast> type, ServerLevel level) { super(type, level); }
}
