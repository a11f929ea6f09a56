// Stand-in for the game's Mannequin: a mannequin, which wears a player profile.
package net.minecraft.world.entity.decoration;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;

public class Mannequin extends Entity {
	public Mannequin(EntityType<Mannequin> type, ServerLevel level) { super(type, level); }
}
