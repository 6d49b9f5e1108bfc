// Stand-in for Paper's ArgumentResolver: turns a parsed argument into its value for a source.
package io.papermc.paper.command.brigadier.argument.resolvers;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.papermc.paper.command.brigadier.CommandSourceStack;

public interface ArgumentResolver<T> {
    T resolve(CommandSourceStack sourceStack) throws CommandSyntaxException;
}
