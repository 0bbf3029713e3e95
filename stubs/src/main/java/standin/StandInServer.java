// Stand-in for a Minecraft server that runs one Bukkit plugin: it loads the plugin that plugin.yml
// names, keeps the known players (their names in players.txt, across restarts), fires their events,
// runs scheduled tasks tick by tick, and reads what the players do from standard input, one line a
// tick:
//   join NAME [op | PERMISSION...]    quit NAME
//   NAME /COMMAND [ARGS...]           console /COMMAND [ARGS...]
//   NAME click SLOT left|right|middle NAME close
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    /** Plugins reach it by reflection, as they reach Spigot's. */
    private final StandInCommandMap commandMap = new StandInCommandMap();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
    private final List<SimpleEntry<Listener, Method>> handlers = new ArrayList<SimpleEntry<Listener, Method>>();
    private final List<SimpleEntry<Long, Runnable>> tasks = new ArrayList<SimpleEntry<Long, Runnable>>();
    private final File directory;
    /** The name of each player who has ever joined, a line each, as a server keeps them on disk. */
    private final File knownPlayers;
    private final PrintStream out;
    private long tick;
    private int taskCount;

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console", "<- " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** A server whose plugins keep their data under directory/plugins/; it knows the players of earlier runs. */
    public StandInServer(File directory, PrintStream out) throws IOException {
        this.directory = directory;
        this.knownPlayers = new File(directory, "players.txt");
        this.out = out;
        Bukkit.setServer(this);
        if (knownPlayers.isFile()) {
            for (String name : Files.readAllLines(knownPlayers.toPath(), StandardCharsets.UTF_8)) {
                players.put(name.toLowerCase(Locale.ROOT), new StandInPlayer(this, name, offlineUuid(name), null));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.loadPlugin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                server.handle(line);
            }
        }
    }

    /** Creates the main class that plugin.yml names, gives it plugins/NAME/, and enables it. */
    public JavaPlugin loadPlugin() throws Exception {
        Map<?, ?> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(directory, "plugins/" + name));
        plugin.onEnable();
        print("server", "enabled " + name);
        return plugin;
    }

    /** Carries out one line of input, then lets one tick pass. */
    public void handle(String line) {
        String[] words = line.trim().split(" +");
        StandInPlayer player = words.length > 1 ? players.get(words[1].toLowerCase(Locale.ROOT)) : null;
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], Arrays.copyOfRange(words, 2, words.length));
        } else if (words[0].equals("quit") && player != null) {
            // No PlayerQuitEvent fires, unlike a server when a player leaves.
            player.quit();
            print(player.getName(), "left");
        } else if (words.length > 1 && words[1].startsWith("/") && words[0].equals("console")) {
            dispatch(console, line.trim().substring(line.trim().indexOf('/') + 1));
        } else {
            StandInPlayer actor = online(words[0]);
            if (actor != null && words.length > 1 && words[1].startsWith("/")) {
                dispatch(actor, line.trim().substring(line.trim().indexOf('/') + 1));
            } else if (actor != null && words.length == 4 && words[1].equals("click")) {
                actor.click(Integer.parseInt(words[2]), ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)));
            } else if (actor != null && words.length == 2 && words[1].equals("close")) {
                actor.close(InventoryCloseEvent.Reason.PLAYER);
            } else if (actor != null) {
                print("server", "? " + line);
            }
        }
        tick();
    }

    /** The player comes online, the same UUID again after a quit or a restart, and PlayerJoinEvent fires. */
    public StandInPlayer join(String name, String... grants) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!players.containsKey(key)) {
            players.put(key, new StandInPlayer(this, name, offlineUuid(name), null));
            try {
                Files.write(knownPlayers.toPath(), Arrays.asList(name), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        StandInPlayer player = players.get(key);
        player.join(new Location(new ArrayList<String>(players.keySet()).indexOf(key) * 10, 64, 0), grants);
        print(name, "joined");
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null || !player.isOnline()) {
            print("server", name + " is not online");
            return null;
        }
        return player;
    }

    boolean dispatch(CommandSender sender, String line) {
        if (commandMap.dispatch(sender, line)) {
            return true;
        }
        sender.sendMessage("Unknown command: " + line.trim().split(" ")[0]);
        return false;
    }

    void callEvent(Object event) {
        // Handlers run in the order they were registered, and priority and ignoreCancelled are not
        // read; Bukkit sorts handlers by priority and skips ignoreCancelled ones for a cancelled
        // event.
        for (SimpleEntry<Listener, Method> handler : new ArrayList<SimpleEntry<Listener, Method>>(handlers)) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    // As a server does, a listener's failure is logged and the others still run.
                    e.printStackTrace();
                }
            }
        }
    }

    /** One tick passes: the tasks that are due run. */
    public void tick() {
        tick++;
        for (SimpleEntry<Long, Runnable> task : new ArrayList<SimpleEntry<Long, Runnable>>(tasks)) {
            if (task.getKey() <= tick) {
                tasks.remove(task);
                task.getValue().run();
            }
        }
    }

    /** Prints what happened to whom, colour codes shown as &amp;x. */
    void print(String who, String text) {
        out.println("[" + who + "] " + text.replace(ChatColor.COLOR_CHAR, '&'));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<Player>();
        for (StandInPlayer player : players.values()) {
            if (player.isOnline()) {
                online.add(player);
            }
        }
        return online;
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    /** The known player with that UUID, or a player who never joined, with no name. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return new StandInPlayer(this, null, uuid, null);
    }

    /** The known player of that name, or one who never joined, with the UUID they would get. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null ? player : new StandInPlayer(this, name, offlineUuid(name), null);
    }

    /** A UUID made from the name, as an offline-mode server makes it. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is taken here; Bukkit throws unless the size is a multiple of nine from 9 to
        // 54.
        return new StandInInventory(size, title);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here; Bukkit also registers non-public handlers declared
        // on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
                handlers.add(new SimpleEntry<Listener, Method>(listener, method));
            }
        }
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new SimpleEntry<Long, Runnable>(tick + delay, task));
        return ++taskCount;
    }
}
