// Stand-in for the game's DataComponents: the data kinds that the mod sets.
package net.minecraft.core.component;

import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
	public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>("profile");
	public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = new DataComponentType<>("written_book_content");
}
