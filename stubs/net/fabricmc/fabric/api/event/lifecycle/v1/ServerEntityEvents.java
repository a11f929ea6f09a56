// Stand-in for Fabric API's ServerEntityEvents: ALLOW_LOAD is asked before an entity enters a level; any false refuses it.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
	public static final Event<AllowLoad> ALLOW_LOAD = new Event<>(all -> (entity, level, reason, fromDiskSave) -> all.stream().allMatch(listener -> listener.allowLoad(entity, level, reason, fromDiskSave)));

	@FunctionalInterface
	public interface AllowLoad {
		boolean allowLoad(Entity entity, ServerLevel level, Object reason, boolean fromDiskSave);
	}
}
