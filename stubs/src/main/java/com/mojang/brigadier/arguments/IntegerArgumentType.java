// Stand-in for brigadier's IntegerArgumentType: a whole number.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    public static IntegerArgumentType integer() {
        return new IntegerArgumentType();
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        try {
            // Parses one whole word; brigadier reads a StringReader instead.
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
    }
}
