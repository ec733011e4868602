/*
 * Runs the plug-in end to end and checks what the player at (8, 64, 8) is sent. Each test gets a
 * new server in its own folder with chunks -2 to 2 loaded. It places containers at y 64 with place
 * or chest, calls start with an optional config, then moves time with server.tick and fires events
 * or commands. The player's packet list is read back in send order: spawns give each display's
 * entity id and position, metadata by index gives its item (23), scale (12), rotation (13) and
 * flags (0), and destroys take a display off the map that shownItems builds.
 */
package nl.elviren.chestpreview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.elviren.chestpreview.libs.packetevents.api.PacketEvents;
import nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.data.EntityData;
import nl.elviren.chestpreview.libs.packetevents.api.protocol.item.ItemStack;
import nl.elviren.chestpreview.libs.packetevents.api.util.Quaternion4f;
import nl.elviren.chestpreview.libs.packetevents.api.util.Vector3d;
import nl.elviren.chestpreview.libs.packetevents.api.util.Vector3f;
import nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityMetadata;
import nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the plug-in through the server stand-in, as a server would: loaded from plugin.yml,
 * events called, ticks run, commands typed, and what the player was sent read back.
 */
class ChestPreviewPluginTest {
    private File folder;
    private Server server;
    private World world;
    private Player player;
    private JavaPlugin plugin;

