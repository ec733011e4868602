/*
 * Runs a scripted scene to be read by eye: a three-item chest, a double chest, a furnace and an
 * empty barrel, a near and a far player. It then ticks, breaks the chest, types each subcommand
 * from the console, unloads chunk 0,0 and disables the plug-in, printing and clearing both
 * players' packets and messages after each step.
 */
package example;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plays the server's part through the server stand-in: builds a world with containers, lets one
 * player join near them and one far away, loads the plug-in from plugin.yml and prints what each
 * player is sent as the server runs. Writes only under target/example.
 */
public final class ExampleServer {
    private static Player near;
    private static Player far;

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("target/example"));
        World world = server.createWorld();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                world.loadChunk(x, z);
            }
        }
        Block chest = place(world, 2, Material.CHEST);
        inventory(chest).setItem(0, new ItemStack(Material.DIAMOND, 3));
        inventory(chest).setItem(5, new ItemStack(Material.STONE, 64));
        inventory(chest).setItem(9, new ItemStack(Material.OAK_STAIRS, 8));
        inventory(place(world, 6, Material.CHEST)).setItem(0, new ItemStack(Material.APPLE, 5));
        place(world, 7, Material.CHEST);
        Inventory furnace = inventory(place(world, 18, Material.FURNACE));
        furnace.setItem(0, new ItemStack(Material.RAW_IRON, 4));
        furnace.setItem(1, new ItemStack(Material.COAL, 2));
        furnace.setItem(2, new ItemStack(Material.IRON_INGOT, 1));
        place(world, 13, Material.BARREL);
        near = server.join("near", new Location(world, 8.0, 64.0, 8.0, 0.0F, 0.0F));
        far = server.join("far", new Location(world, 1000.0, 64.0, 1000.0, 0.0F, 0.0F));

        JavaPlugin plugin = server.loadPlugin();
        server.tick(70);
        print("Enabled; 70 ticks: the first scan, its batches and three cycles");

        Bukkit.getPluginManager().callEvent(new BlockBreakEvent(chest));
        chest.setType(Material.AIR, null);
        server.tick(5);
        print("Broke the chest at x=2");

        for (String command : List.of("chestpreview", "chestpreview refresh", "chestpreview cleanup",
                "chestpreview reload", "chestpreview shuffle")) {
            System.out.println("> /" + command);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            server.tick(10);
            print("After /" + command + " and 10 ticks");
        }

        world.unloadChunk(0, 0);
        print("Unloaded chunk 0,0, which holds the chests");
        Bukkit.getPluginManager().disablePlugin(plugin);
        print("Disabled the plug-in, which still showed the furnace");
    }

    private static Block place(World world, int x, Material type) {
        Block block = world.getBlockAt(x, 64, 2);
        block.setType(type, BlockFace.SOUTH);
        return block;
    }

    private static Inventory inventory(Block block) {
        return ((Container) block.getState()).getBlockInventory();
    }

    /**
     * Prints and then clears what each player has been sent since the last print.
     */
    private static void print(String title) {
        System.out.println("== " + title);
        for (Player player : List.of(near, far)) {
            System.out.println("  " + player.getName() + ": " + player.getPackets().size() + " packets");
            player.getPackets().forEach(packet -> System.out.println("    " + packet));
            player.getMessages().forEach(message -> System.out.println("    message: " + message));
            player.getPackets().clear();
            player.getMessages().clear();
        }
    }
}
