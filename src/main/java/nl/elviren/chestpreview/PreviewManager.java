/*
 * Keeps packet-only item display entities floating in front of supported containers, each showing
 * one item taken from the container's inventory. Containers are indexed per chunk in
 * knownContainers as chunks are discovered or blocks are enqueued. Queued keys are refreshed a few
 * at a time by processScanBatch, and cycleNearbyContainers refreshes the containers in chunks near
 * online players. A refresh picks the item, creates or updates a PreviewState, and syncViewers
 * sends spawn, teleport, metadata or destroy packets so that each state's viewer set matches the
 * players within the configured chunk radius. Chunk resets, block removals and shutdown tear
 * previews down by sending destroy packets to the recorded viewers.
 */
package nl.elviren.chestpreview;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import nl.elviren.chestpreview.libs.packetevents.api.PacketEvents;
import nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.data.EntityData;
import nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.data.EntityDataTypes;
import nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.type.EntityTypes;
import nl.elviren.chestpreview.libs.packetevents.api.util.Quaternion4f;
import nl.elviren.chestpreview.libs.packetevents.api.util.Vector3f;
import nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityMetadata;
import nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityTeleport;
import nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;
import nl.elviren.chestpreview.libs.packetevents.impl.util.SpigotConversionUtil;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

final class PreviewManager {
    /**
     * Indexes into the item display's entity metadata list; sendMetadata writes one entry for
     * each, and the names give the field each index carries.
     */
    private static final int META_ENTITY_FLAGS = 0;
    private static final int META_NO_GRAVITY = 5;
    private static final int META_SCALE = 12;
    private static final int META_LEFT_ROTATION = 13;
    private static final int META_RIGHT_ROTATION = 14;
    private static final int META_BILLBOARD = 15;
    private static final int META_ITEM = 23;
    private static final int META_ITEM_TRANSFORM = 24;
    /**
     * Bit in the entity flags byte; sendMetadata writes this byte whole, so with glowing off every
     * flag is sent as 0.
     */
    private static final byte ENTITY_FLAG_GLOWING = 0x40;
    private static final byte BILLBOARD_FIXED = 0;
    /**
     * Item display transform modes: visualSpec picks FIXED for block materials and GUI for all
     * other materials.
     */
    private static final byte ITEM_TRANSFORM_GUI = 6;
    private static final byte ITEM_TRANSFORM_FIXED = 8;
    /**
     * Static, so shared by every manager; getAndDecrement hands out 2,000,000,000 first and then
     * counts down, giving each preview created in this process its own id.
     */
    private static final AtomicInteger NEXT_FAKE_ENTITY_ID = new AtomicInteger(2_000_000_000);

    private final ChestPreviewPlugin plugin;
    private final NamespacedKey legacyManagedKey;
    /**
     * Keyed by the container's target key, which for a double chest can differ from the physical
     * block that was clicked or scanned.
     */
    private final Map<BlockKey, PreviewState> previews = new HashMap<>();
    /**
     * scanQueue and queued change together: queued mirrors the queue's contents, so a key sits in
     * the queue at most once until processScanBatch polls it.
     */
    private final Queue<BlockKey> scanQueue = new ArrayDeque<>();
    private final Set<BlockKey> queued = new HashSet<>();
    /**
     * Index of remembered container keys by the chunk that holds the target key;
     * cycleNearbyContainers reads it to find containers near players.
     */
    private final Map<ChunkKey, Set<BlockKey>> knownContainers = new HashMap<>();

    PreviewManager(ChestPreviewPlugin plugin) {
        this.plugin = plugin;
        this.legacyManagedKey = new NamespacedKey("chestpreview", "managed");
    }

    boolean isSupported(Block block) {
        // Only the six listed block types can be supported, each behind its own config flag that
        // defaults to true; every other type is rejected.
        return switch (block.getType()) {
            case CHEST -> plugin.getConfig().getBoolean("containers.chest", true);
            case TRAPPED_CHEST -> plugin.getConfig().getBoolean("containers.trapped-chest", true);
            case BARREL -> plugin.getConfig().getBoolean("containers.barrel", true);
            case FURNACE -> plugin.getConfig().getBoolean("output-containers.furnace", true);
            case BLAST_FURNACE -> plugin.getConfig().getBoolean("output-containers.blast-furnace", true);
            case SMOKER -> plugin.getConfig().getBoolean("output-containers.smoker", true);
            default -> false;
        };
    }

