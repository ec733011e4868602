package nl.elviren.chestpreview.libs.packetevents.api.util;

/**
 * Stand-in for PacketEvents (relocated): a vector of doubles.
 */
public record Vector3d(double x, double y, double z) {
}
