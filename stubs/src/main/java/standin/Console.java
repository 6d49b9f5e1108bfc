// Stand-in Paper server: loads the plugin that plugin.yml names and runs it from typed console lines.
package standin;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;
import io.papermc.paper.command.brigadier.*;
import io.papermc.paper.plugin.lifecycle.event.*;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.persistence.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;

public class Console implements Server, PluginManager, BukkitScheduler, LifecycleEventManager<Plugin>, CommandSender {
    private record Handler(Object listener, Method method) {}
    private record Task(long due, Runnable runnable) {}
    private record Source(CommandSender getSender, Entity getExecutor) implements CommandSourceStack {}

    private final PrintStream out;
    /**
     * Data in a Gamer lives only as long as this Console, so a new run starts every player blank,
     * where a server saves it with the player.
     */
    private final Map<String, Gamer> players = new HashMap<>(); // everyone who joined in this run
    private final Map<String, Gamer> online = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<LifecycleEventHandler<ReloadableRegistrarEvent<Commands>>> commandHandlers = new ArrayList<>();
    private final LiteralCommandNode<CommandSourceStack> root = LiteralArgumentBuilder.<CommandSourceStack>literal("").build();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public Console(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        new Console(System.out).run(new File("."), new InputStreamReader(System.in));
        System.exit(0);
    }

    /** Enables the plugin under serverFolder, runs the lines between ticks until stop or the input's end, then disables it. */
    public void run(File serverFolder, Reader input) throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(serverFolder, "plugins/" + name));
        plugin.onEnable();
        commandHandlers.forEach(handler -> handler.run(() -> node -> {
            root.addChild(node);
            return Set.of(node.getName());
        }));
        out.println("Enabled " + name);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(input).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        for (String line; !"stop".equals(line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS)); ) {
            // A tick runs only when no line arrives before the next 50 ms mark, so a steady stream
            // of lines holds ticks back, while Paper's tick loop keeps its own pace.
            if (line == null) nextTick += 50_000_000;
            execute(line == null ? "tick 1" : line.trim());
        }
        plugin.onDisable();
        out.println("Disabled " + name);
    }

    private void execute(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    Gamer player = players.computeIfAbsent(words[1], Gamer::new);
                    if (online.putIfAbsent(player.name, player) == null) fire(new PlayerJoinEvent(player));
                }
                case "quit" -> fire(new PlayerQuitEvent(online.remove(online(words[1]).name)));
                case "op" -> online(words[1]).op = true;
                case "hit" -> {
                    Gamer attacker = online(words[1]);
                    EntityDamageEvent event = new EntityDamageEvent(online(words[2]), () -> attacker);
                    fire(event);
                    out.println(line + ": " + (event.isCancelled() ? "cancelled" : "damaged"));
                }
                case "kill" -> online(words[1]).kill();
                case "fill" -> Arrays.fill(online(words[1]).slots, new ItemStack(Material.COD));
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        tick++;
                        for (Task task : List.copyOf(tasks)) if (task.due <= tick && tasks.remove(task)) task.runnable.run();
                    }
                }
                default -> {
                    if (line.startsWith("/")) dispatch(this, null, line.substring(1));
                    else if (words.length > 1 && words[1].startsWith("/")) dispatch(online(words[0]), online(words[0]), line.substring(line.indexOf('/') + 1));
                    else out.println("Unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            out.println("Could not run '" + line + "': " + e);
        }
    }

    private Gamer online(String name) {
        if (!online.containsKey(name)) throw new IllegalArgumentException(name + " is not online");
        return online.get(name);
    }

    private void dispatch(CommandSender sender, Entity executor, String command) {
        try {
            root.execute(new Source(sender, executor), command.trim().split("\\s+"), 0, new HashMap<>());
        } catch (CommandSyntaxException e) {
            sender.sendPlainMessage(e.getMessage());
        }
    }

    private void fire(Object event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                out.println("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
            }
        }
    }

    private void print(String name, Component message) {
        out.println((name == null ? "" : "[" + name + "] ") + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return online.values(); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
    @Override public void sendMessage(Component message) { print(getName(), message); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Only public methods are found, and handlers run in registration order; Bukkit also
            // takes non-public declared methods and orders handlers by priority.
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(listener, method));
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        Task task = new Task(tick + Math.max(1, delay), runnable);
        tasks.add(task);
        return () -> tasks.remove(task);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<? super Plugin, ? extends E, ?> eventType, LifecycleEventHandler<? super E> eventHandler) {
        if (eventType == LifecycleEvents.COMMANDS) commandHandlers.add((LifecycleEventHandler<ReloadableRegistrarEvent<Commands>>) eventHandler);
    }

    /** A player: persistent data kept across quit and join, and an inventory of 36 slots. */
    private final class Gamer implements Player, PlayerInventory, PersistentDataContainer {
        private final String name;
        private final UUID uniqueId = UUID.randomUUID();
        private final Map<NamespacedKey, Object> data = new HashMap<>();
        private final ItemStack[] slots = new ItemStack[36];
        private boolean op;

        private Gamer(String name) { this.name = name; }

        @Override public String getName() { return name; }
        @Override public boolean isOp() { return op; }
        @Override public UUID getUniqueId() { return uniqueId; }
        @Override public void sendMessage(Component message) { print(name, message); }
        @Override public PersistentDataContainer getPersistentDataContainer() { return this; }
        @Override public PlayerInventory getInventory() { return this; }
        @Override public boolean has(NamespacedKey key) { return data.containsKey(key); }
        @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().cast(data.get(key)); }
        @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { data.put(key, value); }
        @Override public int firstEmpty() { return Arrays.asList(slots).indexOf(null); }

        @Override
        public void kill() {
            PlayerDeathEvent event = new PlayerDeathEvent(this, Component.text(name + " died"));
            fire(event);
            print(null, event.deathMessage());
        }

        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> leftOver = new HashMap<>();
            for (int i = 0; i < items.length; i++) {
                if (firstEmpty() < 0) {
                    leftOver.put(i, items[i]);
                } else {
                    slots[firstEmpty()] = items[i];
                    Component displayName = Objects.requireNonNullElse(items[i].getItemMeta().displayName(), Component.empty());
                    // Announces every stored item on the output, which a real inventory does not
                    // do.
                    print(null, Component.text(name + " got " + items[i].getType() + " \"").append(displayName).append(Component.text("\"")));
                }
            }
            return leftOver;
        }
    }
}
