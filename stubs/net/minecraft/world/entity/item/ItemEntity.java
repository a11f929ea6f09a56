// Stand-in for the game's ItemEntity: an item stack lying in a level.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
	public final ItemStack stack;

	public ItemEntity(ServerLevel level, double x, double y, double z, ItemStack stack) {
		super(new EntityType<>("item"), level);
		setPos(x, y, z);
		this.stack = stack;
	}
}
