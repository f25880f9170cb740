/*
 * Describes a pack-defined block obstacle, with its collision boxes and a two-slot model whose
 * slot 0 is the enabled look and slot 1 the disabled look. The static check isLegalBB filters
 * candidate boxes by size and by how many collision cylinders they produce.
 */
package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.client.model.MultiModel;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.configreaders.PackContent;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class BlockObstacleType implements PackContent, SimpleFolderItem {
    /**
     * A box passes only if its X and Z widths both lie between 0.01 and 100 and its CollisionFrame
     * yields fewer than 20 cylinders. Height is not checked, so a box 150 wide is rejected while
     * one 150 tall can pass.
     */
    public static boolean isLegalBB(AxisAlignedBB toTest) {
        if (toTest.getWidthX() > 100 || toTest.getWidthZ() > 100){
            return false;
        }
        if (toTest.getWidthX() < 0.01 || toTest.getWidthZ() < 0.01) {
            return false;
        }
        return CollisionFrame.fromAABB(toTest).getCollisionCylinders().size() < 20;
    }

    public String name = "";
    public String identifier;
    public String pack;
    public String folder = "";

    public List<AxisAlignedBB> collisionBoxes = new ArrayList<>();
    /**
     * Slot count 2 matches the enabled and disabled indices used by getModel and getTextures.
     */
    public MultiModel multiModel = new MultiModel(2);

    public BlockObstacleType(String pack) {
        this.pack = pack;
    }

    /**
     * Enabled reads slot 0 and disabled reads slot 1; the result may be null.
     */
    @Nullable
    public ModelStack getModel(boolean enabled) {
        return multiModel.getModelAt(enabled ? 0 : 1);
    }

    public List<TSTexture> getTextures(boolean enabled) {
        return multiModel.getTexturesAt(enabled ? 0 : 1);
    }

    public boolean isValid() {
        return identifier != null;
    }

    @Override
    public String getPack() {
        return pack;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getEntirePath() {
        return folder + name;
    }

    @Override
    public void setEntirePath(String entirePath) {
        // Not allowed.
    }

}