    @BeforeEach
    void newServer() throws Exception {
        // A new temporary folder per test keeps each plug-in's config.yml apart; it lies under
        // target/test-servers and nothing here deletes it.
        folder = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-servers")), "server").toFile();
        server = new Server(folder);
        world = server.createWorld();
        // Chunks -2 to 2 cover block x and z from -32 to 47, so every container the tests place,
        // from x -1 to 18, sits in a loaded chunk.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                world.loadChunk(x, z);
            }
        }
        // The player stands in chunk 0,0; tests move it to x and z 1000 to take it out of range
        // and back here to bring it in again.
        player = server.join("near", new Location(world, 8.0, 64.0, 8.0, 0.0F, 0.0F));
    }

    @AfterEach
    void stopPlugin() {
        // plugin stays null when a test ends before start runs; otherwise the plug-in is disabled
        // so nothing it started outlives the test.
        if (plugin != null) {
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }

    @Test
    void startWritesConfigAndShowsLoadedContainersAfterTheFirstTick() throws Exception {
        chest(2, 2, BlockFace.SOUTH, Material.DIAMOND);
        // The tagged leftover display is still a world entity right after enabling and is gone
        // only after the first ticks, while the chest's display arrives as a spawn packet, not as
        // a world entity.
        legacyDisplay(true);
        start("");
        assertTrue(new File(folder, "plugins/ChestPreview/config.yml").isFile());
        assertTrue(PacketEvents.getAPI().isInitialized());
        assertEquals(1, world.getEntities().size());
        server.tick(4);
        assertEquals(1, spawns().size());
        assertTrue(world.getEntities().isEmpty());
    }

    @Test
    void previewShowsOneDisplayPerContainerWithItemsAndFurnaceResultThenInput() throws Exception {
        // A second player at x and z 1000, far from every container, must get no packets at all.
        Player far = server.join("far", new Location(world, 1000.0, 64.0, 1000.0, 0.0F, 0.0F));
        chest(2, 2, BlockFace.SOUTH, Material.DIAMOND);
        // Chests at x 5 and 6 facing the same way form one double chest: the empty half and the
        // apple half give one display at x 6.0, halfway between the block centres 5.5 and 6.5.
        chest(5, 2, BlockFace.SOUTH);
        chest(6, 2, BlockFace.SOUTH, Material.APPLE);
        // The barrel is empty and gets no display.
        place(9, 2, Material.BARREL, BlockFace.SOUTH);
        // Furnace slots are input, fuel, result: with a result the furnace shows the iron ingot,
        // the smoker without one shows its raw iron, and the blast furnace holding only coal shows
        // nothing, so the fuel slot is not picked.
        place(12, 2, Material.FURNACE, BlockFace.SOUTH, Material.RAW_IRON, Material.COAL, Material.IRON_INGOT);
        place(15, 2, Material.SMOKER, BlockFace.SOUTH, Material.RAW_IRON, Material.COAL);
        place(18, 2, Material.BLAST_FURNACE, BlockFace.SOUTH, Material.AIR, Material.COAL);
        start("");
        server.tick(10);
        assertEquals(List.of(2.5, 6.0, 12.5, 15.5), spawns().stream().map(spawn -> spawn.location().position().x()).sorted().toList());
        assertEquals(Map.of(2.5, "minecraft:diamond", 6.0, "minecraft:apple", 12.5, "minecraft:iron_ingot", 15.5, "minecraft:raw_iron"), shownItems());
        assertTrue(far.getPackets().isEmpty());
    }

    @Test
    void displaySettingsComeFromConfig() throws Exception {
        chest(2, 2, BlockFace.NORTH, Material.STONE);
        chest(5, 2, BlockFace.SOUTH, Material.OAK_STAIRS);
        chest(8, 2, BlockFace.SOUTH, Material.DIAMOND);
        // For a north-facing chest, forward 1.0 moves the display from centre z 2.5 to 1.5,
        // sideways 0.25 moves x from 2.5 to 2.75, and vertical 0.5 lifts it from the block base 64
        // to 64.5; yaw 190 is north's 180 plus the configured yaw 10.
        start("display: {forward-offset: 1.0, vertical-offset: 0.5, sideways-offset: 0.25, scale: 0.5, glowing: true,"
            + " rotation: {yaw: 10.0, roll: 90.0}, block-rotation: {default-yaw: 90.0, stairs-yaw: 90.0, stairs-pitch: 90.0}}");
        server.tick(4);
        WrapperPlayServerSpawnEntity stone = spawns().getFirst();
        assertEquals(new Vector3d(2.75, 64.5, 1.5), stone.location().position());
        assertEquals(190.0F, stone.location().yaw());
        Map<Integer, Object> stoneData = metadata(stone.entityId());
        // glowing: true shows as flag 0x40 at index 0, and scale 0.5 as the vector (0.5, 0.5, 0.5)
        // at index 12.
        assertEquals((byte) 0x40, stoneData.get(0));
        assertEquals(new Vector3f(0.5F, 0.5F, 0.5F), stoneData.get(12));
        // Stone, stairs and diamond each get a different expected rotation, and index 24 also
        // differs: 8 for stone, 6 for the diamond.
        assertRotation(new float[]{0.5F, 0.5F, 0.5F, 0.5F}, stoneData);
        assertEquals((byte) 8, stoneData.get(24));
        float half = (float) Math.sqrt(0.5);
        assertRotation(new float[]{half, 0.0F, half, 0.0F}, metadata(spawns().get(1).entityId()));
        Map<Integer, Object> diamondData = metadata(spawns().get(2).entityId());
        assertRotation(new float[]{half, half, 0.0F, 0.0F}, diamondData);
        assertEquals((byte) 6, diamondData.get(24));
    }

    @Test
    void cyclingRepicksTheItemAndSyncsPlayersComingAndGoing() throws Exception {
        chest(2, 2, BlockFace.SOUTH, Material.DIAMOND, Material.APPLE);
        start("");
        server.tick(4);
        int id = spawns().getFirst().entityId();
        // 800 ticks, 40 seconds at 20 ticks a second, lets the cycle show both the diamond and the
        // apple; the set keeps each item once.
        server.tick(20 * 40);
        Set<Object> shown = new LinkedHashSet<>();
        packets(WrapperPlayServerEntityMetadata.class).forEach(metadata -> shown.add(item(metadata)));
        assertEquals(2, shown.size());
        // Moving out of range sends a destroy for the same entity id, and coming back spawns the
        // display again, two spawns in all.
        player.teleport(new Location(world, 1000.0, 64.0, 1000.0, 0.0F, 0.0F));
        server.tick(20);
        assertEquals(id, packets(WrapperPlayServerDestroyEntities.class).getFirst().entityIds()[0]);
        player.teleport(new Location(world, 8.0, 64.0, 8.0, 0.0F, 0.0F));
        server.tick(20);
        assertEquals(2, spawns().size());
    }

    @Test
    void cyclingDisabledKeepsTheItemButStillSyncsViewers() throws Exception {
        chest(2, 2, BlockFace.SOUTH, Material.DIAMOND, Material.APPLE);
        start("cycling: {enabled: false}");
        // Over 400 ticks with cycling off only one metadata packet is sent, so the item never
        // changes.
        server.tick(20 * 20);
        assertEquals(1, packets(WrapperPlayServerEntityMetadata.class).size());
        player.teleport(new Location(world, 1000.0, 64.0, 1000.0, 0.0F, 0.0F));
        server.tick(20);
        player.teleport(new Location(world, 8.0, 64.0, 8.0, 0.0F, 0.0F));
        server.tick(20);
        // Leaving and returning still destroys and respawns the display, and the metadata sent on
        // return carries the same item as the first.
        assertEquals(1, packets(WrapperPlayServerDestroyEntities.class).size());
        List<WrapperPlayServerEntityMetadata> metadata = packets(WrapperPlayServerEntityMetadata.class);
        assertEquals(item(metadata.getFirst()), item(metadata.getLast()));
    }

    @Test
    void containerChangesRefreshOnTheNextTick() throws Exception {
        Block chest = chest(2, 2, BlockFace.SOUTH, Material.DIAMOND);
        Block barrel = place(5, 2, Material.BARREL, BlockFace.SOUTH);
        Block furnace = place(8, 2, Material.FURNACE, BlockFace.SOUTH, Material.RAW_IRON);
        start("");
        server.tick(4);
        // Changing inventories directly raises no event, so the move and smelt events are called
        // by hand afterwards.
        inventory(chest).setItem(0, null);
        inventory(barrel).setItem(0, new org.bukkit.inventory.ItemStack(Material.DIAMOND, 1));
        inventory(furnace).setItem(2, new org.bukkit.inventory.ItemStack(Material.IRON_INGOT, 1));
        call(new InventoryMoveItemEvent(inventory(chest), inventory(barrel)));
        call(new FurnaceSmeltEvent(furnace));
        // The events bring no new spawn; the refresh waits for the next ticks, which destroy the
        // emptied chest's display, show the barrel's diamond at 5.5 and the furnace's new result
        // at 8.5.
        assertEquals(2, spawns().size());
        server.tick(4);
        assertEquals(1, packets(WrapperPlayServerDestroyEntities.class).size());
        assertEquals(Map.of(5.5, "minecraft:diamond", 8.5, "minecraft:iron_ingot"), shownItems());
        // Emptying the barrel and closing its view also counts as a change and destroys its
        // display, the second destroy.
        inventory(barrel).setItem(0, null);
        call(new InventoryCloseEvent(new InventoryView(inventory(barrel))));
        server.tick(4);
        assertEquals(2, packets(WrapperPlayServerDestroyEntities.class).size());
    }

    @Test
    void placingAChestBesideAnotherJoinsThemIntoOneDisplay() throws Exception {
        chest(3, 2, BlockFace.SOUTH, Material.DIAMOND);
        start("");
        server.tick(4);
        // The new chest at x 2 joins the one at 3, so the display at 3.5 gives way to one at 3.0,
        // between 2.5 and 3.5, still showing the right half's diamond.
        call(new BlockPlaceEvent(chest(2, 2, BlockFace.SOUTH)));
        server.tick(4);
        assertEquals(Map.of(3.0, "minecraft:diamond"), shownItems());
    }

    @Test
    void breakingOrExplodingAHalfRemovesItAtOnceAndShowsTheOtherAlone() throws Exception {
        Block left = chest(2, 2, BlockFace.SOUTH);
        Block right = chest(3, 2, BlockFace.SOUTH, Material.DIAMOND);
        start("");
        server.tick(4);
        // The event comes before the block turns to air, as on a server; the double display is
        // destroyed during the event with no tick, and the right half shows alone at 3.5 on the
        // next ticks.
        call(new BlockBreakEvent(left));
        left.setType(Material.AIR, null);
        assertEquals(Map.of(), shownItems());
        server.tick(4);
        assertEquals(Map.of(3.5, "minecraft:diamond"), shownItems());
        // Both kinds of explosion are tried the same way: the left half is put back and joined
        // again, then blown up.
        for (Event explosion : List.of(new BlockExplodeEvent(left, List.of(left)), new EntityExplodeEvent(List.of(left)))) {
            call(new BlockPlaceEvent(chest(2, 2, BlockFace.SOUTH)));
            server.tick(4);
            call(explosion);
            left.setType(Material.AIR, null);
            assertEquals(Map.of(), shownItems());
            server.tick(4);
            assertEquals(Map.of(3.5, "minecraft:diamond"), shownItems());
        }
        // Exploding the last chest also removes its display during the event.
        call(new EntityExplodeEvent(List.of(right)));
        assertEquals(Map.of(), shownItems());
    }

    @Test
    void chunkUnloadForgetsItsDisplaysAndLoadRebuildsThemAndRemovesLegacyEntities() throws Exception {
        chest(2, 2, BlockFace.SOUTH, Material.DIAMOND);
        start("");
        server.tick(4);
        // Unloading chunk 0,0, which holds the chest, destroys its display at once.
        world.unloadChunk(0, 0);
        assertEquals(Map.of(), shownItems());
        // Two leftovers are added while the chunk is unloaded; on load only the one tagged
        // chestpreview:managed is removed, and the untagged one stays.
        ItemDisplay legacy = legacyDisplay(true);
        ItemDisplay other = legacyDisplay(false);
        world.loadChunk(0, 0);
        server.tick(4);
        assertEquals(Map.of(2.5, "minecraft:diamond"), shownItems());
        assertEquals(List.of(other), world.getEntities());
        assertFalse(world.getEntities().contains(legacy));
    }

    @Test
    void commandAnswersCleansUpAndReloadsTheConfig() throws Exception {
        chest(2, 2, BlockFace.SOUTH, Material.DIAMOND);
        start("");
        server.tick(4);
        // No argument gets the usage line and an unknown subcommand an error line, one message
        // each.
        Bukkit.dispatchCommand(player, "chestpreview");
        Bukkit.dispatchCommand(player, "chestpreview shuffle");
        assertEquals(List.of("\u00a7e/chestpreview <reload|refresh|cleanup>", "\u00a7cUnknown subcommand."), player.getMessages());
        legacyDisplay(true);
        // cleanup destroys the displays and the tagged leftover at once; the chest's display comes
        // back on the next ticks.
        Bukkit.dispatchCommand(player, "chestpreview cleanup");
        assertEquals(Map.of(), shownItems());
        assertTrue(world.getEntities().isEmpty());
        server.tick(4);
        assertEquals(Map.of(2.5, "minecraft:diamond"), shownItems());
        // The file is rewritten while the plug-in runs; after reload the display spawned next has
        // scale 0.75.
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), "display: {scale: 0.75}");
        Bukkit.dispatchCommand(player, "chestpreview reload");
        server.tick(4);
        assertEquals(new Vector3f(0.75F, 0.75F, 0.75F), metadata(spawns().getLast().entityId()).get(12));
    }

    @Test
    void switchedOffKindsShowNothing() throws Exception {
        chest(2, 2, BlockFace.SOUTH, Material.DIAMOND);
        place(5, 2, Material.FURNACE, BlockFace.SOUTH, Material.RAW_IRON);
        place(8, 2, Material.BARREL, BlockFace.SOUTH, Material.APPLE);
        // With containers.chest and output-containers.furnace false, only the barrel's apple at
        // 8.5 is shown.
        start("containers: {chest: false}\noutput-containers: {furnace: false}");
        server.tick(4);
        assertEquals(Map.of(8.5, "minecraft:apple"), shownItems());
    }

    @Test
    void stopDestroysDisplaysAndCancelsTasksAndALaterEnableStartsAgain() throws Exception {
        chest(2, 2, BlockFace.SOUTH, Material.DIAMOND);
        start("");
        server.tick(4);
        Bukkit.getPluginManager().disablePlugin(plugin);
        // Disabling terminates PacketEvents and destroys the displays; 100 more ticks add no
        // packet, so no task keeps sending.
        assertFalse(PacketEvents.getAPI().isInitialized());
        assertEquals(Map.of(), shownItems());
        int sent = player.getPackets().size();
        server.tick(100);
        assertEquals(sent, player.getPackets().size());
        // Enabling the same plug-in object again shows the chest after 4 ticks.
        Bukkit.getPluginManager().enablePlugin(plugin);
        server.tick(4);
        assertEquals(Map.of(2.5, "minecraft:diamond"), shownItems());
    }

    @Test
    void displaySitsInFrontOfEachFacingAndBetweenDoubleChestHalves() throws Exception {
        // With default offsets an east-facing chest at x 2 shows at 2.5 + 0.515 = 3.015 with yaw
        // -90, and a west-facing one at 5 at 5.5 - 0.515 = 4.985 with yaw 90. A chest with no
        // facing is shown like a south-facing one, at z 3.015 with yaw 0. Each sits at y 64.42.
        chest(2, 2, BlockFace.EAST, Material.DIAMOND);
        chest(5, 2, BlockFace.WEST, Material.DIAMOND);
        chest(8, 2, null, Material.DIAMOND);
        // The east-facing chests at z 5 and 6 form one double chest whose display sits at z 6.0,
        // between 5.5 and 6.5.
        chest(11, 5, BlockFace.EAST, Material.DIAMOND);
        chest(11, 6, BlockFace.EAST);
        start("");
        server.tick(4);
        assertEquals(List.of(new Vector3d(3.015, 64.42, 2.5), new Vector3d(4.985, 64.42, 2.5), new Vector3d(8.5, 64.42, 3.015),
            new Vector3d(12.015, 64.42, 6.0)), spawns().stream().map(spawn -> spawn.location().position()).toList());
        assertEquals(List.of(-90.0F, 90.0F, 0.0F, -90.0F), spawns().stream().map(spawn -> spawn.location().yaw()).toList());
    }

    @Test
    void chunkRadiusFloorsNegativeCoordinates() throws Exception {
        // The player at x -8 is in chunk -1 because chunk coordinates floor (-8 >> 4 = -1), where
        // truncating division would give 0. With radius 0 only chunk -1 counts, so the diamond at
        // x -1 shows at -0.5 and the apple chest at x 0 does not.
        player.teleport(new Location(world, -8.0, 64.0, 8.0, 0.0F, 0.0F));
        chest(-1, 2, BlockFace.SOUTH, Material.DIAMOND);
        chest(0, 6, BlockFace.SOUTH, Material.APPLE);
        start("cycling: {player-chunk-radius: 0}");
        server.tick(4);
        assertEquals(Map.of(-0.5, "minecraft:diamond"), shownItems());
    }

    @Test
    void onlyUsableStacksArePicked() throws Exception {
        // Slot 0 holds air and slot 1 a diamond set to amount 0, so over 400 ticks of cycling only
        // the apple is sent.
        Block chest = chest(2, 2, BlockFace.SOUTH, Material.AIR, Material.DIAMOND, Material.APPLE);
        inventory(chest).getItem(1).setAmount(0);
        start("");
        server.tick(20 * 20);
        assertEquals(Set.of(new ItemStack("minecraft:apple", 1)),
            Set.copyOf(packets(WrapperPlayServerEntityMetadata.class).stream().map(this::item).toList()));
    }

    private void start(String config) throws Exception {
        Path file = new File(folder, "plugins/ChestPreview/config.yml").toPath();
        // An empty string writes no file, so the plug-in writes its own config.yml, as the first
        // test checks.
        if (!config.isEmpty()) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        plugin = server.loadPlugin();
    }

    private Block chest(int x, int z, BlockFace facing, Material... items) {
        return place(x, z, Material.CHEST, facing, items);
    }

    /**
     * Fills slots 0, 1, ... with one of each item.
     */
    private Block place(int x, int z, Material type, BlockFace facing, Material... items) {
        Block block = world.getBlockAt(x, 64, z);
        block.setType(type, facing);
        for (int slot = 0; slot < items.length; slot++) {
            inventory(block).setItem(slot, new org.bukkit.inventory.ItemStack(items[slot], 1));
        }
        return block;
    }

    private static Inventory inventory(Block block) {
        // getBlockInventory gives only this block's inventory, one half of a double chest.
        return ((Container) block.getState()).getBlockInventory();
    }

    private static void call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    private ItemDisplay legacyDisplay(boolean tagged) {
        // At (3, 64, 3) the leftover lies in chunk 0,0, so loading that chunk reaches it; only a
        // tagged display carries the chestpreview:managed byte.
        ItemDisplay display = new ItemDisplay(new Location(world, 3.0, 64.0, 3.0, 0.0F, 0.0F));
        if (tagged) {
            display.getPersistentDataContainer().set(new NamespacedKey("chestpreview", "managed"), PersistentDataType.BYTE, (byte) 1);
        }
        world.getEntities().add(display);
        return display;
    }

    private <T> List<T> packets(Class<T> type) {
        return player.getPackets().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private List<WrapperPlayServerSpawnEntity> spawns() {
        return packets(WrapperPlayServerSpawnEntity.class);
    }

    /**
     * The latest metadata sent for an entity, by index.
     */
    private Map<Integer, Object> metadata(int entityId) {
        // Entries from later packets overwrite earlier ones at the same index, so each index holds
        // its latest value.
        Map<Integer, Object> values = new HashMap<>();
        for (WrapperPlayServerEntityMetadata metadata : packets(WrapperPlayServerEntityMetadata.class)) {
            if (metadata.entityId() == entityId) {
                metadata.entityMetadata().forEach(data -> values.put(data.index(), data.value()));
            }
        }
        return values;
    }

    private static void assertRotation(float[] expected, Map<Integer, Object> metadata) {
        // Components are compared in x, y, z, w order within 1e-6.
        Quaternion4f rotation = (Quaternion4f) metadata.get(13);
        assertArrayEquals(expected, new float[]{rotation.x(), rotation.y(), rotation.z(), rotation.w()}, 1e-6F);
    }

    private Object item(WrapperPlayServerEntityMetadata metadata) {
        // Index 23 holds the item; a metadata packet without it throws.
        return metadata.entityMetadata().stream().filter(data -> data.index() == 23).findFirst().map(EntityData::value).orElseThrow();
    }

    /**
     * The displays the player still has, spawned and not destroyed: x position to item type.
     */
    private Map<Double, String> shownItems() {
        // Packets replay in send order. A spawn adds its x with the item from the entity's latest
        // metadata, and a destroy removes the x of every spawn matching the first id it carries.
        // Keys are x positions, so tests keep displays at distinct x.
        Map<Double, String> shown = new HashMap<>();
        for (Object packet : player.getPackets()) {
            if (packet instanceof WrapperPlayServerSpawnEntity spawn) {
                shown.put(spawn.location().position().x(), ((ItemStack) metadata(spawn.entityId()).get(23)).type());
            } else if (packet instanceof WrapperPlayServerDestroyEntities destroy) {
                spawns().stream().filter(spawn -> spawn.entityId() == destroy.entityIds()[0])
                    .forEach(spawn -> shown.remove(spawn.location().position().x()));
            }
        }
        return shown;
    }
}
