package nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.data;

/**
 * Stand-in for PacketEvents (relocated): the type of an entity metadata value.
 */
public record EntityDataType<T>(String name) {
    public String toString() {
        return name;
    }
}
