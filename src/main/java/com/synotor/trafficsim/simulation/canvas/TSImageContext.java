/*
 * Matches images by their bulb responses. A context with neither response set matches every image.
 * Otherwise the image must have a context of its own, and that context must equal each response
 * that is set here.
 */
package com.synotor.trafficsim.simulation.canvas;

import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;

public class TSImageContext {

    private BulbResponse bulbResponse;
    private BulbResponse flashingBulbResponse;

    public boolean applies(TSImage image) {
        if(this.isEmpty()) return true;
        // A non-empty context never matches an image that has no context.
        if(image.getContext() == null) return false;
        if(this.bulbResponse != null && this.bulbResponse != image.getContext().getBulbResponse()) return false;
        // An unset response acts as a wildcard: with only the steady response set, any flashing
        // response on the image passes.
        if(this.flashingBulbResponse != null && this.flashingBulbResponse != image.getContext().getFlashingBulbResponse()) return false;
        return true;
    }

    public boolean isEmpty() {
        return this.bulbResponse == null && this.flashingBulbResponse == null;
    }

    public BulbResponse getBulbResponse() { return this.bulbResponse; }
    public void setBulbResponse(BulbResponse bulbResponse) { this.bulbResponse = bulbResponse; }

    public BulbResponse getFlashingBulbResponse() { return this.flashingBulbResponse; }
    public void setFlashingBulbResponse(BulbResponse flashingBulbResponse) { this.flashingBulbResponse = flashingBulbResponse; }
}
