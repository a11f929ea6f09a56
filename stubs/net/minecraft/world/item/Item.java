// Stand-in for the game's Item: an item kind, equal by id.
package net.minecraft.world.item;

public record Item(String id) {
}
