/*
 * Assembles one CrossingGateType from a line-based pack file. beginRead creates it for the pack,
 * readLine sets its name, id, arm segments, arm position, rotation point, model, texture and pole
 * reach, and endRead adds it to the pack only if it is valid. Numbers are parsed from the tokens
 * after the key, and a missing or bad number throws. That failure is printed as a
 * PackArgumentLoadingException and the line is skipped.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;
import com.synotor.trafficsim.tileentity.gate.GateArmProperties;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

public class GateConfigReader extends SyncedPackReader {

    private CrossingGateType crossingGate;

    private Pack pack;
    public GateConfigReader(Pack pack) {this.pack = pack;}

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
                    crossingGate.name = rest;
                    break;
                case "id":
                    crossingGate.identifier = split[1];
                    break;
                // For example, 'segment 1 0 0 1 50' gives Color4f(1, 0, 0, 1) with length 50. Each
                // segment line appends to the arm's list, so segments keep their file order.
                case "segment": {/* <property> <red> <green> <blue> <alpha> <lengthPercentage> */
                    crossingGate.getArmProperties().getGateSegmentList().add(new GateArmProperties.GateSegment(
                            new Color4f(
                                    Float.valueOf(split[1]),
                                    Float.valueOf(split[2]),
                                    Float.valueOf(split[3]),
                                    Float.valueOf(split[4])
                            ),
                            Float.valueOf(split[5])
                    ));
                    break;
                }
                case "armPosition":
                    // Needs three numbers. A missing one throws before the assignment, so the arm
                    // position keeps its earlier value.
                    crossingGate.armPosition = new Vector3d(
                            Double.parseDouble(split[1]),
                            Double.parseDouble(split[2]),
                            Double.parseDouble(split[3])
                    );
                    break;
                case "rotationPoint":
                    // Parsed the same way as armPosition: three doubles, x then y then z in
                    // Vector3d order.
                    crossingGate.rotationPoint = new Vector3d(
                            Double.parseDouble(split[1]),
                            Double.parseDouble(split[2]),
                            Double.parseDouble(split[3])
                    );
                    break;
                case "model":
                    // The stack from createIfAbsent is assigned first, so the model name lands on
                    // the stored stack.
                    crossingGate.model = ModelStack.createIfAbsent(crossingGate.model);
                    crossingGate.model.setModelName(split[1]);
                    break;
                case "texture":
                    crossingGate.textureLocation = split[1];
                    break;
                case "poleReach":
                    // A later poleReach line overwrites an earlier one.
                    crossingGate.poleReach = Float.valueOf(split[1]);
                    break;
            }
        } catch (Exception e) {
            new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
        }

    }

    @Override
    public void beginRead() {
        crossingGate = new CrossingGateType(pack.getId());
    }

    @Override
    public void endRead() {
        if (crossingGate.isValid()) {
            pack.addCrossingGate(crossingGate);
        }
    }

    @Override
    public boolean isFinished() {
        // Always false; this reader never reports itself finished.
        return false;
    }
}
