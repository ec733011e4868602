package nl.elviren.chestpreview.libs.packetevents.api;

/**
 * Stand-in for PacketEvents (relocated): holds the one API instance in use.
 */
public final class PacketEvents {
    private static PacketEventsAPI api;

    private PacketEvents() {
    }

    public static void setAPI(PacketEventsAPI api) {
        PacketEvents.api = api;
    }

    public static PacketEventsAPI getAPI() {
        return api;
    }
}
