// Stand-in for brigadier's RequiredArgumentBuilder: a plain working version for running the mod without the game.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        super(name);
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public boolean isLiteral() {
        return false;
    }

    /**
     * Brigadier parses in the built ArgumentCommandNode; here the builder parses each word itself.
     */
    @Override
    public T parse(String word) throws CommandSyntaxException {
        return type.parse(word);
    }
}
