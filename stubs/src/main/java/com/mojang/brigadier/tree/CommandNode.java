// Stand-in for brigadier's CommandNode: one node of the command tree, and the walk along it.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type; // null for a literal
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final List<CommandNode<S>> children;

    protected CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, List<CommandNode<S>> children) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.children = new ArrayList<>(children);
    }

    public String getName() {
        return name;
    }

    public void addChild(CommandNode<S> node) {
        children.add(node);
    }

    /** Parses words[next..] along the children the source may use, literals first, and runs the last node's command. */
    public int execute(S source, String[] words, int next, Map<String, Object> arguments) throws CommandSyntaxException {
        if (next == words.length && command != null) return command.run(new CommandContext<>(source, arguments));
        if (next < words.length) {
            for (CommandNode<S> child : children) {
                if (child.type == null && child.name.equals(words[next]) && child.requirement.test(source)) {
                    return child.execute(source, words, next + 1, arguments);
                }
            }
            // Only the first usable argument child is tried, and a failed parse throws at once;
            // brigadier tries every relevant child and keeps the best parse.
            for (CommandNode<S> child : children) {
                if (child.type != null && child.requirement.test(source)) {
                    arguments.put(child.name, child.type.parse(words[next]));
                    return child.execute(source, words, next + 1, arguments);
                }
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}
