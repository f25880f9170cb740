/*
 * Assembles one RoadType from a line-based pack file. beginRead creates it for the pack, readLine
 * sets name, id and length and adds models and textures, and endRead adds the road to the pack
 * only if it is valid. Unlike the other line readers here, a failing line is printed as a one-line
 * message naming the property and pack, not as an exception trace.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.roads.RoadType;

public class RoadConfigReader extends SyncedPackReader {

    private RoadType roadType;

    private Pack pack;
    public RoadConfigReader(Pack pack) {this.pack = pack;}

    @Override
    public void readLine(String fileName, String line) {
        super.readLine(fileName, line);

        String[] split = PackLineReader.splitLine(line);

        if (split == null) {
            return;

        }

        String property = split[0];
        String rest = PackLineReader.valueAfterKey(line, property);

        try {
            switch (property) {
                case "name":
                    roadType.name = rest;
                    break;
                case "id":
                    roadType.identifier = split[1];
                    break;
                case "length":
                    roadType.length = Float.parseFloat(split[1]);
                    break;
                case "model":
                    // Format is 'model <name> [minAngle]'. Without a third token the model is
                    // added with minAngle 0, while 'model curve 45' adds model 'curve' with
                    // minAngle 45. Each model line adds another model rather than replacing one.
                    float minAngle = split.length > 2 ? Float.parseFloat(split[2]) : 0.0F;
                    ModelStack model = new ModelStack();
                    model.setModelName(split[1]);
                    roadType.addModel(model, minAngle);
                    break;
                case "texture":
                    // Format is 'texture <texture> [model]'. Without a third token, null is passed
                    // as the model name.
                    String modelName = (
                            split.length > 2 ? split[2] : null
                    );

                    roadType.addTexture(modelName, TSTexture.build(pack, split[1]));
                    break;
            }
        } catch (Exception e) {
            // Reading continues with the next line; no stack trace is printed.
            System.out.println("Failed to read property '" + property + "' for road in '" + roadType.pack + "' pack!");
        }

    }

    @Override
    public void beginRead() {
        roadType = new RoadType(pack.getId());
    }

    @Override
    public void endRead() {
        super.endRead();

        if (roadType.isValid()) {
            pack.addRoadType(roadType);
        }
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
