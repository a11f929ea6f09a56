// Stand-in for the game's Registries: the dimension registry's name.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;

public final class Registries {
	public static final Identifier DIMENSION = Identifier.fromNamespaceAndPath("minecraft", "dimension");
}
