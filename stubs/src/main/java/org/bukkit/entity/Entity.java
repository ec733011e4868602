package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Stand-in for the server API: a server-side entity at a location.
 */
public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();
    private Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    /**
     * Returns nothing in this stub, unlike Bukkit, whose teleport returns whether the move
     * succeeded.
     */
    public void teleport(Location location) {
        this.location = location;
    }

    public void remove() {
        getWorld().getEntities().remove(this);
    }
}
