// Stand-in for the game's ResolvableProfile: a player profile that a mannequin wears.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile gameProfile) {
	public static ResolvableProfile createResolved(GameProfile profile) { return new ResolvableProfile(profile); }
}
