/*
 * Holds a painter's current settings: the road paint being placed, the snapping grid precision and
 * the removal radius. The two next methods step each setting through a fixed cycle, and the
 * settings travel as a packet or as NBT, whose readers return null when the paint cannot be
 * restored.
 */
package com.synotor.trafficsim.simulation.roads.paint;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadPaintDataObject;

import java.io.IOException;

public class RoadPainterInfo {

    /**
     * Matches the exact values used by nextRemoveRadius, so the equality checks are reliable; any
     * other value, 0 included, gets a generic label with the number appended.
     */
    public static String getRemoveRadiusName(double radius) {
        if (radius == 1d / 32d) {
            return "Pixel";
        } else if (radius == 1d / 8d) {
            return "Quarter Block";
        } else if (radius == 1d / 2d) {
            return "Block";
        } else if (radius == 2d) {
            return "4 Blocks";
        } else {
            return "NONAME" + radius;
        }
    }

    public RoadPaint roadPaint;
    /**
     * Starts at 3 cells per block axis, one of the values nextGridPrecision cycles through.
     */
    public int gridPrecision = 3;
    public double removeRadius = 0d;

    public RoadPainterInfo(RoadPaint roadPaint) {
        this.roadPaint = roadPaint;
    }

    public void nextGridPrecision() {
        int[] values = new int[] {1, 2, 3, 4, 8, 16};
        int nextIndex = 0;
        // Stops before the last entry, so 16 wraps back to 1, and a value not in the list also
        // falls to index 0, giving 1.
        for (int i = 0; i < values.length - 1; i++) {
            if (values[i] == gridPrecision) {
                nextIndex = i + 1;
                break;
            }
        }
        gridPrecision = values[nextIndex];
    }

    public void nextRemoveRadius() {
        // Cycles 2, 1/2, 1/8, 1/32, 0 and back to 2; an unknown radius resets to 2.
        double[] values = new double[] {2d, 1d / 2d, 1d / 8d, 1d / 32d, 0d};
        int nextIndex = 0;
        for (int i = 0; i < values.length - 1; i++) {
            if (values[i] == removeRadius) {
                nextIndex = i + 1;
                break;
            }
        }
        removeRadius = values[nextIndex];
    }

    //
    // networking
    //

    public void encode(PacketBuffer buffer) {
        try {
            new RoadPaintDataObject(roadPaint).encode(buffer);
            // Written after the paint so decode can read the two settings back in the same order.
            buffer.writeInt(gridPrecision);
            buffer.writeDouble(removeRadius);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static RoadPainterInfo decode(PacketBuffer buffer) {
        try {
            RoadPaint rp = new RoadPaintDataObject(buffer).toRoadPaint();
            // Returns before reading the two settings when no paint comes back.
            if (rp == null) return null;
            RoadPainterInfo info = new RoadPainterInfo(rp);
            info.gridPrecision = buffer.readInt();
            info.removeRadius = buffer.readDouble();
            return info;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    //
    // nbt
    //

    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.put("roadpaint", roadPaint.createNBT());
        nbt.putInt("grid_precision", gridPrecision);
        nbt.putDouble("remove_radius", removeRadius);
        return nbt;
    }

    public static RoadPainterInfo fromNBT(WrapperCompountNBT nbt) {
        RoadPaint roadPaint = RoadPaint.fromNBT(nbt.getCompound("roadpaint"));
        // A paint type that cannot be resolved makes the whole info unreadable.
        if (roadPaint == null) return null;
        RoadPainterInfo info = new RoadPainterInfo(roadPaint);
        info.gridPrecision = nbt.getInt("grid_precision");
        info.removeRadius = nbt.getDouble("remove_radius");
        return info;
    }

}
