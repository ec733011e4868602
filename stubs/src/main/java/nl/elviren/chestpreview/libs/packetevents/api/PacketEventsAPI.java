package nl.elviren.chestpreview.libs.packetevents.api;

import nl.elviren.chestpreview.libs.packetevents.api.manager.player.PlayerManager;
import nl.elviren.chestpreview.libs.packetevents.api.settings.PacketEventsSettings;

/**
 * Stand-in for PacketEvents (relocated): the library's lifecycle. There is no network layer to hook into, so
 * load and init only mark the state.
 */
public class PacketEventsAPI {
    private final PacketEventsSettings settings = new PacketEventsSettings();
    private final PlayerManager playerManager = new PlayerManager();
    private boolean loaded;
    private boolean initialized;

    public PacketEventsSettings getSettings() {
        return settings;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public void load() {
        loaded = true;
    }

    /**
     * Loads first when load was never called.
     */
    public void init() {
        if (!loaded) {
            load();
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void terminate() {
        initialized = false;
    }
}
