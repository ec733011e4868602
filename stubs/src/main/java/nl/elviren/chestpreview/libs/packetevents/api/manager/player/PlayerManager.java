package nl.elviren.chestpreview.libs.packetevents.api.manager.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for PacketEvents (relocated): sends packets to players. With no protocol encoding, a packet goes as it
 * is onto the stand-in player's connection, the list of packets it keeps.
 */
public class PlayerManager {
    public void sendPacket(Object player, Object packet) {
        ((Player) player).getPackets().add(packet);
    }
}
