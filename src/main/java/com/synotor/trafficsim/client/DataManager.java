package com.synotor.trafficsim.client;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.data.SaveChunkCache;
import com.synotor.trafficsim.simulation.data.TrafficSimulationData;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataEssentials;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.districts.SharedSimulationData;
import com.synotor.trafficsim.simulation.program.Program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataManager {

    /** The custom images requested. This is used so that each image is only requested once. */
    public Set<Integer> requestedCustomImages = new HashSet<>();
    /** Whether a custom image was requested in the current tick. Reset every tick. */
    public boolean hasRequestedCustomImageInTick = false;
    /** The custom images which are already loaded. */
    public Map<Integer, TSCustomImage> loadedCustomImages = new HashMap<>();

    /**
     * This map is operated by images unique id and has as a value the time in millis when it was
     * used last.
     */
    private Map<String, Long> imageToLastCallMap = new HashMap<>();

    /** The time in millis until an unused image is getting unloaded. */
    private final int millisUntilAutoImageUnloading = 1000 * 60 * 2;

    public SharedSimulationData sharedSimulationData = SharedSimulationData.of(new TrafficSimulationData());
    /**
     * The loaded global data a client has. This data is requested from the server through the
     * {@link PacketGlobalData.Request} packet. This map is ordered by data type, and inside each data type, by
     * data-id's. Therefor, it allows two entries to have the same data-id, but not the same datatype.
     */
    public Map<GlobalDataType, Map<String, GlobalDataEssentials>> globalDataEssentials = new HashMap<>();
    /** The receivers for each GlobalDataTypes packets. */
    public Map<GlobalDataType, PacketGlobalData.Receiver> globalDataReceivers = new HashMap<>();

    public HashMap<String, SaveChunkCache> clientSaveChunkCache = new HashMap<>();

    private boolean clearedDataOnScreenClose = true;

    public void tick() {

        // The per-tick request flag starts every tick cleared.
        hasRequestedCustomImageInTick = false;

        // Cleanup runs only on ticks whose counter remainder by 60 is zero, which is once per 60
        // ticks.
        if (OnClientTick.getTickerRemainder(60) == 0) {
            cleanUp();
        }
    }

    private void cleanUp() {

        WrapperScreen openScreen = ClientHelper.getScreen();

        // The flag makes the clearing run once, on the first cleanup after a screen closes. It is
        // not repeated until a screen has been seen open again.
        if (openScreen == null && !clearedDataOnScreenClose) {

            clearedDataOnScreenClose = true;

            // Player is in the game but not in a screen. Clear unrequired data.

            sharedSimulationData.vehicles.clear();
            sharedSimulationData.trafficLights.clear();

            // Without an open screen the global data is not in use, so all of it is cleared here and can be
            // loaded again once required again.
            for (GlobalDataType dataType : GlobalDataType.values()) {
                // Only the global data maps are dropped. The receivers and loaded custom images
                // are kept.
                globalDataEssentials.remove(dataType);
            }
        } else if (openScreen != null) {
            clearedDataOnScreenClose = false;
        }

        long currentTimeMillis = System.currentTimeMillis();

        // This iterates over a copy of the keys because unloadImage removes entries from the map.
        for (String imgId : new HashSet<>(imageToLastCallMap.keySet())) {

            // The timeout is 1000 * 60 * 2 = 120000 ms. An image last used 90000 ms ago stays, and
            // one unused for 120000 ms or more is unloaded.
            if (currentTimeMillis - imageToLastCallMap.get(imgId) < millisUntilAutoImageUnloading) {
                // The time that the image has not been used since, is smaller than the timeout.
                continue;
            }

            unloadImage(imgId);
        }
    }

    public void unloadImage(String unifiedImageId) {

        imageToLastCallMap.remove(unifiedImageId);

        TSImage image;

        if (TSImage.isUnifiedIdCustom(unifiedImageId)) {
            // Custom unified ids parse as integers. The image is taken out of the loaded map, so a
            // later lookup misses until it is received again.
            image = loadedCustomImages.remove(Integer.parseInt(unifiedImageId));
        } else {
            image = TSFixedImage.fromUnifiedId(unifiedImageId);
        }

        if (image == null) {
            return;
        }

        if (image instanceof TSCustomImage) {

            TSCustomImage customImage = (TSCustomImage) image;

            // For custom images, once unloading, they can be requested again.
            requestedCustomImages.remove(customImage.getId());

            // There will only be an image location if there also was an image set.
            if (customImage.getImageLocation() != null) {

                // Freeing the registered resource of the image.
                RenderSpecific.unregisterRessource(image.getImageLocation());
            }

            customImage.discardImageLocation();
        }

        if (image.getBackboardLocation() != null) {

            // There will only be a backboard location if there also was a backboard set.
            RenderSpecific.unregisterRessource(image.getBackboardLocation());
            image.discardBackboardLocation();
        }
    }

    public void keepImageAlive(TSImage image) {
        // The key is the unified id, so custom and fixed images share one timeout map.
        imageToLastCallMap.put(TSImage.getUnifiedId(image), System.currentTimeMillis());
    }

    public <T> T getGlobalDataEntry(String id, GlobalDataType dataType) {

        if (!globalDataEssentials.containsKey(dataType)) {
            return null;
        }

        // This cast is unchecked, so a wrong T fails with a ClassCastException at the caller, not
        // here.
        return (T) globalDataEssentials.get(dataType).get(id);
    }

    public <T> List<T> getGlobalData(GlobalDataType dataType) {

        if (!globalDataEssentials.containsKey(dataType)) {
            return new ArrayList<>();
        }

        List<T> result = new ArrayList<>();
        // The result is a new list, so changing it does not touch the stored entries.
        globalDataEssentials.get(dataType).forEach((k, d) -> result.add((T) d));
        return result;
    }

    public <T> T removeGlobalDataEntry(String id, GlobalDataType dataType) {

        if (!globalDataEssentials.containsKey(dataType)) {
            return null;
        }

        GlobalDataEssentials essentials = globalDataEssentials.get(dataType).remove(id);
        return essentials != null ? (T) essentials : null;
    }

    public void putGlobalDataEntry(GlobalDataEssentials essentials, GlobalDataType dataType) {
        globalDataEssentials.computeIfAbsent(dataType, k -> new HashMap<>())
                .put(essentials.getGlobalDataID(), essentials);
    }

    public void onGlobalDataReceived(GlobalData globalData) {
        if (globalData.getGlobalDataType() == GlobalDataType.IMAGE) {

            // Images are kept separately in the loaded custom image map.

            TSCustomImage customImage = (TSCustomImage) globalData;
            TSCustomImage knownImg = loadedCustomImages.get(customImage.getId());

            // An already known image is updated in place, so code holding that object sees the new
            // data.
            if (knownImg != null) {
                knownImg.setImageData(((TSImage) globalData).getImageData());
            } else {
                loadedCustomImages.put(customImage.getId(), customImage);
            }
        } else {
            // An entry with the same type and id replaces the earlier one. The map holds each type's
            // essentials (a district is its own); a program keeps the run state known here.
            GlobalDataEssentials known = getGlobalDataEntry(globalData.getGlobalDataID(), globalData.getGlobalDataType());
            GlobalDataEssentials essentials = globalData instanceof Program program
                    ? new ProgramEssentialData(program.getGlobalDataID(), program.getTitle(), program.getFolder(), program.getScope(), known instanceof ProgramEssentialData p && p.isRunning)
                    : globalData.getGlobalDataType().getEssentials(globalData, null);
            globalDataEssentials.computeIfAbsent(globalData.getGlobalDataType(), k -> new HashMap<>())
                    .put(globalData.getGlobalDataID(), essentials);
        }
    }
}
