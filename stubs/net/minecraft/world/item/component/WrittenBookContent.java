// Stand-in for the game's WrittenBookContent: a signed book's title, author, generation and pages.
package net.minecraft.world.item.component;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

import java.util.List;

public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages, boolean resolved) {
}
