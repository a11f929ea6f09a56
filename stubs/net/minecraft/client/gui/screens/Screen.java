// Stand-in for the game's Screen: a menu screen of a size, whose background is the panorama.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class Screen {
	protected int width;
	protected int height;

	public void init(int width, int height) { this.width = width; this.height = height; }

	public void extractPanorama(GuiGraphicsExtractor extractor, float partialTick) { System.out.println("panorama"); }
}
