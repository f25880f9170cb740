/*
 * Flattens the java.awt.geom Area of a DistrictArea into an ordered list of path segments, each a
 * segment type plus one point. toDistrictArea replays that list into a Path2D and wraps it in a
 * new Area. Over a DataCoder the list is sent as a count followed by each entry's own encoding.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.districts.DistrictArea;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DistrictAreaDataObject implements TSDataObject {

    @JsonValue(name = "orders")
    public List<AreaOrderDataObject> orders = new ArrayList<>();

    public DistrictAreaDataObject() {
    }

    public DistrictAreaDataObject(DistrictArea districtArea) {
        // A null transform gives the path in the area's own coordinates.
        PathIterator iter = districtArea.getArea().getPathIterator(null);
        while (!iter.isDone()) {
            // A new two-float array is made for each step. It holds the single point that move and
            // line segments report. A close segment reports no point, so it is stored as 0, 0.
            float[] point = new float[2];
            int type = iter.currentSegment(point);
            this.orders.add(new AreaOrderDataObject(type, point[0], point[1]));
            iter.next();
        }
    }

    public DistrictAreaDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeInt(this.orders.size());
        for (AreaOrderDataObject order : this.orders) {
            order.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        int orderSize = dataIn.readInt();
        for (int i = 0; i < orderSize; i++) {
            this.orders.add(new AreaOrderDataObject(dataIn));
        }
    }

    public DistrictArea toDistrictArea() {
        DistrictArea districtArea = new DistrictArea();

        Path2D path = new Path2D.Double();

        for (AreaOrderDataObject order : this.orders) {
            // Only move, line and close segments are replayed. Entries of any other type are
            // passed over.
            if (order.orderType == PathIterator.SEG_MOVETO) {
                path.moveTo(order.x, order.y);
            } else if (order.orderType == PathIterator.SEG_LINETO) {
                path.lineTo(order.x, order.y);
            } else if (order.orderType == PathIterator.SEG_CLOSE) {
                path.closePath();
            }
        }

        // The Area is built from the path using Path2D.Double's default non-zero winding rule.
        districtArea.setArea(new Area(path));

        return districtArea;
    }
}
