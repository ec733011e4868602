package nl.elviren.chestpreview.libs.packetevents.api.protocol.item;

/**
 * Stand-in for PacketEvents (relocated): an item as packets carry it: its namespaced type and amount.
 */
public record ItemStack(String type, int amount) {
}
