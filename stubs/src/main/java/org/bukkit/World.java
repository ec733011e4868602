package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

/**
 * Stand-in for the server API: blocks by coordinates (AIR until set), the chunks the host has
 * loaded, and the entities in it.
 */
public class World {
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, Block> blocks = new LinkedHashMap<>();
    private final Map<List<Integer>, Chunk> loadedChunks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), ignored -> new Block(this, x, y, z));
    }

    /**
     * A copy, in the order the blocks were first asked for.
     */
    List<Block> blocks() {
        return List.copyOf(blocks.values());
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.containsKey(List.of(x, z));
    }

    public Chunk[] getLoadedChunks() {
        return loadedChunks.values().toArray(Chunk[]::new);
    }

    /**
     * Unlike the real server, this never loads the chunk; an unloaded one comes back detached.
     */
    public Chunk getChunkAt(int x, int z) {
        return loadedChunks.getOrDefault(List.of(x, z), new Chunk(this, x, z));
    }

    public void loadChunk(int x, int z) {
        Chunk chunk = new Chunk(this, x, z);
        if (loadedChunks.putIfAbsent(List.of(x, z), chunk) == null) {
            Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(chunk));
        }
    }

    /**
     * The event comes first, while the chunk's blocks and entities can still be read.
     */
    public void unloadChunk(int x, int z) {
        Chunk chunk = loadedChunks.get(List.of(x, z));
        if (chunk != null) {
            Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(chunk));
            loadedChunks.remove(List.of(x, z));
        }
    }

    /**
     * The live list: the host adds entities to it, and Entity.remove takes them out.
     */
    public List<Entity> getEntities() {
        return entities;
    }
}
