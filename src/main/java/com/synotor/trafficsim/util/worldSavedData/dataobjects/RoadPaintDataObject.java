/*
 * Holds the stored form of a road paint: its paint type (as pack name plus identifier), its color
 * as a packed RGB int, its direction as a string, its width and length scales, and its list of
 * paint positions. encode and decode write and read the binary form in one fixed order, and the
 * JSON annotations cover the same fields, with unknown keys ignored. toRoadPaint rebuilds a live
 * RoadPaint by finding the pack through PackLoader and the paint type inside it.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaint;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaintType;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class RoadPaintDataObject implements TSDataObject {
    @JsonValue(name = "pack")
    public String pack;
    @JsonValue(name = "identifier")
    public String identifier;

    @JsonValue(name = "color")
    public int color;

    @JsonValue(name = "direction")
    public String direction;
    /**
     * Both scales start at 1, so an object made with the no-arg constructor keeps the unscaled
     * size unless the value is set.
     */
    @JsonValue(name = "scale_w")
    public float scaleWidth = 1;
    @JsonValue(name = "scale_l")
    public float scaleLength = 1;

    @JsonValue(name = "positions")
    public List<Vector3dDataObject> paintLocations = new ArrayList<Vector3dDataObject>();

    public RoadPaintDataObject() {

    }

    public RoadPaintDataObject(RoadPaint roadPaint) {
        // A paint with no type is stored with empty strings rather than null pack and identifier
        // fields.
        if (roadPaint.getPaintType() != null) {
            this.pack = roadPaint.getPaintType().pack;
            this.identifier = roadPaint.getPaintType().identifier;
        }

        else {
            this.pack = "";
            this.identifier = "";
        }

        // toRoadPaint rebuilds the color from this int with Color4f.fromRGB(color, true).
        this.color = roadPaint.getColor().getRGBInt();

        // toRoadPaint parses this string back with WrapperDirection.valueOf, so the stored text
        // must match what valueOf accepts.
        this.direction = roadPaint.getDirection().toString();
        this.scaleWidth = roadPaint.getScaleWidth();
        this.scaleLength = roadPaint.getScaleLength();

        for (Vector3d pos : roadPaint.getPaintLocations())
            this.paintLocations.add(new Vector3dDataObject(pos));
    }

    public RoadPaintDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(this.pack);
        dataOut.writeUTF(this.identifier);

        dataOut.writeInt(this.color);

        dataOut.writeUTF(this.direction);
        dataOut.writeFloat(this.scaleWidth);
        dataOut.writeFloat(this.scaleLength);

        // The count comes first so decode knows how many vectors to read. For example, three
        // positions are written as the int 3 followed by three encoded vectors.
        dataOut.writeInt(this.paintLocations.size());
        for (Vector3dDataObject v : this.paintLocations)
            v.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.pack = dataIn.readUTF();
        this.identifier = dataIn.readUTF();

        this.color = dataIn.readInt();

        this.direction = dataIn.readUTF();
        this.scaleWidth = dataIn.readFloat();
        this.scaleLength = dataIn.readFloat();

        final int paintLocationsSize = dataIn.readInt();
        for (int i = 0; i < paintLocationsSize; i++)
            this.paintLocations.add(new Vector3dDataObject(dataIn));
    }

    /**
     * Returns null when the pack is not loaded or has no paint type with this identifier.
     * Otherwise it copies every stored value into a new RoadPaint and adds each position to the
     * paint's own location list.
     */
    public RoadPaint toRoadPaint() {
        final Pack packObj = PackLoader.getPack(this.pack);
        final RoadPaintType paintType = (packObj != null) ? packObj.getRoadPaintType(this.identifier) : null;

        if (paintType == null)
            return null;

        final RoadPaint roadPaint = new RoadPaint(paintType);
        roadPaint.setColor(Color4f.fromRGB(this.color, true));
        roadPaint.setDirection(WrapperDirection.valueOf(this.direction));
        roadPaint.setScaleWidth(this.scaleWidth);
        roadPaint.setScaleLength(this.scaleLength);

        for (Vector3dDataObject dO : this.paintLocations)
            roadPaint.getPaintLocations().add(dO.toVector3d());

        return roadPaint;
    }
}
