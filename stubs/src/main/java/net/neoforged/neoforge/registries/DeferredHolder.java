// Stand-in for NeoForge's DeferredHolder: a plain working version for running the mod without the game.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final String name;
    private T value;

    DeferredHolder(String name) { this.name = name; }

    void bind(T value) { this.value = value; }

    /** The registered value; fails before the host has registered it. */
    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry object not present: " + name);
        return value;
    }
}