    void refresh(Block block) {
        // An unsupported block may still own a preview, for example after a container is replaced,
        // so it is torn down rather than just skipped.
        if (!isSupported(block)) {
            removeForPhysicalBlock(BlockKey.of(block));
            return;
        }
        ContainerTarget target = ContainerTarget.fromBlock(block);
        if (target != null) {
            refresh(target);
        }
    }

    /**
     * Remembers the container, picks an item and then either drops the preview when nothing is
     * usable or creates or updates its state before syncing viewers.
     */
    void refresh(ContainerTarget target) {
        rememberTarget(target);
        ItemStack selected = selectItem(target);
        BlockKey key = target.key();
        if (selected == null) {
            destroyPreview(key);
            return;
        }

        Location location = target.displayLocation(
            plugin.getConfig().getDouble("display.forward-offset", 0.515),
            plugin.getConfig().getDouble("display.vertical-offset", 0.420),
            plugin.getConfig().getDouble("display.sideways-offset", 0.0),
            plugin.getConfig().getDouble("display.rotation.yaw", 0.0),
            plugin.getConfig().getDouble("display.rotation.pitch", 0.0)
        );
        // A copy with amount 1 is displayed, so the stored item never aliases the inventory stack
        // and stack size alone never counts as a change.
        ItemStack shown = selected.clone();
        shown.setAmount(1);
        VisualSpec visual = visualSpec(shown.getType());

        PreviewState state = previews.get(key);
        boolean newlyCreated = false;
        boolean moved = false;
        boolean metadataChanged = false;
        if (state == null) {
            // A brand-new state has no viewers yet, so syncViewers sends a full spawn to every
            // player in range.
            state = new PreviewState(NEXT_FAKE_ENTITY_ID.getAndDecrement(), UUID.randomUUID(),
                copyLocation(location), shown, visual);
            previews.put(key, state);
            newlyCreated = true;
        } else {
            // Compared before the fields are overwritten, so the flags describe the change between
            // the old and new state.
            moved = !sameLocation(state.location, location);
            metadataChanged = !sameItem(state.item, shown) || !state.visual.equals(visual);
            state.location = copyLocation(location);
            state.item = shown;
            state.visual = visual;
        }
        syncViewers(key, state, newlyCreated, moved, metadataChanged);
    }

    private ItemStack selectItem(ContainerTarget target) {
        Inventory inventory = target.inventory();
        // Furnace-type blocks show the finished result when one exists, otherwise the item being
        // smelted; fuel is never shown.
        if (inventory instanceof FurnaceInventory furnaceInventory) {
            ItemStack result = furnaceInventory.getResult();
            if (usable(result)) {
                return result;
            }
            ItemStack input = furnaceInventory.getSmelting();
            return usable(input) ? input : null;
        }

        // Two passes pick one usable slot with equal odds. Example: slots [sword, empty, dirt,
        // apple] give usableCount 3; if nextInt returns 1, the sword check fails and drops the
        // index to 0, the empty slot is skipped without touching it, and dirt is returned.
        ItemStack[] contents = inventory.getStorageContents();
        int usableCount = 0;
        for (ItemStack item : contents) {
            if (usable(item)) {
                usableCount++;
            }
        }
        if (usableCount == 0) {
            return null;
        }

        int selectedIndex = ThreadLocalRandom.current().nextInt(usableCount);
        for (ItemStack item : contents) {
            // The decrement runs only for usable items because of the short-circuit, so
            // selectedIndex counts usable slots and not raw slots.
            if (usable(item) && selectedIndex-- == 0) {
                return item;
            }
        }
        return null;
    }

    private static boolean usable(ItemStack item) {
        return item != null && item.getType() != Material.AIR && item.getAmount() > 0;
    }

