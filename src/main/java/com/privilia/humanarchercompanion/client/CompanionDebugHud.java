/*
 * Draws a debug overlay on the HUD for the nearest companion whose debug mode is on, after the
 * normal GUI has rendered. It scans the client's rendered entities, keeps the closest match by
 * squared distance, and then draws a translucent box holding the companion's name and its
 * multi-line debug status text.
 */
package com.privilia.humanarchercompanion.client;

import com.privilia.humanarchercompanion.entity.ArcherCompanionEntity;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class CompanionDebugHud {
    private CompanionDebugHud() {
    }

    public static void render(RenderGuiEvent.Post event) {
        // These are atomic holders because the forEach lambda below can only capture effectively
        // final locals, so it updates the best match through them.
        AtomicReference<ArcherCompanionEntity> nearest = new AtomicReference<>(null);
        AtomicReference<Double> bestDistance = new AtomicReference<>(Double.MAX_VALUE);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui) {
            return;
        }

        // Pick the closest companion that has debug output enabled
        minecraft.level.entitiesForRendering().forEach(entity -> {
            if (entity instanceof ArcherCompanionEntity companion && companion.isDebugEnabled()) {
                // Squared distance avoids a square root and still ranks entities in the same order
                // as true distance.
                double distance = companion.distanceToSqr(minecraft.player);
                if (distance < bestDistance.get()) {
                    bestDistance.set(distance);
                    nearest.set(companion);
                }
            }
        });

        ArcherCompanionEntity companion = nearest.get();
        if (companion == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int x = 6;
        int y = 6;
        String title = companion.getCompanionName() + " - Debug";
        // Each newline-separated segment becomes one row; text with no newline still gives a
        // single row.
        String[] lines = companion.getDebugStatus().split("\\n");
        int width = minecraft.font.width(title);
        for (String line : lines) {
            width = Math.max(width, minecraft.font.width(line));
        }
        // Rows are 9 pixels tall, plus one row for the title and 8 pixels of padding: for example,
        // 3 status lines give 8 + 9*4 = 44.
        int height = 8 + (9 * (lines.length + 1));

        graphics.fill(x - 3, y - 3, x + width + 5, y + height, 0xA0000000);
        graphics.drawString(minecraft.font, title, x, y, 0xFFFFFFFF, true);
        // Status rows start 11 pixels below the title, which leaves a 2-pixel gap under the
        // title's 9-pixel row.
        int lineY = y + 9 + 2;
        for (String line : lines) {
            graphics.drawString(minecraft.font, line, x, lineY, 0xFFE0E0E0, false);
            lineY += 9;
        }
    }
}
