/*
 * Builds one block obstacle type from a pack config file and registers it on the pack. beginRead
 * creates a fresh BlockObstacleType, so it must run before readLine, which writes into that
 * object. readLine fills fields by key, and endRead adds the type to the pack only if it reports
 * itself valid. Any exception while parsing a line goes to PackLineReader.catchException along
 * with the pack, file name and line.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.collision.BlockObstacleType;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

public class ObstacleConfigReader extends SyncedPackReader {

    private BlockObstacleType blockObstacleType;

    private Pack pack;

    public ObstacleConfigReader(Pack pack) {
        this.pack = pack;
    }


    @Override
    public void readLine(String fileName, String line) {
        super.readLine(fileName, line);
        String[] split = PackLineReader.splitLine(line);
        // Lines that PackLineReader cannot split are skipped.
        if (split == null) return;
        String property = split[0];
        // rest is the text after the key, so the name can keep its spaces, while the other keys
        // read single split tokens.
        String rest = PackLineReader.valueAfterKey(line, property);

        try {
            switch (property) {
                case "name":
                    blockObstacleType.name = blockObstacleType.cleanseName(rest);
                    break;
                case "id":
                    blockObstacleType.identifier = PackLineReader.validateIdentifier(split[1], pack, fileName, line);
                    break;
                case "modelEnabled":
                    // Model slot 0 holds the enabled model and slot 1 the disabled one;
                    // addModelIfAbsent creates the slot before getModelAt reads it.
                    blockObstacleType.multiModel.addModelIfAbsent(0);
                    blockObstacleType.multiModel.getModelAt(0).setModelName(split[1]);
                    break;
                case "textureEnabled":
                case "texturesEnabled":
                    // Each token after the key appends one texture, so "texturesEnabled a b" adds
                    // two, and repeated lines keep appending.
                    for (int i = 1; i < split.length; i++) {
                        blockObstacleType.multiModel.getTexturesAt(0).add(TSTexture.build(pack.getId(), split[i]));
                    }
                    break;
                case "modelDisabled":
                    blockObstacleType.multiModel.addModelIfAbsent(1);
                    blockObstacleType.multiModel.getModelAt(1).setModelName(split[1]);
                    break;
                case "textureDisabled":
                case "texturesDisabled":
                    for (int i = 1; i < split.length; i++) {
                        blockObstacleType.multiModel.getTexturesAt(1).add(TSTexture.build(pack.getId(), split[i]));
                    }
                    break;
                case "collisionBox":
                    // Takes the six tokens after the key, in order; too few tokens or a non-number
                    // throws and lands in the catch below.
                    AxisAlignedBB bb = CollisionHandler.aabbFromCenter(Double.parseDouble(split[1]), Double.parseDouble(split[2]), Double.parseDouble(split[3]), Double.parseDouble(split[4]), Double.parseDouble(split[5]), Double.parseDouble(split[6]));
                    if (!BlockObstacleType.isLegalBB(bb)) {
                        throw new PackArgumentLoadingException(pack, fileName, line, "The collision box does not have a legal shape.");
                    }
                    blockObstacleType.collisionBoxes.add(bb);
                    break;
                case "folder":
                    blockObstacleType.folder = split[1];
                    break;
                // Unknown keys are ignored without error.
                default:
                    break;
            }
        } catch (Exception e) {
            PackLineReader.catchException(e, pack, fileName, line);
        }
    }


    @Override
    public void beginRead() {
        blockObstacleType = new BlockObstacleType(pack.getId());
    }

    @Override
    public void endRead() {
        // An invalid type is dropped without reporting anything.
        if (!blockObstacleType.isValid()) return;
        pack.addBlockObstacleType(blockObstacleType);
    }

    @Override
    public boolean isFinished() {
        // Returns false in every case.
        return false;
    }
}
