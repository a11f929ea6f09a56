/*
 * Swaps the title screen's panorama for a fixed image. It hooks the start of the screen panorama
 * method, crops a centered region that matches the window's aspect ratio, stretches that region
 * over the window and cancels the normal panorama. Other screens are left untouched.
 */
package br.com.miredor.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class TitleBackgroundMixin {
    private static final Identifier ENTREDREAM_BACKGROUND = Identifier.fromNamespaceAndPath("miredor", "textures/gui/lucid_garden.png");
    private static final int IMAGE_WIDTH = 1776;
    private static final int IMAGE_HEIGHT = 887;

    @Shadow
    protected int width;

    @Shadow
    protected int height;

    @Inject(method = "extractPanorama", at = @At("HEAD"), cancellable = true)
    private void miredor$staticDreamBackground(GuiGraphicsExtractor extractor, float partialTick, CallbackInfo info) {
        // Screen is the mixin target, so this hook runs for every screen, and only the title
        // screen is changed.
        if (!((Object) this instanceof TitleScreen)) {
            return;
        }

        // Crop a centered region of the image that matches the screen's aspect ratio
        float screenAspect = width / (float) height;
        float imageAspect = (float) IMAGE_WIDTH / IMAGE_HEIGHT;
        float offsetX = 0f;
        float offsetY = 0f;
        int drawWidth = IMAGE_WIDTH;
        int drawHeight = IMAGE_HEIGHT;

        // A 1920x1080 window (1.778) is narrower than the image (about 2.002), so the else branch
        // keeps the full height: drawWidth = round(887 * 1.778) = 1577 and offsetX = 99.5.
        if (screenAspect > imageAspect) {
            drawHeight = Math.round(IMAGE_WIDTH / screenAspect);
            offsetY = (IMAGE_HEIGHT - drawHeight) / 2f;
        } else {
            drawWidth = Math.round(IMAGE_HEIGHT * screenAspect);
            offsetX = (IMAGE_WIDTH - drawWidth) / 2f;
        }

        extractor.blit(
                RenderPipelines.GUI_TEXTURED,
                ENTREDREAM_BACKGROUND,
                0, 0,
                offsetX, offsetY,
                width, height,
                drawWidth, drawHeight,
                IMAGE_WIDTH, IMAGE_HEIGHT
        );
        // Cancelling skips the original panorama rendering.
        info.cancel();
    }
}
