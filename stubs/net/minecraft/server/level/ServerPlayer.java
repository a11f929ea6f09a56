// Stand-in for the game's ServerPlayer: a profile, a level and position, a bed sleep timer and a chat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ServerPlayer extends Entity {
	private final GameProfile profile;
	private boolean sleeping;
	private int sleepTimer;
	/** What the player's chat shows, oldest first. */
	public final List<Component> chat = new ArrayList<>();

	public ServerPlayer(ServerLevel level, GameProfile profile) {
		super(new EntityType<>("player"), level);
		this.profile = profile;
	}

	public GameProfile getGameProfile() { return profile; }

	public UUID getUUID() { return profile.id(); }

	public boolean isSleeping() { return sleeping; }

	public int getSleepTimer() { return sleepTimer; }

	public void startSleeping() { sleeping = true; sleepTimer = 0; }

	public void stopSleeping() { sleeping = false; sleepTimer = 0; }

	public void tick() { if (sleeping) sleepTimer++; }

	/**
	 * Relatives and resetCamera are ignored here, so x, y and z are always taken as absolute,
	 * unlike the game, which treats flagged values as offsets.
	 */
	public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
		this.level = level;
		setPos(x, y, z);
		setYRot(yRot);
		setXRot(xRot);
	}

	public void sendSystemMessage(Component message) { chat.add(message); }
}
