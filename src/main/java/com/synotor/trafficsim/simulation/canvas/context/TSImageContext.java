/*
 * Acts as a filter that an image's own context must match. A null bulb response or flashing bulb
 * response in this context matches anything. The image type must always be equal. An entirely
 * empty context accepts every image.
 */
package com.synotor.trafficsim.simulation.canvas.context;

import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;

public class TSImageContext {

    private BulbResponse bulbResponse;
    private BulbResponse flashingBulbResponse;

    private ImageType imageType = ImageType.DEFAULT;

    public boolean applies(TSImage image) {
        // An empty filter matches even images whose context is null.
        if (isEmpty()) {
            return true;
        }

        if (image.getContext() == null) {
            return false;
        }

        // Bulb responses are compared by reference, and a null field in this context is a
        // wildcard.
        if (this.bulbResponse != null && this.bulbResponse != image.getContext().getBulbResponse()) {
            return false;
        }

        if (this.flashingBulbResponse != null && this.flashingBulbResponse != image.getContext().getFlashingBulbResponse()) {
            return false;
        }

        // Unlike the bulb fields, the image type has no wildcard; e.g. a filter holding only COVER
        // rejects every DEFAULT image, whatever its bulb responses.
        if (this.imageType != image.getContext().imageType) {
            return false;
        }

        return true;
    }

    public boolean isEmpty() {
        return bulbResponse == null && flashingBulbResponse == null && imageType == ImageType.DEFAULT;
    }

    public BulbResponse getBulbResponse() {
        return bulbResponse;
    }

    public void setBulbResponse(BulbResponse bulbResponse) {
        this.bulbResponse = bulbResponse;
    }

    public BulbResponse getFlashingBulbResponse() {
        return flashingBulbResponse;
    }

    public void setFlashingBulbResponse(BulbResponse flashingBulbResponse) {
        this.flashingBulbResponse = flashingBulbResponse;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        // Rejecting null keeps imageType non-null, which isEmpty and applies both rely on.
        if (imageType == null) {
            throw new RuntimeException("Received illegal Null argument for image type!");
        }
        this.imageType = imageType;
    }
}
