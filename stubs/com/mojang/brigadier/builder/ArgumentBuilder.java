// Stand-in for Brigadier's ArgumentBuilder: a command tree node, built in place.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	public final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
	public Command<S> command;

	@SuppressWarnings("unchecked")
	public T then(ArgumentBuilder<S, ?> child) { children.add(child); return (T) this; }

	@SuppressWarnings("unchecked")
	public T executes(Command<S> command) { this.command = command; return (T) this; }

	/** Takes one typed word for this node, putting any parsed argument in arguments, or returns false. */
	public abstract boolean accept(String word, Map<String, Object> arguments) throws CommandSyntaxException;
}
