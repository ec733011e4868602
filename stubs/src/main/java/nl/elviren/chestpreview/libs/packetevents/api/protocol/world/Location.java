package nl.elviren.chestpreview.libs.packetevents.api.protocol.world;

import nl.elviren.chestpreview.libs.packetevents.api.util.Vector3d;

/**
 * Stand-in for PacketEvents (relocated): a position with yaw and pitch, as packets carry it.
 */
public record Location(Vector3d position, float yaw, float pitch) {
}
