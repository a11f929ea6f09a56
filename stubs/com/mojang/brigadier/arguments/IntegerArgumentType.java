// Stand-in for Brigadier's IntegerArgumentType: a whole number within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record IntegerArgumentType(int minimum, int maximum) implements ArgumentType<Integer> {
	public static IntegerArgumentType integer(int minimum, int maximum) { return new IntegerArgumentType(minimum, maximum); }

	public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

	@Override
	public Integer parse(String word) throws CommandSyntaxException {
		int value;
		try {
			value = Integer.parseInt(word);
		} catch (NumberFormatException e) {
			// Brigadier says just "Expected integer", or "Invalid integer" for words like 1.5;
			// this stub adds the word.
			throw new CommandSyntaxException("Expected integer, found " + word);
		}
		if (value < minimum) throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value);
		if (value > maximum) throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + value);
		return value;
	}
}
