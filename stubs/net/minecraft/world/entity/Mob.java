// Stand-in for the game's Mob: an entity that may have its AI turned off.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

public class Mob extends Entity {
	private boolean noAi;

	public Mob(EntityType<? extends Mob> type, ServerLevel level) { super(type, level); }

	public void setNoAi(boolean noAi) { this.noAi = noAi; }

	public boolean isNoAi() { return noAi; }
}
