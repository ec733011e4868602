package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Stand-in for the server API: a real, server-side item display entity.
 */
public class ItemDisplay extends Entity {
    public ItemDisplay(Location location) {
        super(location);
    }
}
