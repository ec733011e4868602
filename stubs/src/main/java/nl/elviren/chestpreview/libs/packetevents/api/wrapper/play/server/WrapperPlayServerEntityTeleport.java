package nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server;

import nl.elviren.chestpreview.libs.packetevents.api.protocol.world.Location;

/**
 * Stand-in for PacketEvents (relocated): the packet that moves an entity.
 */
public record WrapperPlayServerEntityTeleport(int entityId, Location location, boolean onGround) {
}
