// Stand-in for Brigadier's LiteralArgumentBuilder: a node matched by its exact word.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
	public final String name;

	public LiteralArgumentBuilder(String name) { this.name = name; }

	@Override
	public boolean accept(String word, Map<String, Object> arguments) { return name.equals(word); }
}
