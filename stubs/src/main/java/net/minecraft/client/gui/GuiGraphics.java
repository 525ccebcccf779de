// Stand-in for Minecraft's GuiGraphics: a plain working version for running the mod without the game.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** Records what is drawn, in order. */
public class GuiGraphics {
    public record Fill(int minX, int minY, int maxX, int maxY, int color) { }
    public record Text(String text, int x, int y, int color, boolean dropShadow) { }

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> strings = new ArrayList<>();

    public void fill(int minX, int minY, int maxX, int maxY, int color) { fills.add(new Fill(minX, minY, maxX, maxY, color)); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        strings.add(new Text(text, x, y, color, dropShadow));
        return x + font.width(text);
    }
}
