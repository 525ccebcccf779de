// Stand-in for Minecraft's Component: a plain working version for running the mod without the game.
package net.minecraft.network.chat;

import java.util.Arrays;

public interface Component {
    String getString();

    static Component literal(String text) {
        return new Text(text);
    }

    // The text is worked out once, when the component is made.
    static Component translatable(String key, Object... args) {
        String[] parts = Arrays.stream(args)
                .map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray(String[]::new);
        if (key.equals("chat.type.text") && parts.length == 2) return new Text("<" + parts[0] + "> " + parts[1]);
        if (parts.length == 0) return new Text(key);
        return new Text(key + " [" + String.join(", ", parts) + "]");
    }

    record Text(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
