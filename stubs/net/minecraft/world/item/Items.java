// Stand-in for the game's Items: the items that the mod makes.
package net.minecraft.world.item;

public final class Items {
	public static final Item WRITTEN_BOOK = new Item("written_book");
}
