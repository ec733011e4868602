package nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.type;

/**
 * Stand-in for PacketEvents (relocated): the entity types the plug-in spawns.
 */
public final class EntityTypes {
    public static final EntityType ITEM_DISPLAY = new EntityType("minecraft:item_display");

    private EntityTypes() {
    }
}
