// Stand-in for the game's DataComponentType: the typed name of a piece of item or entity data.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