    private VisualSpec visualSpec(Material material) {
        // Angles are read in degrees from config and stored in radians for quaternionXYZ.
        float scale = (float) plugin.getConfig().getDouble("display.scale", 0.40);
        float roll = radians(plugin.getConfig().getDouble("display.rotation.roll", 0.0));
        boolean block = material.isBlock();
        // Non-block items start turned 180 degrees about Y; for blocks this starting value is
        // always replaced below.
        float modelYaw = block ? 0.0F : radians(180.0);
        float modelPitch = 0.0F;

        // Stairs are blocks, so this check has to come before the general block branch to get its
        // own yaw and pitch.
        if (material.name().endsWith("_STAIRS")) {
            modelYaw = radians(plugin.getConfig().getDouble("display.block-rotation.stairs-yaw", 0.0));
            modelPitch = radians(plugin.getConfig().getDouble("display.block-rotation.stairs-pitch", 0.0));
        } else if (block) {
            modelYaw = radians(plugin.getConfig().getDouble("display.block-rotation.default-yaw", 0.0));
            modelPitch = radians(plugin.getConfig().getDouble("display.block-rotation.default-pitch", 0.0));
        }

        byte transform = block ? ITEM_TRANSFORM_FIXED : ITEM_TRANSFORM_GUI;
        boolean glowing = plugin.getConfig().getBoolean("display.glowing", false);
        return new VisualSpec(scale, modelPitch, modelYaw, roll, transform, glowing);
    }

