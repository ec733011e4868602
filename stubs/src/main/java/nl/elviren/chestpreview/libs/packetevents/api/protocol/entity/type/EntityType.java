package nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.type;

/**
 * Stand-in for PacketEvents (relocated): an entity type, by its namespaced name.
 */
public record EntityType(String name) {
}
