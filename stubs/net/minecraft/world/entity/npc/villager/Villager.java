// Stand-in for the game's Villager: the villager.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class Villager extends Mob {
	public Villager(EntityType<Villager> type, ServerLevel level) { super(type, level); }
}