    private void syncViewers(BlockKey key, PreviewState state, boolean newlyCreated, boolean moved,
                             boolean metadataChanged) {
        // Players who pass shouldView this round; any recorded viewer not in this set is sent a
        // destroy packet below.
        Set<UUID> stillVisible = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!shouldView(player, state.location)) {
                continue;
            }
            UUID playerId = player.getUniqueId();
            stillVisible.add(playerId);
            // Set.add returns true only for a player who has not been sent this entity yet, so
            // they get a spawn, which already carries metadata; known viewers get only the packets
            // for what changed.
            if (state.viewers.add(playerId)) {
                sendSpawn(player, state);
            } else {
                if (moved) {
                    sendTeleport(player, state);
                }
                if (metadataChanged || newlyCreated) {
                    sendMetadata(player, state);
                }
            }
        }

        Iterator<UUID> iterator = state.viewers.iterator();
        while (iterator.hasNext()) {
            UUID viewerId = iterator.next();
            if (stillVisible.contains(viewerId)) {
                continue;
            }
            // A viewer who went offline is dropped from the set without a packet.
            Player viewer = Bukkit.getPlayer(viewerId);
            if (viewer != null && viewer.isOnline()) {
                sendDestroy(viewer, state.entityId);
            }
            iterator.remove();
        }
    }

    private boolean shouldView(Player player, Location location) {
        // Visibility is by chunk distance in the same world; a location with no world is never
        // shown.
        if (location.getWorld() == null || !player.getWorld().getUID().equals(location.getWorld().getUID())) {
            return false;
        }
        // A negative radius is clamped to 0, which means the same chunk only. The area is square:
        // radius 4 covers a 9 by 9 block of chunks around the player.
        int radius = Math.max(0, plugin.getConfig().getInt("cycling.player-chunk-radius", 4));
        int playerChunkX = player.getLocation().getChunk().getX();
        int playerChunkZ = player.getLocation().getChunk().getZ();
        // Floor then arithmetic shift gives the chunk for negative coordinates too: x = -0.5
        // floors to -1, and -1 >> 4 is chunk -1, not 0.
        int previewChunkX = (int) Math.floor(location.getX()) >> 4;
        int previewChunkZ = (int) Math.floor(location.getZ()) >> 4;
        return Math.abs(playerChunkX - previewChunkX) <= radius
            && Math.abs(playerChunkZ - previewChunkZ) <= radius;
    }

    private void sendSpawn(Player player, PreviewState state) {
        // The spawn packet carries no metadata, so sendMetadata has to follow it for the item and
        // transform to appear.
        WrapperPlayServerSpawnEntity spawn = new WrapperPlayServerSpawnEntity(
            state.entityId,
            state.entityUuid,
            EntityTypes.ITEM_DISPLAY,
            SpigotConversionUtil.fromBukkitLocation(state.location),
            state.location.getYaw(),
            0,
            null
        );
        PacketEvents.getAPI().getPlayerManager().sendPacket(player, spawn);
        sendMetadata(player, state);
    }

    private void sendMetadata(Player player, PreviewState state) {
        // Capacity 8 matches the eight entries added below; every field is sent each time, not
        // just the changed ones.
        List<EntityData<?>> data = new ArrayList<>(8);
        byte flags = state.visual.glowing ? ENTITY_FLAG_GLOWING : 0;
        data.add(new EntityData(META_ENTITY_FLAGS, EntityDataTypes.BYTE, flags));
        data.add(new EntityData(META_NO_GRAVITY, EntityDataTypes.BOOLEAN, true));
        data.add(new EntityData(META_SCALE, EntityDataTypes.VECTOR3F,
            new Vector3f(state.visual.scale, state.visual.scale, state.visual.scale)));
        data.add(new EntityData(META_LEFT_ROTATION, EntityDataTypes.QUATERNION,
            quaternionXYZ(state.visual.pitch, state.visual.yaw, state.visual.roll)));
        // Right rotation is the identity quaternion, so all of the turn comes from the left
        // rotation.
        data.add(new EntityData(META_RIGHT_ROTATION, EntityDataTypes.QUATERNION,
            new Quaternion4f(0.0F, 0.0F, 0.0F, 1.0F)));
        data.add(new EntityData(META_BILLBOARD, EntityDataTypes.BYTE, BILLBOARD_FIXED));
        data.add(new EntityData(META_ITEM, EntityDataTypes.ITEMSTACK,
            SpigotConversionUtil.fromBukkitItemStack(state.item)));
        data.add(new EntityData(META_ITEM_TRANSFORM, EntityDataTypes.BYTE, state.visual.itemTransform));
        PacketEvents.getAPI().getPlayerManager().sendPacket(player,
            new WrapperPlayServerEntityMetadata(state.entityId, data));
    }

    private void sendTeleport(Player player, PreviewState state) {
        PacketEvents.getAPI().getPlayerManager().sendPacket(player,
            new WrapperPlayServerEntityTeleport(
                state.entityId,
                SpigotConversionUtil.fromBukkitLocation(state.location),
                false
            ));
    }

    private void sendDestroy(Player player, int entityId) {
        PacketEvents.getAPI().getPlayerManager().sendPacket(player,
            new WrapperPlayServerDestroyEntities(entityId));
    }

    private void destroyPreview(BlockKey key) {
        // Removing from the map first means a later refresh of the same key starts over with a new
        // entity id and UUID.
        PreviewState state = previews.remove(key);
        if (state == null) {
            return;
        }
        // Only viewers still online get the destroy packet; the rest are forgotten when the set is
        // cleared.
        for (UUID viewerId : new HashSet<>(state.viewers)) {
            Player viewer = Bukkit.getPlayer(viewerId);
            if (viewer != null && viewer.isOnline()) {
                sendDestroy(viewer, state.entityId);
            }
        }
        state.viewers.clear();
    }

    /**
     * Catches viewers of previews that this tick's refreshes did not reach, for example previews
     * in chunks no player is near any more.
     */
    private void pruneViewers() {
        for (PreviewState state : previews.values()) {
            Iterator<UUID> iterator = state.viewers.iterator();
            while (iterator.hasNext()) {
                UUID viewerId = iterator.next();
                Player viewer = Bukkit.getPlayer(viewerId);
                // Dropped from the set when offline, unknown or out of range; a destroy packet
                // goes only to players who are still online.
                if (viewer == null || !viewer.isOnline() || !shouldView(viewer, state.location)) {
                    if (viewer != null && viewer.isOnline()) {
                        sendDestroy(viewer, state.entityId);
                    }
                    iterator.remove();
                }
            }
        }
    }

    void discoverChunk(Chunk chunk) {
        // Tagged real entities are removed before containers are registered and queued, so the
        // chunk is left with only packet previews.
        cleanupLegacyDisplays(chunk);
        registerContainersInChunk(chunk, true);
    }

    /**
     * Rebuilds all tracking for a chunk.
     */
    void rebuildChunk(Chunk chunk) {
        int chunkX = chunk.getX();
        int chunkZ = chunk.getZ();
        World world = chunk.getWorld();
        ChunkKey chunkKey = ChunkKey.of(chunk);

        cleanupLegacyDisplays(chunk);

        // Keys are gathered first because destroyPreview removes from previews, and removing while
        // iterating its key set would throw a ConcurrentModificationException.
        List<BlockKey> toDestroy = new ArrayList<>();
        for (BlockKey key : previews.keySet()) {
            if (isInChunk(key, world, chunkX, chunkZ)) {
                toDestroy.add(key);
            }
        }
        for (BlockKey key : toDestroy) {
            destroyPreview(key);
        }
        // Pending scans for this chunk are dropped along with the chunk's index, then the chunk is
        // scanned again from its tile entities.
        scanQueue.removeIf(key -> isInChunk(key, world, chunkX, chunkZ));
        queued.removeIf(key -> isInChunk(key, world, chunkX, chunkZ));
        knownContainers.remove(chunkKey);
        registerContainersInChunk(chunk, true);
    }

    void forgetChunk(Chunk chunk) {
        ChunkKey chunkKey = ChunkKey.of(chunk);
        // Only containers remembered under this chunk are torn down; a chunk never registered has
        // nothing to undo.
        Set<BlockKey> forgotten = knownContainers.remove(chunkKey);
        if (forgotten == null) {
            return;
        }
        for (BlockKey key : forgotten) {
            destroyPreview(key);
            // queued and scanQueue are both cleared of these keys so they stay in step.
            queued.remove(key);
        }
        scanQueue.removeIf(forgotten::contains);
    }

    private void cleanupLegacyDisplays(Chunk chunk) {
        for (Entity entity : chunk.getEntities()) {
            // Only real ItemDisplay entities that carry the chestpreview:managed byte tag are
            // removed; the packet previews are not world entities, so they are never seen here.
            if (entity instanceof ItemDisplay display && display.getPersistentDataContainer()
                .has(legacyManagedKey, PersistentDataType.BYTE)) {
                display.remove();
            }
        }
    }

    private void registerContainersInChunk(Chunk chunk, boolean enqueueForRefresh) {
        // Only tile entities are scanned, which covers all the supported container types without
        // walking every block in the chunk.
        for (BlockState state : chunk.getTileEntities()) {
            Block block = state.getBlock();
            if (!isSupported(block)) {
                continue;
            }
            ContainerTarget target = ContainerTarget.fromBlock(block);
            if (target != null) {
                rememberTarget(target);
                if (enqueueForRefresh) {
                    enqueue(target.key());
                }
            }
        }
    }

    private void rememberTarget(ContainerTarget target) {
        BlockKey key = target.key();
        // Filed under the chunk of the target key, not of the physical block; ChunkKey.of shifts
        // the block coordinates right by 4.
        knownContainers.computeIfAbsent(ChunkKey.of(key), ignored -> new HashSet<>()).add(key);
    }

    private void forgetKnownKey(BlockKey key) {
        Set<BlockKey> keys = knownContainers.get(ChunkKey.of(key));
        if (keys == null) {
            return;
        }
        keys.remove(key);
        // Empty sets are removed so the index holds only chunks with containers; readers treat a
        // missing entry as no containers.
        if (keys.isEmpty()) {
            knownContainers.remove(ChunkKey.of(key));
        }
    }

    private static boolean isInChunk(BlockKey key, World world, int chunkX, int chunkZ) {
        // The shift by 4 matches ChunkKey.of, so a key counts as in a chunk exactly when it would
        // be indexed under that chunk.
        return key.worldId().equals(world.getUID())
            && (key.x() >> 4) == chunkX
            && (key.z() >> 4) == chunkZ;
    }

    void enqueue(BlockKey key) {
        // Duplicate requests are ignored while the key is still pending.
        if (queued.add(key)) {
            scanQueue.offer(key);
        }
    }

    void enqueue(Block block) {
        if (!isSupported(block)) {
            return;
        }
        ContainerTarget target = ContainerTarget.fromBlock(block);
        if (target == null) {
            return;
        }
        // A chest that has just become the second half of a double chest may have shown its own
        // preview under its own key; that one goes, so the pair keeps one display.
        BlockKey physical = BlockKey.of(block);
        if (!physical.equals(target.key())) {
            forgetKnownKey(physical);
            destroyPreview(physical);
        }
        rememberTarget(target);
        enqueue(target.key());
    }

    void processScanBatch() {
        // The batch size is clamped to at least 1 so the queue always makes progress, even if the
        // config sets 0 or a negative value.
        int maximum = Math.max(1, plugin.getConfig().getInt("updates.containers-per-batch", 5));
        for (int i = 0; i < maximum; i++) {
            BlockKey key = scanQueue.poll();
            if (key == null) {
                return;
            }
            // Cleared before the checks, so the key can be queued again later even when it is
            // skipped here.
            queued.remove(key);
            World world = Bukkit.getWorld(key.worldId());
            // Keys in missing worlds or unloaded chunks are dropped and not queued again; they
            // only come back if something enqueues them later.
            if (world == null || !world.isChunkLoaded(key.x() >> 4, key.z() >> 4)) {
                continue;
            }
            // Goes through refresh(Block), so a block that is no longer supported loses its
            // preview.
            refresh(world.getBlockAt(key.x(), key.y(), key.z()));
        }
    }

    void cycleNearbyContainers() {
        int radius = Math.max(0, plugin.getConfig().getInt("cycling.player-chunk-radius", 4));
        boolean cycling = plugin.getConfig().getBoolean("cycling.enabled", true);
        Set<BlockKey> targets = new HashSet<>();
        // Players whose areas overlap share chunks; visitedChunks makes each chunk read once, and
        // targets de-duplicates the keys.
        Set<ChunkKey> visitedChunks = new HashSet<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            Chunk center = player.getLocation().getChunk();
            World world = player.getWorld();
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int chunkX = center.getX() + dx;
                    int chunkZ = center.getZ() + dz;
                    if (!world.isChunkLoaded(chunkX, chunkZ)) {
                        continue;
                    }
                    ChunkKey chunkKey = new ChunkKey(world.getUID(), chunkX, chunkZ);
                    if (!visitedChunks.add(chunkKey)) {
                        continue;
                    }
                    Set<BlockKey> known = knownContainers.get(chunkKey);
                    if (known != null) {
                        targets.addAll(known);
                    }
                }
            }
        }

        for (BlockKey key : targets) {
            World world = Bukkit.getWorld(key.worldId());
            if (world == null || !world.isChunkLoaded(key.x() >> 4, key.z() >> 4)) {
                continue;
            }
            Block block = world.getBlockAt(key.x(), key.y(), key.z());
            if (!isSupported(block)) {
                removeForPhysicalBlock(key);
                continue;
            }
            // With cycling on, every nearby container picks a new random item each call; with it
            // off, only containers without a preview are refreshed and the rest just have their
            // viewer sets synced.
            if (cycling || !previews.containsKey(key)) {
                refresh(block);
            } else {
                PreviewState state = previews.get(key);
                if (state != null) {
                    syncViewers(key, state, false, false, false);
                }
            }
        }
        // Runs after the refreshes so that previews this loop did not touch also lose viewers who
        // left.
        pruneViewers();
    }

    void enqueueLoadedChunks() {
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                discoverChunk(chunk);
            }
        }
    }

    void cleanupAll() {
        // Unlike shutdown, this also removes tagged real entities from every loaded chunk.
        destroyAllPacketDisplays();
        scanQueue.clear();
        queued.clear();
        knownContainers.clear();
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                cleanupLegacyDisplays(chunk);
            }
        }
    }

    void shutdown() {
        destroyAllPacketDisplays();
        scanQueue.clear();
        queued.clear();
        knownContainers.clear();
    }

    private void destroyAllPacketDisplays() {
        for (PreviewState state : previews.values()) {
            // Iterates a copy of the viewer set and then clears the original, before the whole map
            // is cleared.
            for (UUID viewerId : new HashSet<>(state.viewers)) {
                Player viewer = Bukkit.getPlayer(viewerId);
                if (viewer != null && viewer.isOnline()) {
                    sendDestroy(viewer, state.entityId);
                }
            }
            state.viewers.clear();
        }
        previews.clear();
    }

    void removeForPhysicalBlock(BlockKey physical) {
        // When the block is still supported its target may differ, for example the other half of a
        // double chest, so the preview under the target key is removed as well as the one under
        // the physical key.
        Block block = physical.getBlock();
        if (block != null && isSupported(block)) {
            ContainerTarget target = ContainerTarget.fromBlock(block);
            if (target != null) {
                forgetKnownKey(target.key());
                destroyPreview(target.key());
            }
        }
        forgetKnownKey(physical);
        destroyPreview(physical);
    }

    /**
     * Location is mutable in Bukkit, so the state keeps its own copy and later changes to the
     * passed location do not affect it.
     */
    private static Location copyLocation(Location source) {
        return new Location(source.getWorld(), source.getX(), source.getY(), source.getZ(),
            source.getYaw(), source.getPitch());
    }

    private static boolean sameLocation(Location a, Location b) {
        // A location with no world never matches, so refresh treats it as moved and sends a
        // teleport to existing viewers.
        if (a.getWorld() == null || b.getWorld() == null) {
            return false;
        }
        // Exact comparisons with no tolerance; any config change to an offset or angle counts as a
        // move.
        return a.getWorld().getUID().equals(b.getWorld().getUID())
            && Double.compare(a.getX(), b.getX()) == 0
            && Double.compare(a.getY(), b.getY()) == 0
            && Double.compare(a.getZ(), b.getZ()) == 0
            && Float.compare(a.getYaw(), b.getYaw()) == 0
            && Float.compare(a.getPitch(), b.getPitch()) == 0;
    }

    private static boolean sameItem(ItemStack a, ItemStack b) {
        // Displayed items always have amount 1, so in practice isSimilar decides whether metadata
        // is resent.
        return a.getAmount() == b.getAmount() && a.isSimilar(b);
    }

    private static float radians(double degrees) {
        return (float) Math.toRadians(degrees);
    }

    /**
     * Builds the Hamilton product of rotations about X, then Y, then Z, from half angles. Example:
     * x = 0, y = pi, z = 0 gives sy = 1, cy = 0, sx = 0, cx = 1, sz = 0, cz = 1, so (qx, qy, qz,
     * qw) = (0, 1, 0, 0), a half turn about Y.
     */
    private static Quaternion4f quaternionXYZ(float x, float y, float z) {
        float sx = (float) Math.sin(x * 0.5F);
        float cx = (float) Math.cos(x * 0.5F);
        float sy = (float) Math.sin(y * 0.5F);
        float cy = (float) Math.cos(y * 0.5F);
        float sz = (float) Math.sin(z * 0.5F);
        float cz = (float) Math.cos(z * 0.5F);
        float qx = sx * cy * cz + cx * sy * sz;
        float qy = cx * sy * cz - sx * cy * sz;
        float qz = cx * cy * sz + sx * sy * cz;
        float qw = cx * cy * cz - sx * sy * sz;
        return new Quaternion4f(qx, qy, qz, qw);
    }

    /**
     * One tracked preview: the id and UUID are fixed for its lifetime, while location, item and
     * visual are replaced on each refresh.
     */
    private static final class PreviewState {
        private final int entityId;
        private final UUID entityUuid;
        /**
         * Players who have been sent a spawn for this entity and have not yet been sent a destroy
         * for it.
         */
        private final Set<UUID> viewers = new HashSet<>();
        private Location location;
        private ItemStack item;
        private VisualSpec visual;

        private PreviewState(int entityId, UUID entityUuid, Location location, ItemStack item, VisualSpec visual) {
            this.entityId = entityId;
            this.entityUuid = entityUuid;
            this.location = location;
            this.item = item;
            this.visual = visual;
        }
    }

    /**
     * Record equality compares every component, so changing scale, rotation, transform or glowing
     * in config makes refresh resend metadata.
     */
    private record VisualSpec(float scale, float pitch, float yaw, float roll, byte itemTransform, boolean glowing) {
    }

    private record ChunkKey(UUID worldId, int x, int z) {
        static ChunkKey of(Chunk chunk) {
            return new ChunkKey(chunk.getWorld().getUID(), chunk.getX(), chunk.getZ());
        }

        static ChunkKey of(BlockKey key) {
            // The arithmetic shift floors negative coordinates: block x = -1 maps to chunk -1, and
            // x = -16 also maps to chunk -1.
            return new ChunkKey(key.worldId(), key.x() >> 4, key.z() >> 4);
        }
    }
}
