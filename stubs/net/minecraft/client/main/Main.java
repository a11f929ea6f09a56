// Stand-in for the game's client main: opens the title screen, then a plain menu screen, and draws each one's background.
package net.minecraft.client.main;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Main {
	public static void main(String[] args) {
		int width = args.length > 1 ? Integer.parseInt(args[0]) : 1920, height = args.length > 1 ? Integer.parseInt(args[1]) : 1080;
		for (Screen screen : new Screen[] {new TitleScreen(), new Screen()}) {
			screen.init(width, height);
			System.out.println(screen.getClass().getSimpleName() + " at " + width + " x " + height + ":");
			screen.extractPanorama(new GuiGraphicsExtractor(), 0f);
		}
	}
}
