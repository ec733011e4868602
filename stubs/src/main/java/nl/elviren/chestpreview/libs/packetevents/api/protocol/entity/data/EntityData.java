package nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.data;

/**
 * Stand-in for PacketEvents (relocated): one entity metadata entry: its index, type and value.
 */
public record EntityData<T>(int index, EntityDataType<T> type, T value) {
}
