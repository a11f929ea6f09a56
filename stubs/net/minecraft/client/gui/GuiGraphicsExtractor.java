// Stand-in for the game's GuiGraphicsExtractor: prints each blit instead of drawing it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
		System.out.println("blit " + pipeline.name() + " " + texture + " at " + x + ", " + y + " from " + u + ", " + v + " size " + width + ", " + height
			+ " region " + regionWidth + ", " + regionHeight + " of " + textureWidth + ", " + textureHeight);
	}
}
