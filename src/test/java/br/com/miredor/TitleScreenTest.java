/*
 * Launches the client in a child JVM with this test's class path and checks the drawing calls it
 * prints for the title screen and for a plain screen.
 */
package br.com.miredor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Runs the client start, which weaves the mod's mixin into the game's screens, at a screen size. */
class TitleScreenTest {
	private static String client(int width, int height) throws Exception {
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
			"host.ClientStart", String.valueOf(width), String.valueOf(height)).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so a full pipe cannot stall the child.
		// Errors are merged in, and the exit code must be 0, with the output shown if it is not.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), out);
		return out;
	}

	@Test
	void titleScreenDrawsTheCroppedGardenAndOtherScreensThePanorama() throws Exception {
		// At 16:9 the 1776 by 887 image keeps its full height of 887 and is cropped sideways. It
		// is 887·16/9 ≈ 1577 wide, starting at x (1776 − 1577)/2 = 99.5.
		assertTrue(client(1920, 1080).contains("TitleScreen at 1920 x 1080:\n"
			+ "blit gui_textured miredor:textures/gui/lucid_garden.png at 0, 0 from 99.5, 0.0 size 1920, 1080 region 1577, 887 of 1776, 887\n"
			+ "Screen at 1920 x 1080:\npanorama\n"));
		// A 2560 by 1080 screen is wider than the image, so the full width is kept and the height
		// is cropped. It is 1776·1080/2560 ≈ 749 tall, starting at y (887 − 749)/2 = 69.
		assertTrue(client(2560, 1080).contains("from 0.0, 69.0 size 2560, 1080 region 1776, 749 of 1776, 887\n"));
	}
}
