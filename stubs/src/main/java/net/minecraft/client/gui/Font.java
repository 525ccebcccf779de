// Stand-in for Minecraft's Font: a plain working version for running the mod without the game.
package net.minecraft.client.gui;

/** A fixed-width font, 6 px a character. */
public class Font {
    public int width(String text) { return text.codePointCount(0, text.length()) * 6; }
}
