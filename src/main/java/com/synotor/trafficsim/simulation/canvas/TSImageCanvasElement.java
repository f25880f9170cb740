/*
 * Wraps a reference to an image as a canvas element, either by a pack name plus identifier or by a
 * numeric custom image id stored as text. A null pack marks the custom case, and that choice
 * drives both the "pack:identifier" matching key and the lookup in findTSImage. Pack images are
 * resolved through PackLoader. Custom ids are parsed back to an int and fetched from ClientData on
 * the client, or from GlobalSimulationData on the server.
 */
package com.synotor.trafficsim.simulation.canvas;

import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;

import javax.annotation.Nullable;

public class TSImageCanvasElement extends TSCanvasElement {

    @Nullable
    private String pack;
    private String identifier;

    // Doesn't save size/visibility/other data at this point.
    public static TSImageCanvasElement of(TSImage image) {
        if (image instanceof TSCustomImage) {
            return new TSImageCanvasElement(((TSCustomImage) image).getId());
        }
        if (image instanceof TSFixedImage) {
            return new TSImageCanvasElement(((TSFixedImage) image).getPack(), ((TSFixedImage) image).getIdentifier());
        }
        return null;
    }

    // Constructor for custom image
    public TSImageCanvasElement(int customImageId) {
        // The pack stays null here, which is what findTSImage and getUnifiedId use to tell a
        // custom image apart; e.g. id 42 is stored as "42".
        this.identifier = "" + customImageId;
    }

    // Constructor for pack image
    public TSImageCanvasElement(String pack, String identifier) {
        this.pack = pack;
        this.identifier = identifier;
    }

    public boolean hasUnifiedImageId(String unifiedImgId) {
        return getUnifiedId().equals(unifiedImgId);
    }

    private String getUnifiedId() {
        // For example, pack "base" with identifier "stop" gives "base:stop", while custom image 42
        // gives just "42".
        return pack != null ? pack + ":" + identifier : identifier;
    }

    public TSImage findTSImage(boolean clientSide) {
        if (pack != null && identifier != null) {
            Pack packObj = PackLoader.getPack(pack);
            if (packObj != null) {
                return packObj.getImage(identifier);
            }
        } else if (identifier != null) {
            // Custom ids are kept as strings, so a non-numeric identifier only prints the stack
            // trace and falls through to return null.
            try {
                int imgId = Integer.parseInt(identifier);

                return clientSide ?
                        ClientData.getOrRequestCustomImage(imgId)
                        : (TSImage) GlobalSimulationData.getEntry(null, GlobalDataType.IMAGE, identifier);

            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public TSImageCanvasElement copy() {
        // The pack constructor serves both cases, because passing a null pack keeps a custom image
        // custom.
        TSImageCanvasElement copy = new TSImageCanvasElement(this.pack, this.identifier);
        copy.writeDefaultData(this);
        return copy;
    }

    @Nullable
    public String getPack() {
        return pack;
    }

    public String getIdentifier() {
        return identifier;
    }
}
