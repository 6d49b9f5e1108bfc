// Stand-in for brigadier's LiteralCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.List;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    /**
     * Takes children directly, unlike brigadier's constructor, which takes redirect and fork
     * arguments.
     */
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, List<CommandNode<S>> children) {
        super(literal, null, command, requirement, children);
    }
}
