package nl.elviren.chestpreview.libs.packetevents.api.wrapper.play.server;

import java.util.Arrays;

/**
 * Stand-in for PacketEvents (relocated): the packet that removes entities from the client.
 */
public record WrapperPlayServerDestroyEntities(int... entityIds) {
    public String toString() {
        return "WrapperPlayServerDestroyEntities[entityIds=" + Arrays.toString(entityIds) + "]";
    }
}
