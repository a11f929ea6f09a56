// Stand-in for Fabric API's CommandRegistrationCallback: fired once so that mods register their commands.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;

@FunctionalInterface
public interface CommandRegistrationCallback {
	Event<CommandRegistrationCallback> EVENT = new Event<>(all -> (dispatcher, buildContext, selection) -> all.forEach(listener -> listener.register(dispatcher, buildContext, selection)));

	void register(CommandDispatcher<CommandSourceStack> dispatcher, Object buildContext, Object selection);
}
