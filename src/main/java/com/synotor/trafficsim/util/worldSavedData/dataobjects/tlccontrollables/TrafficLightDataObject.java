/*
 * Holds a traffic light in a saveable form. The constructor taking a TrafficLight captures its
 * position, id, pack type names, non-null display canvases, offset, stored state and texture.
 * encode and decode write and read those fields in one fixed order for binary transfer, and
 * toTLCControllable rebuilds a TrafficLight and caches it. The block position, computed lazily by
 * blockPos, supplies the save identifier, folder and file name and is the sole basis of equals and
 * hashCode, so two objects at the same block count as the same light.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SMTransformDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSTextureDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCanvasDataObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreUnknownValues
public class TrafficLightDataObject implements TSDataFileObject, TLCControllableDataObject {

    @JsonValue(name = "position")
    public Vector3iDataObject position;

    @JsonValue(name = "controllable_id")
    public String controllableId;

    @JsonValue(name = "pack")
    public String pack;

    @JsonValue(name = "identifier")
    public String identifier;

    @JsonValue(name = "offset")
    public SMTransformDataObject offset;

    @JsonValue(name = "displays")
    public Map<String, TSCanvasDataObject> displays = new HashMap<>();

    @JsonValue(name = "texture")
    public TSTextureDataObject texture;

    /** If creating a Traffic Light Data Object from a Traffic Light the state is to be saved.*/
    public TLCControllableStateDataObject state;

    /**
     * Filled by blockPos from position on first use; once set, later changes to position are not
     * picked up.
     */
    private BlockPos blockPos;
    /**
     * Cache for toTLCControllable, so repeated calls, including through
     * createTrafficLightIfAbsent, return one shared instance rather than building a new light each
     * time.
     */
    private TrafficLight toTrafficLight;

    public TrafficLightDataObject() {}

    public TrafficLightDataObject(TrafficLight trafficLight) {
        this.position = new Vector3iDataObject(trafficLight.getPosition());
        this.controllableId = trafficLight.getControllableId();
        // A light with no type leaves pack and identifier null, which encode records as a false
        // flag and toTLCControllable turns back into a null type.
        if(trafficLight.getType() != null) {
            pack = trafficLight.getType().pack;
            identifier = trafficLight.getType().identifier;
        }

        for(String id : trafficLight.getCanvasMap().keySet()) {
            TSCanvas canvas = trafficLight.getCanvasMap().get(id);
            // Ids mapped to a null canvas are dropped, so displays never holds a null value for
            // encode or toTLCControllable to call into.
            if(canvas == null) continue;

            displays.put(id, new TSCanvasDataObject(canvas));
        }
        this.offset = new SMTransformDataObject(trafficLight.getOffset());

        this.state = new TLCControllableStateDataObject(trafficLight.getStoredState());

        texture = trafficLight.getDataObjectOrNull();


    }

    public TrafficLightDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public boolean isSavedInDimension() {
        // The second element of the folder pair decides whether traffic light files are stored per
        // dimension; the first element is the folder name used by getFolderName.
        return TSSaveData.TRAFFIC_LIGHTS_FOLDER.getSecond();
    }

    @Override
    public String getIdentifier() {
        return "TRAFFICLIGHT_" + blockPos().asLong();
    }

    @Override
    public String getFolderName() {
        // Files are grouped into a subfolder named from the block's X and Z only, so lights
        // sharing X and Z share a folder and are told apart by getFileName.
        return TSSaveData.TRAFFIC_LIGHTS_FOLDER.getFirst() + File.separator + TSSaveData.getSaveChunkFolderName(blockPos().getX(), blockPos().getZ());
    }

    @Override
    public String getFileName() {
        return "" + blockPos().asLong();
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {

        position.encode(dataOut);
        dataOut.writeUTF(controllableId);

        dataOut.writeBoolean(pack != null);
        if(pack != null) {
            dataOut.writeUTF(pack);
            dataOut.writeUTF(identifier);
        }

        dataOut.writeInt(displays.size());
        for(String id : displays.keySet()) {
            dataOut.writeUTF(id);
            displays.get(id).encode(dataOut);
        }

        offset.encode(dataOut);

        state.encode(dataOut);

        encodeOrNull(dataOut, texture);


    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {

        position = new Vector3iDataObject(dataIn);
        controllableId = dataIn.readUTF();

        if(dataIn.readBoolean()) {
            pack = dataIn.readUTF();
            identifier = dataIn.readUTF();
        }

        int displaysSize = dataIn.readInt();
        for(int i = 0; i < displaysSize; i++) {
            String id = dataIn.readUTF();
            TSCanvasDataObject dO = new TSCanvasDataObject(dataIn);

            displays.put(id, dO);
        }

        offset = new SMTransformDataObject(dataIn);

        state = new TLCControllableStateDataObject(dataIn);

        texture = decodeOrNull(dataIn, () -> new TSTextureDataObject(dataIn));
    }

    public BlockPos blockPos() {
        if(blockPos != null) return blockPos;

        blockPos = new BlockPos(position.toVector3i());

        return blockPos;
    }

    public TrafficLight createTrafficLightIfAbsent() {
        return toTLCControllable();
    }

    @Override
    public TrafficLight toTLCControllable() {

        if(toTrafficLight != null) return toTrafficLight;

        // The type stays null when no pack name was saved or the named pack is not loaded; the
        // light is still built, just without a type.
        TrafficLightType type = null;
        if(pack != null) {
            Pack packObj = PackLoader.getPack(pack);
            if(packObj != null) type = packObj.getTrafficLight(identifier);
        }

        TrafficLight trafficLight = new TrafficLight(blockPos(), type);

        trafficLight.setControllableId(controllableId);

        // A missing texture is passed as null so setTextureOrDefault receives TSTexture.EMPTY as
        // its alternative.
        trafficLight.setTextureOrDefault(texture != null ? texture.toTSTexture() : null, TSTexture.EMPTY);

        Map<String, TSCanvas> canvasMap = new HashMap<>();
        for(String id : displays.keySet()) canvasMap.put(id, displays.get(id).toCanvas());
        trafficLight.setCanvasMap(canvasMap);

        trafficLight.setOffset(offset.toTransform());

        // The state is applied only when present. Both constructors that take data set it, but the
        // field has no @JsonValue annotation, so an object filled through the no-argument
        // constructor may leave it null.
        if(state != null) trafficLight.setState(state.toTLCControllableState());

        // The instance is cached only after it is fully configured, so later calls return it with
        // the same canvases, offset and state.
        toTrafficLight = trafficLight;

        return trafficLight;

    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;

        if(obj == null || !(obj instanceof TrafficLightDataObject)) return false;

        // Identity is the block position alone; id, type, displays and state are ignored, so a set
        // or map keyed by these objects holds at most one entry per block.
        return blockPos().equals(((TrafficLightDataObject) obj).blockPos());
    }

    @Override
    public int hashCode() {
        // The hash is taken from the packed long of the same position that equals compares.
        return Long.hashCode(blockPos().asLong());
    }

}
