package nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server;

import java.util.List;

import nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.data.EntityData;

/**
 * Stand-in for PacketEvents (relocated): the packet that sets an entity's metadata entries.
 */
public record WrapperPlayServerEntityMetadata(int entityId, List<EntityData<?>> entityMetadata) {
}
