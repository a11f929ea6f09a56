// Stand-in for Brigadier's CommandDispatcher: holds the registered literal trees and runs a typed line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

	public void register(LiteralArgumentBuilder<S> command) { roots.put(command.name, command); }

	public int execute(String input, S source) throws CommandSyntaxException {
		String[] words = input.trim().split("\\s+");
		ArgumentBuilder<S, ?> node = roots.get(words[0]);
		if (node == null) throw new CommandSyntaxException("Unknown command: " + words[0]);
		Map<String, Object> arguments = new HashMap<>();
		for (int i = 1; i < words.length; i++) {
			ArgumentBuilder<S, ?> next = null;
			// Takes the first child that accepts each whitespace-split word. Brigadier reads with
			// a StringReader, allows quoted words and keeps the best parse over all children.
			for (ArgumentBuilder<S, ?> child : node.children) if (child.accept(words[i], arguments)) { next = child; break; }
			if (next == null) throw new CommandSyntaxException("Incorrect argument for command: " + words[i]);
			node = next;
		}
		if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		return node.command.run(new CommandContext<>(source, arguments));
	}
}
