/*
 * Turns Bukkit inventory, furnace, block and chunk events into work for the PreviewManager. Most
 * changes are resolved to a single block and handed to the manager's enqueue one tick later, so
 * the state that gets read is the state after the event has been applied. Breaks and explosions
 * remove a block's displays at once and defer only its four horizontal neighbours, whose container
 * shape may have changed. Chunk loads rebuild or discover the chunk on the next tick, chosen by
 * config, while unloads forget it immediately. Every handler listens at MONITOR, and most skip
 * cancelled events, so only changes that really happen are followed.
 */
package nl.elviren.chestpreview;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

final class ChestPreviewListener implements Listener {
    private final ChestPreviewPlugin plugin;
    private final PreviewManager manager;

    ChestPreviewListener(ChestPreviewPlugin plugin, PreviewManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    /**
     * runTask defers the enqueue to the next server tick, after the event has finished changing
     * the world or inventory, so the block is not read in its pre-event state.
     */
    private void later(Block block) {
        Bukkit.getScheduler().runTask(this.plugin, () -> this.manager.enqueue(block));
    }

    /**
     * Maps an inventory to one block to queue. For a double chest only the left half is queued,
     * since ContainerTarget.fromBlock expands either half to both. Holders that are not block
     * states, such as a player's own inventory, queue nothing.
     */
    private void later(Inventory inventory) {
        if (inventory instanceof DoubleChestInventory doubleInventory) {
            if (doubleInventory.getLeftSide().getHolder() instanceof BlockState state) {
                this.later(state.getBlock());
            }
            // Returning here keeps a double chest inventory from also reaching the holder checks
            // below.
            return;
        }
        InventoryHolder holder = inventory.getHolder();
        if (holder instanceof BlockState state) {
            this.later(state.getBlock());
        } else if (holder instanceof DoubleChest doubleChest) {
            if (doubleChest.getLeftSide() instanceof BlockState left) {
                this.later(left.getBlock());
            }
        }
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onClick(InventoryClickEvent event) {
        // The top inventory is the container side of the view. It is queued even for clicks in the
        // player's own half, because shift-clicks from there move items into the container.
        this.later(event.getView().getTopInventory());
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onDrag(InventoryDragEvent event) {
        this.later(event.getView().getTopInventory());
    }

    /**
     * No ignoreCancelled here, because a close event cannot be cancelled.
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
        this.later(event.getInventory());
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onMove(InventoryMoveItemEvent event) {
        // A transfer changes both ends; for example, a hopper pulling from a chest queues the
        // chest and the hopper.
        this.later(event.getSource());
        this.later(event.getDestination());
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onPickup(InventoryPickupItemEvent event) {
        this.later(event.getInventory());
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onSmelt(FurnaceSmeltEvent event) {
        this.later(event.getBlock());
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onExtract(FurnaceExtractEvent event) {
        this.later(event.getBlock());
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onPlace(BlockPlaceEvent event) {
        this.later(event.getBlockPlaced());
        // Neighbours are queued because a chest placed beside another can merge with it into a
        // double chest.
        for (Block adjacent : ChestPreviewListener.adjacent(event.getBlockPlaced())) {
            this.later(adjacent);
        }
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        // Displays go at once, since the block is about to disappear; only the neighbours wait a
        // tick to be read in their new state.
        this.manager.removeForPhysicalBlock(BlockKey.of(block));
        for (Block adjacent : ChestPreviewListener.adjacent(block)) {
            this.later(adjacent);
        }
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onBlockExplode(BlockExplodeEvent event) {
        // As with a break, displays go now and neighbours wait a tick.
        for (Block block : event.blockList()) {
            this.manager.removeForPhysicalBlock(BlockKey.of(block));
            for (Block adjacent : ChestPreviewListener.adjacent(block)) {
                this.later(adjacent);
            }
        }
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Handled like a block explosion: each destroyed block loses its displays now, and its
        // neighbours are queued for the next tick.
        for (Block block : event.blockList()) {
            this.manager.removeForPhysicalBlock(BlockKey.of(block));
            for (Block adjacent : ChestPreviewListener.adjacent(block)) {
                this.later(adjacent);
            }
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Deferred a tick, with the config read inside the task, so a setting changed by reload
        // applies to later chunk loads.
        Bukkit.getScheduler().runTask(this.plugin, () -> {
            if (this.plugin.getConfig().getBoolean("updates.rebuild-chunk-on-load", true)) {
                this.manager.rebuildChunk(event.getChunk());
            } else {
                this.manager.discoverChunk(event.getChunk());
            }
        });
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        // Not deferred: the chunk is still at hand during the unload event.
        this.manager.forgetChunk(event.getChunk());
    }

    /**
     * Only the four horizontal neighbours (east, west, south, north), since chests pair only side
     * by side; blocks above and below are never queued.
     */
    private static Block[] adjacent(Block block) {
        return new Block[]{block.getRelative(1, 0, 0), block.getRelative(-1, 0, 0), block.getRelative(0, 0, 1), block.getRelative(0, 0, -1)};
    }
}
