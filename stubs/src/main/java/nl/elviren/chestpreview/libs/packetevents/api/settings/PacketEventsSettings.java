package nl.elviren.chestpreview.libs.packetevents.api.settings;

/**
 * Stand-in for PacketEvents (relocated): the library's settings.
 */
public class PacketEventsSettings {
    private boolean checkForUpdates = true;

    public PacketEventsSettings checkForUpdates(boolean checkForUpdates) {
        this.checkForUpdates = checkForUpdates;
        return this;
    }
}
