// Stand-in for the game's EntityType: an entity kind, equal by id.
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(String id) {
}
