// Stand-in for the game's ItemStack: an item with its data components.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;

import java.util.HashMap;
import java.util.Map;

public class ItemStack {
	public final Item item;
	public final Map<DataComponentType<?>, Object> components = new HashMap<>();

	public ItemStack(Item item) { this.item = item; }

	public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }
}
