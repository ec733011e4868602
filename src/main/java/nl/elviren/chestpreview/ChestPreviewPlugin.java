/*
 * Plugin entry point that embeds PacketEvents and wires the rest together. onLoad builds and loads
 * the PacketEvents API; onEnable initialises it, then creates the PreviewManager, registers the
 * listener and schedules two repeating sync tasks, one for scan batches and one for cycling nearby
 * containers. onDisable undoes this in reverse: tasks, then manager, then PacketEvents. The
 * /chestpreview command reloads config, refreshes or cleans up, and each path ends by queueing all
 * loaded chunks again.
 */
package nl.elviren.chestpreview;

import java.util.logging.Level;

import nl.elviren.chestpreview.libs.packetevents.api.PacketEvents;
import nl.elviren.chestpreview.libs.packetevents.impl.factory.spigot.SpigotPacketEventsBuilder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class ChestPreviewPlugin extends JavaPlugin {
    private boolean packetEventsLoaded;
    private PreviewManager manager;
    /**
     * A value of -1 means that no task is scheduled; cancelTasks checks for it and resets both IDs
     * to it.
     */
    private int batchTaskId = -1;
    private int cycleTaskId = -1;

    /**
     * A failure here is only logged. onEnable builds the API itself if none was set and disables
     * the plugin if initialisation fails.
     */
    public void onLoad() {
        try {
            PacketEvents.setAPI(SpigotPacketEventsBuilder.build(this));
            PacketEvents.getAPI().getSettings().checkForUpdates(false);
            PacketEvents.getAPI().load();
            this.packetEventsLoaded = true;
        }
        catch (Throwable t) {
            this.getLogger().log(Level.SEVERE, "Embedded PacketEvents failed during onLoad", t);
        }
    }

    public void onEnable() {
        try {
            if (PacketEvents.getAPI() == null) {
                PacketEvents.setAPI(SpigotPacketEventsBuilder.build(this));
                PacketEvents.getAPI().getSettings().checkForUpdates(false);
                PacketEvents.getAPI().load();
            }
            PacketEvents.getAPI().init();
            this.packetEventsLoaded = true;
        }
        catch (Throwable t) {
            this.getLogger().log(Level.SEVERE, "Embedded PacketEvents failed to load; disabling ChestPreview.", t);
            // Returning after the disable means no manager or listener is ever created, so
            // onDisable finds the manager null and skips its shutdown.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // The default config is written before the manager is built and before any config value is
        // read below.
        this.saveDefaultConfig();
        this.manager = new PreviewManager(this);
        Bukkit.getPluginManager().registerEvents(new ChestPreviewListener(this, this.manager), this);
        this.scheduleTasks();
        if (this.getConfig().getBoolean("updates.scan-loaded-chunks-on-startup", true)) {
            // Deferred to the first tick, so the startup scan runs once the server is ticking.
            Bukkit.getScheduler().runTask(this, this.manager::enqueueLoadedChunks);
        }
        this.getLogger().info("ChestPreview 1.0.12 enabled (client-only packet previews; embedded PacketEvents 2.13.0).");
    }

    public void onDisable() {
        this.cancelTasks();
        if (this.manager != null) {
            this.manager.shutdown();
        }
        // Terminate only when init actually ran, which covers an enable that failed part-way.
        if (this.packetEventsLoaded && PacketEvents.getAPI() != null && PacketEvents.getAPI().isInitialized()) {
            PacketEvents.getAPI().terminate();
        }
        this.packetEventsLoaded = false;
        // Clearing the builder cache lets a later enable build a fresh API instead of reusing the
        // old one.
        SpigotPacketEventsBuilder.clearBuildCache();
    }

    private void cancelTasks() {
        if (this.batchTaskId != -1) {
            Bukkit.getScheduler().cancelTask(this.batchTaskId);
        }
        if (this.cycleTaskId != -1) {
            Bukkit.getScheduler().cancelTask(this.cycleTaskId);
        }
        this.batchTaskId = -1;
        this.cycleTaskId = -1;
    }

    private void scheduleTasks() {
        // Cancelling first means a reload swaps the tasks instead of stacking duplicates.
        this.cancelTasks();
        // Both intervals are clamped to at least one tick; a configured 0 or a negative value
        // becomes 1.
        long batchInterval = Math.max(1L, this.getConfig().getLong("updates.batch-interval-ticks", 3L));
        long cycleInterval = Math.max(1L, this.getConfig().getLong("cycling.interval-ticks", 20L));
        // Batches start after one tick, while cycling first waits a full interval; with the
        // defaults that is tick 1 and tick 20.
        this.batchTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, this.manager::processScanBatch, 1L, batchInterval);
        this.cycleTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, this.manager::cycleNearbyContainers, cycleInterval, cycleInterval);
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "/chestpreview <reload|refresh|cleanup>");
            return true;
        }
        // Subcommands are matched case-insensitively, so "RELOAD" works too.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                this.reloadConfig();
                // Rescheduling picks up interval changes from the reloaded config.
                this.scheduleTasks();
                this.manager.enqueueLoadedChunks();
                sender.sendMessage(ChatColor.GREEN + "ChestPreview configuration reloaded; loaded containers queued for refresh.");
            }
            case "refresh" -> {
                this.manager.enqueueLoadedChunks();
                sender.sendMessage(ChatColor.GREEN + "Loaded containers queued for refresh.");
            }
            case "cleanup" -> {
                // Every managed display is removed first, then loaded chunks are queued so that
                // they are built again.
                this.manager.cleanupAll();
                this.manager.enqueueLoadedChunks();
                sender.sendMessage(ChatColor.GREEN + "Managed displays removed and queued for rebuilding.");
            }
            default -> sender.sendMessage(ChatColor.RED + "Unknown subcommand.");
        }
        // Always returns true, so Bukkit never prints the command's usage text.
        return true;
    }
}
