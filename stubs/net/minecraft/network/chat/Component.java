// Stand-in for the game's Component: a translatable text, shown from the loaded language with its arguments put in.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public record Component(String key, Object... args) {
	/** The loaded language: translation key to text. */
	public static final Map<String, String> LANGUAGE = new HashMap<>();

	public static Component translatable(String key, Object... args) { return new Component(key, args); }

	public String getString() {
		return String.format(LANGUAGE.getOrDefault(key, key), Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray());
	}
}
