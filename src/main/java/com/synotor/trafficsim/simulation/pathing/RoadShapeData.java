/*
 * Stores one road's shape settings: an XZ and a Y shape algorithm, plus numeric parameters for
 * each plane kept in a map keyed by Param id. valueOf reads a stored value or falls back to the
 * Param default for that plane. cleanse prunes each map to the parameters its current algorithm
 * lists, and copy relies on cleanse to give the copy maps of its own.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.trafficsim.simulation.pathing.lanearea.shape.XZRoadShape;
import com.synotor.trafficsim.simulation.pathing.lanearea.shape.YRoadShape;
import com.synotor.trafficsim.util.java.IdentifiableEnum;
import com.synotor.trafficsim.util.java.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadShapeData {

    /**
     * Editable shape parameters; the id is the map key, min, max and increment bound editing, and
     * each plane has its own default.
     */
    public enum Param implements IdentifiableEnum {
        CIRCLE_RADIUS_1_RATIO(0, "Circle 1 Ratio", 0, 1, 0.01, 0.5, 0.5),
        CIRCLE_RADIUS_2_RATIO(1, "Circle 2 Ratio", 0, 1, 0.01, 0.5 ,0.5)
        ;

        private final int id;
        private final String title;
        private final double minVal;
        private final double maxVal;
        private final double editIncrement;
        private final double defaultValXZ;
        private final double defaultValY;

        Param(int id, String title, double minVal, double maxVal, double editIncrement, double defaultValXZ, double defaultValY) {
            this.id = id;
            this.title = title;
            this.minVal = minVal;
            this.maxVal = maxVal;
            this.editIncrement = editIncrement;
            this.defaultValXZ = defaultValXZ;
            this.defaultValY = defaultValY;
        }

        @Override
        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public double getEditIncrement() {
            return editIncrement;
        }

        public double getMinVal() {
            return minVal;
        }

        public double getMaxVal() {
            return maxVal;
        }
    }

    private XZRoadShape.Type algorithmXZ = XZRoadShape.Type.BEZIER;
    private YRoadShape.Type algorithmY = YRoadShape.Type.LINEAR;
    /**
     * A missing key means the parameter is unset, so valueOf returns its default.
     */
    private Map<Integer, Double> xzParamMap = new HashMap<>();
    private Map<Integer, Double> yParamMap = new HashMap<>();



    public RoadShapeData copy() {
        RoadShapeData copy = new RoadShapeData();
        copy.algorithmXZ = this.algorithmXZ;
        copy.algorithmY = this.algorithmY;
        copy.xzParamMap = this.xzParamMap;
        copy.yParamMap = this.yParamMap;
        // cleanse replaces the shared maps with fresh ones holding only the relevant params
        copy.cleanse();
        return copy;
    }

    /**
     * Rebuilds both maps with only the ids that paramsFor lists for the current algorithms; unset
     * ids stay absent. For example, Y on CIRCLE_STRAIGHT_CIRCLE keeps ids 0 and 1, and any other Y
     * type leaves the Y map empty.
     */
    public void cleanse() {
        Map<Integer, Double> newXZ = new HashMap<>();
        for (Param p : paramsFor(algorithmXZ)) {
            Double val = xzParamMap.get(p.id);
            if (val != null) newXZ.put(p.id, val);
        }
        Map<Integer, Double> newY = new HashMap<>();
        for (Param p : paramsFor(algorithmY)) {
            Double val = yParamMap.get(p.id);
            if (val != null) newY.put(p.id, val);
        }
        // Assigning new maps instead of clearing the old ones leaves the maps still held by the
        // object that copy read from unchanged.
        xzParamMap = newXZ;
        yParamMap = newY;
    }

    /**
     * Lists no parameters for any XZ shape, so cleanse leaves the XZ map empty.
     */
    public List<Param> paramsFor(XZRoadShape.Type xzShape) {
        return new ArrayList<>();
    }

    public List<Param> paramsFor(YRoadShape.Type yShape) {
        if (yShape == YRoadShape.Type.CIRCLE_STRAIGHT_CIRCLE) {
            return ListUtil.collect(new Param[]{Param.CIRCLE_RADIUS_1_RATIO, Param.CIRCLE_RADIUS_2_RATIO});
        }
        return new ArrayList<>();
    }

    /**
     * For example, with nothing stored for CIRCLE_RADIUS_1_RATIO in the Y plane, this returns 0.5.
     */
    public double valueOf(Param param, boolean xzPlane) {
        Double rawVal = rawValueOf(param, xzPlane);
        if (rawVal != null) return rawVal;
        return xzPlane ? param.defaultValXZ : param.defaultValY;
    }

    /**
     * Returns null when unset, which lets callers tell a stored value from a default.
     */
    public Double rawValueOf(Param param, boolean xzPlane) {
        if (xzPlane) return xzParamMap.get(param.id);
        return yParamMap.get(param.id);
    }

    /**
     * Stores val as given, with no check against range or the current algorithm.
     */
    public void put(Param param, boolean xzPlane, double val) {
        if (xzPlane) {
            xzParamMap.put(param.id, val);
        } else {
            yParamMap.put(param.id, val);
        }

    }

    public XZRoadShape.Type getAlgorithmXZ() {
        return algorithmXZ;
    }

    /**
     * Changing the algorithm keeps the old parameters until cleanse or copy runs.
     */
    public void setAlgorithmXZ(XZRoadShape.Type algorithmXZ) {
        this.algorithmXZ = algorithmXZ;
    }

    public YRoadShape.Type getAlgorithmY() {
        return algorithmY;
    }

    public void setAlgorithmY(YRoadShape.Type algorithmY) {
        this.algorithmY = algorithmY;
    }


}
