// Stand-in for the game's Entity: a thing in a level with a position, rotation, tags and data components.
package net.minecraft.world.entity;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Entity {
	public final EntityType<?> type;
	protected ServerLevel level;
	private double x, y, z;
	private float yRot, xRot;
	private boolean removed;
	private final Set<String> tags = new HashSet<>();
	public final Map<DataComponentType<?>, Object> components = new HashMap<>();

	public Entity(EntityType<?> type, ServerLevel level) { this.type = type; this.level = level; }

	public ServerLevel level() { return level; }

	public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

	public double getX() { return x; }

	public double getY() { return y; }

	public double getZ() { return z; }

	public float getYRot() { return yRot; }

	public void setYRot(float yRot) { this.yRot = yRot; }

	public float getXRot() { return xRot; }

	public void setXRot(float xRot) { this.xRot = xRot; }

	/** Nothing here draws names, so this changes nothing. */
	public void setCustomNameVisible(boolean visible) { }

	public Set<String> entityTags() { return tags; }

	/**
	 * The game refuses tags past 1024; here there is no limit.
	 */
	public boolean addTag(String tag) { return tags.add(tag); }

	public <T> void setComponent(DataComponentType<T> type, T value) { components.put(type, value); }

	public boolean isRemoved() { return removed; }

	public void discard() { removed = true; level.entities.remove(this); }

	public double distanceToSqr(double x, double y, double z) { return (this.x - x) * (this.x - x) + (this.y - y) * (this.y - y) + (this.z - z) * (this.z - z); }

	public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

	/**
	 * The game skips an empty stack and sets a pickup delay; this stub spawns any stack.
	 */
	public void spawnAtLocation(ServerLevel level, ItemStack stack) { level.addFreshEntity(new ItemEntity(level, x, y, z, stack)); }
}
