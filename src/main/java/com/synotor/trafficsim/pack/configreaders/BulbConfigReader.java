/*
 * Builds one traffic-light bulb image from a line-based pack file. beginRead starts a fresh
 * TSFixedImage tied to the pack id, each readLine sets one property from a 'key value' line, and
 * endRead adds the bulb to the pack only if it is valid. The bulb field is shared across these
 * calls, so beginRead must run before any readLine. A line whose value fails to parse is printed
 * as a PackArgumentLoadingException and skipped, and properties set earlier stay in place.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.canvas.context.ImageType;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;
import com.synotor.trafficsim.util.math.MathUtil;

public class BulbConfigReader extends SyncedPackReader {

    /**
     * Numeric ids get a 'bulb_' prefix, so '3' becomes 'bulb_3' while 'red' stays 'red'.
     */
    public static String convertBulbIdIfNecessary(String id) {
        if (MathUtil.isInteger(id)) {
            return "bulb_" + id;
        } else {
            return id;
        }
    }

    private TSFixedImage bulb;
    private Pack pack;
    public BulbConfigReader(Pack pack) {this.pack = pack;}

    @Override
    public void readLine(String fileName, String line) {
        super.readLine(fileName, line);


        // Null means a comment line or a line with only a key, so there is nothing to set.
        String[] split = PackLineReader.splitLine(line);

        if (split == null) {
            return;
        }

        String property = split[0];
        // The rest of the line after the key and before an inline comment, so the value keeps its
        // inner spaces.
        String rest = PackLineReader.valueAfterKey(line, property);

        try {
            switch (property) {
                case "name":
                    bulb.setTitle(rest);
                    break;
                case "id":
                    bulb.setIdentifier(convertBulbIdIfNecessary(split[1]));
                    break;
                case "texture":
                    // The texture name is passed together with the 'textures/trafficlight' folder.
                    bulb.setTexture("textures/trafficlight", split[1]);
                    break;
                case "response":
                    // The value is upper-cased before BulbResponse.valueOf, so 'on' and 'ON' name
                    // the same constant; an unknown name throws and is reported by the catch
                    // below.
                    bulb.getOrCreateContext().setBulbResponse(BulbResponse.valueOf(
                            split[1].toUpperCase()
                    ));
                    break;
                case "flashingResponse":
                    bulb.getOrCreateContext().setFlashingBulbResponse(BulbResponse.valueOf(
                            split[1].toUpperCase()
                    ));
                    break;
                case "isCover":
                    // Any value other than 'true' (case ignored) gives ImageType.DEFAULT.
                    bulb.getOrCreateContext().setImageType(
                            (
                                    Boolean.parseBoolean(split[1])
                            ) ? ImageType.COVER : ImageType.DEFAULT
                    );
                    break;
            }
        } catch (Exception e) {
            new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
        }

    }

    @Override
    public void beginRead() {
        bulb = new TSFixedImage(pack.getId());
    }

    @Override
    public void endRead() {
        if (bulb.isValid()) {
            pack.addTSImage(bulb);
        }
    }

    @Override
    public boolean isFinished() {
        // Always false, so a bulb file never reports itself finished.
        return false;
    }
}
