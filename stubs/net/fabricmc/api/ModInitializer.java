// Stand-in for the Fabric loader's ModInitializer: the main entrypoint that the loader creates and calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
