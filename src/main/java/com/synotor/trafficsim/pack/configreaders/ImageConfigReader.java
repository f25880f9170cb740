/*
 * Builds one TSFixedImage from a line-based pack file. beginRead starts it for the pack, readLine
 * sets title, id, texture, scale, bulb responses and image type, and endRead adds it to the pack
 * only if it is valid. Unknown keys are ignored, and a line that fails to parse is printed as a
 * PackArgumentLoadingException and skipped.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.canvas.context.ImageType;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

public class ImageConfigReader implements PackLineReader {

    private TSFixedImage image;

    private Pack pack;
    public ImageConfigReader(Pack pack) {
        this.pack = pack;
    }

    @Override
    public void readLine(String fileName, String line) {

        String[] split = PackLineReader.splitLine(line);

        if (split == null) {
            return;
        }

        String property = split[0];
        String rest = PackLineReader.valueAfterKey(line, property);

        try {
            switch (property) {
                case "name":
                    image.setTitle(rest);
                    break;
                case "id":
                    image.setIdentifier(split[1]);
                    break;
                case "texture":
                    // The texture name is passed together with the 'textures/image' folder.
                    image.setTexture("textures/image", split[1]);
                    break;
                case "scale":
                    image.setScale(Float.parseFloat(split[1]));
                    break;
                case "bulbResponse":
                    // Unlike the bulb reader, the value is not upper-cased, so it must match the
                    // BulbResponse constant name exactly.
                    image.getOrCreateContext().setBulbResponse(BulbResponse.valueOf(
                            split[1]
                    ));
                    break;
                case "flashingBulbResponse":
                    image.getOrCreateContext().setFlashingBulbResponse(BulbResponse.valueOf(
                            split[1]
                    ));
                    break;
                case "imageType": {
                    // ImageType.fromPackLine gets the whole token array and picks the type from
                    // it.
                    image.getOrCreateContext().setImageType(
                            ImageType.fromPackLine(split)
                    );
                }
            }
        } catch (Exception e) {
            new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
        }

    }

    @Override
    public void beginRead() {
        image = new TSFixedImage(pack.getId());
    }

    @Override
    public void endRead() {
        if (image.isValid()) {
            pack.addTSImage(image);
        }
    }

    @Override
    public boolean isFinished() {
        // Always false; this reader never reports itself finished.
        return false;
    }
}
