package nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server;

import java.util.UUID;

import nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.type.EntityType;
import nl.elviren.chestpreview.libs.packetevents.api.protocol.world.Location;
import nl.elviren.chestpreview.libs.packetevents.api.util.Vector3d;

/**
 * Stand-in for PacketEvents (relocated): the packet that spawns an entity on the client.
 */
public record WrapperPlayServerSpawnEntity(int entityId, UUID uuid, EntityType entityType, Location location,
                                           float headYaw, int data, Vector3d velocity) {
}
