// Stand-in for the game's EntityTypes: the entity kinds that the mod creates.
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.monster.Ghast;

public final class EntityTypes {
	public static final EntityType<Mannequin> MANNEQUIN = new EntityType<>("mannequin");
	public static final EntityType<Ghast> GHAST = new EntityType<>("ghast");
}
