// Stand-in for the game's ResourceKey: an identifier within a registry, equal by value.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
	public static <T> ResourceKey<T> create(Identifier registry, Identifier identifier) { return new ResourceKey<>(registry, identifier); }
}
