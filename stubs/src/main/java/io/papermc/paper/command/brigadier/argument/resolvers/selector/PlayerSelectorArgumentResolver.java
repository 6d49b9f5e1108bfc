// Stand-in for Paper's PlayerSelectorArgumentResolver.
package io.papermc.paper.command.brigadier.argument.resolvers.selector;

import io.papermc.paper.command.brigadier.argument.resolvers.ArgumentResolver;
import org.bukkit.entity.Player;

import java.util.List;

public interface PlayerSelectorArgumentResolver extends ArgumentResolver<List<Player>> {
}
