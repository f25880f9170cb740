package com.synotor.trafficsim.simulation.canvas;

import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;

import java.awt.image.BufferedImage;

/**
 * Represents an image drawn by a user, kept as global data under its numeric id. Its texture is
 * generated from the pixel data on the client.
 */
public class TSCustomImage extends TSImage implements GlobalData {
    private final int id;

    public TSCustomImage(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Public here, unlike in TSImage. New pixel data also drops the generated texture, so the next
     * tryGeneratingImage builds it from the new pixels.
     */
    @Override
    public void setImageData(BufferedImage imageData) {
        super.setImageData(imageData);

        if(imageLocation != null)
            RenderSpecific.unregisterRessource(imageLocation);
        discardImageLocation();
    }

    /**
     * Forgets the texture, and allows it to be generated again. The texture itself is not freed.
     */
    public void discardImageLocation() {
        imageLocation = null;
        triedGeneratingImage = false;
    }

    @Override
    public boolean onImageGeneration() {
        // The flag is set before the attempt, so a failed texture is not retried on later calls.
        if(!triedGeneratingImage) {
            triedGeneratingImage = true;
            try {
                imageLocation = RenderSpecific.generateTempImage("trafficsim_custom_image", getImageData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageLocation != null;
    }

    @Override
    public GlobalDataType getGlobalDataType() {
        return GlobalDataType.IMAGE;
    }

    /**
     * The plain numeric id, which is also the image's unified id.
     */
    @Override
    public String getGlobalDataID() {
        return "" + id;
    }
}
