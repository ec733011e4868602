package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the server API: a plain in-memory Minecraft server. The host (the example or a
 * test) creates it, makes worlds, lets players join, loads the plug-in and advances ticks.
 * Creating one makes it the server that Bukkit answers for.
 */
public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /**
     * Plug-ins get their data folders under folder/plugins.
     */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World createWorld() {
        World world = new World();
        worlds.add(world);
        return world;
    }

    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    public World getWorld(UUID uid) {
        return worlds.stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }

    public Player join(String name, Location location) {
        Player player = new Player(name, location);
        players.put(player.getUniqueId(), player);
        return player;
    }

    public void quit(Player player) {
        players.remove(player.getUniqueId());
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /**
     * Reads plugin.yml from the classpath, creates its main class, calls onLoad, then enables it.
     */
    public JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name));
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(command -> commands.put(command.toString(), plugin));
        }
        plugin.onLoad();
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /**
     * Runs a typed command line, without its slash, on the plug-in that declares the command.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        JavaPlugin plugin = commands.get(words[0].toLowerCase());
        if (plugin == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }
}
