package nl.elviren.chestpreview.libs.packetevents.api.util;

/**
 * Stand-in for PacketEvents (relocated): a vector of floats.
 */
public record Vector3f(float x, float y, float z) {
}
