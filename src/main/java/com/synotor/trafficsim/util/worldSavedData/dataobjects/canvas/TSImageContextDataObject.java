/*
 * Stores an image context as three int ids: a bulb response, a flashing bulb response and an image
 * type. It round-trips them through the binary stream and converts them back into a TSImageContext
 * through each enum's byId.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.canvas.context.ImageType;
import com.synotor.trafficsim.simulation.canvas.context.TSImageContext;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class TSImageContextDataObject implements TSDataObject {

    @JsonValue(name = "bulb_response")
    public int bulbResponse;
    @JsonValue(name = "flashing_bulb_response")
    public int flashingBulbResponse;
    @JsonValue(name = "image_type")
    public int imageType;

    /**
     * Defaults are -1 for both responses and the id of ImageType.DEFAULT. The context constructor
     * overwrites a response only when one is present, so a null response is saved as -1.
     */
    public TSImageContextDataObject() {
        this.bulbResponse = -1;
        this.flashingBulbResponse = -1;
        this.imageType = ImageType.DEFAULT.getId();
    }

    public TSImageContextDataObject(TSImageContext context) {
        this();

        if(context.getBulbResponse() != null) {
            this.bulbResponse = context.getBulbResponse().getId();
        }

        if(context.getFlashingBulbResponse() != null) {
            this.flashingBulbResponse = context.getFlashingBulbResponse().getId();
        }

        // The image type is read with no null check, so the source context must have an image
        // type.
        this.imageType = context.getImageType().getId();
    }

    public TSImageContextDataObject(DataCoder dataIn) throws IOException {
        this();
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // Three ints in a fixed order, which decode reads back in the same order.
        dataOut.writeInt(this.bulbResponse);
        dataOut.writeInt(this.flashingBulbResponse);
        dataOut.writeInt(this.imageType);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.bulbResponse = dataIn.readInt();
        this.flashingBulbResponse = dataIn.readInt();
        this.imageType = dataIn.readInt();
    }

    /**
     * Each stored id is turned back into its enum value through that enum's byId, including a -1
     * response id.
     */
    public TSImageContext toImageContext() {
        TSImageContext context = new TSImageContext();
        context.setBulbResponse(BulbResponse.byId(this.bulbResponse));
        context.setFlashingBulbResponse(BulbResponse.byId(this.flashingBulbResponse));

        context.setImageType(ImageType.byId(this.imageType));
        return context;
    }
}
