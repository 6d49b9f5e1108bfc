// Stand-in for Paper's ArgumentTypes: the player argument, resolved among the online players.
package io.papermc.paper.command.brigadier.argument;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import java.util.List;

public final class ArgumentTypes {
    private ArgumentTypes() {}

    public static ArgumentType<PlayerSelectorArgumentResolver> player() {
        return name -> source -> {
            // Exact names only; Paper's player argument also accepts selectors such as @p.
            List<Player> found = Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).map(p -> (Player) p).toList();
            if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
            return found;
        };
    }
}
