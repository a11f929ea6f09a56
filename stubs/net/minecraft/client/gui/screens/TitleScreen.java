// Stand-in for the game's TitleScreen: the screen the client opens first.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}
