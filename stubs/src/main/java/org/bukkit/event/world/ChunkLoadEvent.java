package org.bukkit.event.world;

import org.bukkit.Chunk;

/**
 * Stand-in for the server API: fired once a chunk is loaded.
 */
public class ChunkLoadEvent extends ChunkEvent {
    public ChunkLoadEvent(Chunk chunk) {
        super(chunk);
    }
}
