package nl.elviren.chestpreview.libs.packetevents.api.util;

/**
 * Stand-in for PacketEvents (relocated): a rotation quaternion.
 */
public record Quaternion4f(float x, float y, float z, float w) {
}
