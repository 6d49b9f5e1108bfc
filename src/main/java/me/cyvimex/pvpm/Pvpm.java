/*
 * A plugin that lets each player opt in or out of player-versus-player damage, and that runs a
 * periodic fish lottery. Each player's choice lives in their persistent data container and is
 * mirrored in an in-memory map, which is filled on join and emptied on quit; the damage handler
 * reads only that map. Settings are read from config.yml into an untyped map on enable, changed by
 * operator commands at runtime, and written back on disable. Strict mode kills an attacker whose
 * hit was refused and marks them so their death message is rewritten. The lottery is a chain of
 * one-shot tasks, each scheduling the next.
 */
package me.cyvimex.pvpm;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.command.brigadier.argument.ArgumentTypes;
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class Pvpm extends JavaPlugin implements Listener {
    /**
     * In-memory copy of each online player's PVP choice, keyed by UUID, where true means opted in.
     * An entry exists only between that player's join and quit.
     */
    private HashMap<UUID, Boolean> playerPVPTags;
    /**
     * Attackers killed by strict enforcement whose death event has not yet been handled. onDeath
     * removes the entry after replacing the death message.
     */
    private HashMap<UUID, Boolean> strictCache;

    /**
     * pvpKey stores the player's boolean PVP choice, and lastChanged stores the epoch milliseconds
     * of their last switch. Both sit in the player's persistent data container, so they survive
     * restarts.
     */
    private NamespacedKey pvpKey;
    private NamespacedKey lastChanged;

    // Hard coded defaults
    private final boolean strict_enforce_default = false;
    private final long switch_cooldown_default = 86400;
    private final boolean pacifist_retaliation_default = false;
    private final boolean enable_fishlotto_default = true;

    private final boolean default_pvp = false;
    private final int fishlotto_time_default = 7200;

    // Configuration
    private HashMap<String, Object> pluginConfiguration;
    private FishLottoRunnable fishLottoRunnable;
    /**
     * Handle of the pending lottery draw. It is null until the first scheduling and is replaced
     * each time scheduleFishLotto runs.
     */
    private BukkitTask fishLottoTask;

    /**
     * Sets up the caches, keys, listener and both command trees, then loads settings. The settings
     * map must be filled before any join or damage event and before the first lottery draw,
     * because those read it by cast.
     */
    @Override
    public void onEnable() {
        playerPVPTags = new HashMap<>();
        strictCache = new HashMap<>();

        pvpKey = new NamespacedKey(this, "pvpm_status");
        lastChanged = new NamespacedKey(this, "pvpm_last_changed");
        getServer().getPluginManager().registerEvents(this, this);

        // Two separate COMMANDS handlers register the /pvpm and /fishlotto roots. The server
        // invokes them when it registers commands.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            event.registrar().register(this.buildCommands());
        });

        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            event.registrar().register(this.buildFishLottoCommands());
        });

        // Copies the bundled config.yml to the data folder only when no file exists there, so
        // values edited on disk are kept.
        saveDefaultConfig();

        boolean configExists = false;

        // Marks the loaded config with config-exists: true. The flag reaches disk when onDisable
        // calls saveConfig.
        try {
            configExists = getConfig().getBoolean("config-exists");
            getConfig().set("config-exists", true);
        } catch (Exception ignored) {}

        // Values are stored untyped, exactly as read, except switch_cooldown: config.yml holds it in
        // seconds and it is kept in milliseconds. Later (boolean), (int) and Number casts require
        // each key to hold a boolean or a number, and a missing key makes those casts throw.
        pluginConfiguration = new HashMap<>();

        pluginConfiguration.put("strict_enforce", getConfig().get("strict_enforce"));
        pluginConfiguration.put("switch_cooldown", 1000L * ((Number) getConfig().get("switch_cooldown")).longValue());
        pluginConfiguration.put("pacifist_retaliation", getConfig().get("pacifist_retaliation"));
        pluginConfiguration.put("enable_fishlotto", getConfig().get("enable_fishlotto"));
        pluginConfiguration.put("default_pvp", getConfig().get("default_pvp"));
        pluginConfiguration.put("fishlotto_time", getConfig().get("fishlotto_time"));

        // The first draw happens fishlotto_time seconds after enable, not at enable itself.
        this.fishLottoRunnable = new FishLottoRunnable(this);
        if ((boolean) pluginConfiguration.get("enable_fishlotto")) {
            this.scheduleFishLotto();
        }

    }

    /**
     * Writes the runtime settings, including changes made by operator commands, back into
     * config.yml. switch_cooldown is divided back to seconds, so 86400000 ms becomes 86400. The
     * (long) cast works because every stored cooldown comes from 1000L * ..., which is a long.
     */
    @Override
    public void onDisable() {
        getConfig().set("strict_enforce", pluginConfiguration.get("strict_enforce"));
        getConfig().set("switch_cooldown", (long) pluginConfiguration.get("switch_cooldown") / 1000);
        getConfig().set("pacifist_retaliation", pluginConfiguration.get("pacifist_retaliation"));
        getConfig().set("enable_fishlotto", pluginConfiguration.get("enable_fishlotto"));
        getConfig().set("default_pvp", pluginConfiguration.get("default_pvp"));
        getConfig().set("fishlotto_time", pluginConfiguration.get("fishlotto_time"));
        saveConfig();
    }

    /**
     * Loads a returning player's stored choice into the map. A new player instead gets the current
     * default_pvp value, which is persisted along with a lastChanged of 0, and receives a
     * greeting. The zero timestamp lets their first switch pass the cooldown check in changeTag,
     * because the elapsed time is then the whole epoch time.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent joinEvent) {
        final Player player = joinEvent.getPlayer();
        boolean hasTag = player.getPersistentDataContainer().has(pvpKey);

        if (hasTag) { // We already have a tag associated with this person, so just set the K:V pair in the map
            playerPVPTags.put(player.getUniqueId(),
                    player.getPersistentDataContainer().get(this.pvpKey, PersistentDataType.BOOLEAN));
        } else {
            final boolean defaultPvp = (boolean) pluginConfiguration.get("default_pvp");
            playerPVPTags.put(player.getUniqueId(), defaultPvp); // New players start with the default_pvp setting
            player.getPersistentDataContainer().set(pvpKey, PersistentDataType.BOOLEAN, defaultPvp); // Store the status in the PDC as well
            player.getPersistentDataContainer().set(lastChanged, PersistentDataType.LONG, 0L);
            player.sendPlainMessage("PVPM: Welcome to PVPM! You are currently " + (defaultPvp
                    ? "opted in to PVP. To opt out, type /pvpm out" : "opted out of PVP. To opt in, type /pvpm in"));
        }
    }

    /**
     * Drops the player's cached choice; the persistent container still holds it for their next
     * join.
     */
    @EventHandler
    public void onLeave(PlayerQuitEvent quitEvent) {
        final Player player = quitEvent.getPlayer();
        // Player Leaving so remove from cache
        playerPVPTags.remove(player.getUniqueId());
    }

    /**
     * Cancels player-caused damage to players when either side has opted out of PVP
     * @param damageEvent the event passed in
     */
    @EventHandler
    public void onDamage(EntityDamageEvent damageEvent) {
        // Only player-on-player hits are handled. The causing entity is the one responsible for
        // the damage, so an arrow shot by a player also counts, while mob and environment damage
        // pass untouched.
        if (!(damageEvent.getEntity() instanceof Player)) return;
        if (!(damageEvent.getDamageSource().getCausingEntity() instanceof Player)) return;
        try {
            final UUID playerUUID = damageEvent.getEntity().getUniqueId();
            final UUID attackerUUID = damageEvent.getDamageSource().getCausingEntity().getUniqueId();

            this.getComponentLogger().debug(Component.text("Attacker UUID: " + attackerUUID));
            this.getComponentLogger().debug(Component.text("Damagee UUID: " + playerUUID));
            // Check 1 handles a victim who has opted out. For example, if the attacker is in and
            // the victim is out, the hit is cancelled, and under strict_enforce the attacker is
            // also marked in strictCache and killed.
            if (!playerPVPTags.get(playerUUID)) {
                damageEvent.setCancelled(true);
                if ((boolean) pluginConfiguration.get("strict_enforce")) {
                    // The mark is set before kill() so that it is already present when the
                    // resulting death event reaches onDeath.
                    this.strictCache.put(attackerUUID, true);
                    this.getComponentLogger().debug(Component.text("[check1] Kill should've initiated on " + attackerUUID));
                    Player damagingPlayer = (Player) damageEvent.getDamageSource().getCausingEntity();
                    damagingPlayer.kill();
                }
            }
            // Check 2 handles an attacker who has opted out while pacifist_retaliation is off. For
            // example, if the attacker is out, the victim is in and retaliation is false, the hit
            // is cancelled; with retaliation true, the same hit lands. Both checks can fire on one
            // hit, and each one cancels and, in strict mode, kills.
            if (!((boolean) pluginConfiguration.get("pacifist_retaliation")) &&
                    !(playerPVPTags.get(attackerUUID))) {
                damageEvent.setCancelled(true);
                if ((boolean) pluginConfiguration.get("strict_enforce")) {
                    this.strictCache.put(attackerUUID, true);
                    this.getComponentLogger().debug(Component.text("[check2] Kill should've initiated on " + attackerUUID));
                    Player damagingPlayer = (Player) damageEvent.getDamageSource().getCausingEntity();
                    damagingPlayer.kill();
                }
            }
        } catch (Exception e) {
            // Reached when the map lacks either UUID, because unboxing the null returned by get
            // throws. The hit then proceeds unless check 1 had already cancelled it.
            this.getComponentLogger().debug(Component.text("Somehow, a player pvpKey was not present within hashmap! No f*king clue how, I am a recreational programmer. -Alex"));
        }
    }

    /**
     * Acts only under strict_enforce. If onDamage marked the dying player, their death message
     * becomes "<name> tried to kill a pacifist." and the mark is consumed, so a later ordinary
     * death keeps the default message.
     */
    @EventHandler
    public void onDeath(PlayerDeathEvent deathEvent) {
        if (!((boolean) pluginConfiguration.get("strict_enforce"))) {
            return;
        }
        if (strictCache.containsKey(deathEvent.getPlayer().getUniqueId())) {
            deathEvent.deathMessage(
                    Component.text(deathEvent.getPlayer().getName() + " tried to kill a pacifist.")
            );
            strictCache.remove(deathEvent.getPlayer().getUniqueId());
        }
    }

    /**
     * Schedules one new draw fishlotto_time seconds ahead, converted at 20 ticks per second, so
     * the default of 7200 gives 144000 ticks. A fresh FishLottoRunnable is built each time because
     * a BukkitRunnable instance can be scheduled only once. The (int) cast needs an Integer in the
     * settings map.
     */
    public void scheduleFishLotto() {
        this.fishLottoTask = new FishLottoRunnable(this).runTaskLater(this, (int) this.pluginConfiguration.get("fishlotto_time") * 20);
    }

    /**
     * Changes the tag and enforces the configured cooldown period
     * @param player the player whose tag changes
     * @param newTag the new PVP status
     */
    public void changeTag(Player player, boolean newTag) {
        final PersistentDataContainer dataContainer = player.getPersistentDataContainer();
        // The switch is allowed only when more milliseconds have passed since lastChanged than
        // switch_cooldown holds. With 86400 seconds stored as 86400000 ms, a switch 90000000 ms
        // after the last one passes, while one at 80000000 ms is refused. Because the test is a
        // strict >, an elapsed time exactly equal to the cooldown is also refused.
        try {
            // Compare last updated date
            if (System.currentTimeMillis() - dataContainer.get(this.lastChanged, PersistentDataType.LONG) > ((Number) this.pluginConfiguration.get("switch_cooldown")).longValue()) {

                // The map, the container and the timestamp are updated together, so the damage
                // handler, later joins and the next cooldown check all agree.
                playerPVPTags.put(player.getUniqueId(), newTag); // Update Hashmap of player pvp tags
                dataContainer.set(this.pvpKey, PersistentDataType.BOOLEAN, newTag); // Update key
                dataContainer.set(this.lastChanged, PersistentDataType.LONG, System.currentTimeMillis());

                Component textComponent = Component.text("PVPM: Success! Updated PVP status to: " + newTag)
                        .color(TextColor.color(0x40ff79));
                player.sendMessage(textComponent); // Send confirmation message
            } else {
                // Display last updated time
                DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                // Shows when the last switch happened, not when the next one becomes allowed.
                String formattedDate = format.format(dataContainer.get(this.lastChanged, PersistentDataType.LONG));
                Component textComponent = Component.text("PVPM: Sorry, you are trying to update too quickly. Last update (UTC): " + formattedDate)
                        .color(TextColor.color(0xff5454));
                player.sendMessage(textComponent); // Send cooldown message
            }
        } catch (Exception e) {
            player.sendPlainMessage(e.getMessage());
            this.getComponentLogger().debug(Component.text("Somehow, a last updated time was not present within a player PDC! No f*king clue how, I am a recreational programmer. -Alex"));
        }
    }

    /**
     * Builds the /pvpm command tree
     * @return the built command node
     */
    public LiteralCommandNode<CommandSourceStack> buildCommands() {
        // check, in and out need the executor to be a player. The strict_enforce, default_pvp,
        // pacifist_retaliation and switch_cooldown subcommands need an operator sender and change
        // only the in-memory settings map, which reaches config.yml in onDisable. default_pvp
        // affects only players who join without a stored tag.
        LiteralCommandNode<CommandSourceStack> command = Commands.literal("pvpm")
                .then(Commands.literal("check")
                        .requires(ctx -> ctx.getExecutor() instanceof Player)
                        .then(Commands.argument("player", ArgumentTypes.player())
                                .executes(
                                    ctx -> {
                                        final PlayerSelectorArgumentResolver targetResolver = ctx.getArgument("player", PlayerSelectorArgumentResolver.class);
                                        final Player target = targetResolver.resolve(ctx.getSource()).getFirst(); // Get the first (only) player found in the result.
                                        // Reads only the cache, so the target needs a map entry.
                                        // The reply goes to the executor rather than the sender.
                                        if (playerPVPTags.get(target.getUniqueId())) {
                                            Component textComponent = Component.text(target.getName() +  " is currently open to PVP!")
                                                    .color(TextColor.color(0x40ff79));
                                            ctx.getSource().getExecutor().sendMessage(textComponent);
                                        } else if (!playerPVPTags.get(target.getUniqueId())) {
                                            Component textComponent = Component.text(target.getName() +  " is NOT open to PVP!")
                                                    .color(TextColor.color(0xff5454));
                                            ctx.getSource().getExecutor().sendMessage(textComponent);
                                        } else {
                                            ctx.getSource().getExecutor().sendPlainMessage("You shouldn't see this message. If you did, a developer is bad at code!");
                                        }
                                        return Command.SINGLE_SUCCESS;
                                    }
                                )
                        )
                )
                .then(Commands.literal("in")
                        .requires(ctx -> ctx.getExecutor() instanceof Player)
                        .executes(
                            ctx -> {
                                // The cast relies on the requires check on this literal, which
                                // admits only player executors.
                                changeTag((Player) ctx.getSource().getExecutor(), true);
                                return Command.SINGLE_SUCCESS;
                            }
                        )
                )
                .then(Commands.literal("out")
                        .requires(ctx -> ctx.getExecutor() instanceof Player)
                        .executes(
                            ctx -> {
                                changeTag((Player) ctx.getSource().getExecutor(), false);
                                return Command.SINGLE_SUCCESS;
                            }
                        )
                )
                .then(Commands.literal("strict_enforce")
                                .requires(sender -> sender.getSender().isOp())
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(
                                                ctx -> {
                                                    // Takes effect on the next damage or death event,
                                                    // since both read the map each time.
                                                    pluginConfiguration.put("strict_enforce", ctx.getArgument("enabled", boolean.class));
                                                    ctx.getSource().getSender().sendPlainMessage("Updated strict_enforce to: " + ctx.getArgument("enabled", boolean.class));
                                                    return Command.SINGLE_SUCCESS;
                                                }
                                        )
                                )
                )
                .then(Commands.literal("default_pvp")
                        .requires(sender -> sender.getSender().isOp())
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(
                                        ctx -> {
                                            pluginConfiguration.put("default_pvp", ctx.getArgument("enabled", boolean.class));
                                            ctx.getSource().getSender().sendPlainMessage("Updated default_pvp to: " + ctx.getArgument("enabled", boolean.class));
                                            return Command.SINGLE_SUCCESS;
                                        }
                                )
                        )
                )
                .then(Commands.literal("pacifist_retaliation")
                        .requires(sender -> sender.getSender().isOp())
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(
                                        ctx -> {
                                            // Read on each hit by check 2 in onDamage.
                                            pluginConfiguration.put("pacifist_retaliation", ctx.getArgument("enabled", boolean.class));
                                            ctx.getSource().getSender().sendPlainMessage("Updated pacifist_retaliation to: " + ctx.getArgument("enabled", boolean.class));
                                            return Command.SINGLE_SUCCESS;
                                        }
                                )
                        )
                )
                .then(Commands.literal("switch_cooldown")
                        .requires(sender -> sender.getSender().isOp())
                        .then(Commands.argument("enabled", IntegerArgumentType.integer())
                                .executes(
                                        ctx -> {

                                            // Input is seconds. Storing milliseconds matches the
                                            // comparison in changeTag, so 3600 becomes 3600000.
                                            pluginConfiguration.put("switch_cooldown", 1000L * ctx.getArgument("enabled", int.class));
                                            ctx.getSource().getSender().sendPlainMessage("Updated switch_cooldown to: " + ctx.getArgument("enabled", int.class) + " seconds.");
                                            return Command.SINGLE_SUCCESS;
                                        }
                                )
                        )
                )
                .build();
        return command;
    }

    /**
     * Builds the fish lotto commands
     * @return the built command node
     */
    private LiteralCommandNode<CommandSourceStack> buildFishLottoCommands() {
        // Provides /fishlotto enabled <bool> and /fishlotto time <seconds>. The requires call is
        // made on the fishlotto literal builder, so it restricts both subcommands to operators
        // despite its position in the chain. Each change cancels any pending draw and, if the
        // lotto is enabled, schedules a new one with the current time, so the countdown restarts
        // in full.
        LiteralCommandNode<CommandSourceStack> command = Commands.literal("fishlotto")
                .then(Commands.literal("enabled")
                        .then(Commands.argument("isEnabled", BoolArgumentType.bool())
                                .executes(
                                        ctx -> {

                                            pluginConfiguration.put("enable_fishlotto", ctx.getArgument("isEnabled", boolean.class));
                                            ctx.getSource().getSender().sendPlainMessage("Updated enable_fishlotto to: " + ctx.getArgument("isEnabled", boolean.class));
                                            // fishLottoTask is null when no draw was ever
                                            // scheduled, for example when the lotto was disabled
                                            // at enable; the catch absorbs that case.
                                            try {
                                                fishLottoTask.cancel();
                                            } catch (Exception ignored) {}
                                            if ((boolean) pluginConfiguration.get("enable_fishlotto")) {
                                                scheduleFishLotto();
                                            }
                                            return Command.SINGLE_SUCCESS;
                                        }
                                )
                        )
                )
                .requires(sender -> sender.getSender().isOp())
                .then(Commands.literal("time")
                        .then(Commands.argument("fishlottoTime", IntegerArgumentType.integer())
                                .executes(
                                        ctx -> {

                                            // Stored as an Integer, which the (int) cast in
                                            // scheduleFishLotto requires.
                                            pluginConfiguration.put("fishlotto_time", ctx.getArgument("fishlottoTime", int.class));
                                            ctx.getSource().getSender().sendPlainMessage("Updated fishlotto_time to: " + ctx.getArgument("fishlottoTime", int.class));
                                            try {
                                                fishLottoTask.cancel();
                                            } catch (Exception ignored) {}
                                            if ((boolean) pluginConfiguration.get("enable_fishlotto")) {
                                                scheduleFishLotto();
                                            }
                                            return Command.SINGLE_SUCCESS;
                                        }
                                )
                        )
                )
                .build();
        return command;
    }
}
