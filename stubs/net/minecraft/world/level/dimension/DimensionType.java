// Stand-in for the game's DimensionType: only the default clock that a level of this type keeps.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.Identifier;

import java.util.Optional;

public record DimensionType(Optional<Object> defaultClock) {
	public static final DimensionType OVERWORLD = new DimensionType(Optional.of(Identifier.fromNamespaceAndPath("minecraft", "overworld")));
}
