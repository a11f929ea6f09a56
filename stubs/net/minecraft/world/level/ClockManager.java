// Stand-in for the game's world clocks: each clock's total ticks, moved on one each server tick.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class ClockManager {
	private final Map<Object, Long> totals = new HashMap<>();

	public long getTotalTicks(Object clock) { return totals.getOrDefault(clock, 0L); }

	public void setTotalTicks(Object clock, long ticks) { totals.put(clock, ticks); }

	public void tick() { totals.replaceAll((clock, ticks) -> ticks + 1); }
}
