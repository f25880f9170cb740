/*
 * Holds a display's position, display type, transform offset, program id and canvases keyed by
 * display id, and converts them to and from NBT and a DataCoder stream. The display type is stored
 * by pack name and identifier and resolved through the loaded packs on read, so it stays unset
 * when the pack is not loaded. The static canvas-map helpers write a map as a list of compounds
 * and can be reused with other paths and key names. toWrapperDisplay assembles a WrapperDisplay
 * from the fields.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.DisplayType;
import com.synotor.trafficsim.tileentity.display.WrapperDisplay;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCanvasDataObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DisplayDataObject implements TSDataObject, NBTDataObject {
	
	public BlockPos position;
	public DisplayType displayType;
	public SMTransformDataObject offset;
	public String programId;
	public Map<String, TSCanvas> canvasMap = new HashMap<>();
	
	public DisplayDataObject() {}
	
	public DisplayDataObject(WrapperDisplay display) {
		this.position = display.getPosition();
		this.displayType = display.getDisplayType();
		this.offset = new SMTransformDataObject(display.getOffset());
		this.programId = display.getProgramId();
		this.canvasMap = display.getCanvasMap();
	}
	
	public DisplayDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putLong("position", position.asLong());
		// With no display type both keys are left out, and readFromNBT detects this through the
		// pack key.
		if(displayType != null) {
			nbt.putString("pack", displayType.getPack());
			nbt.putString("identifier", displayType.getIdentifier());
		}
		nbt.put("offset", offset.createNBT());
		nbt.putString("program_id", programId);
		putCanvasMap(nbt, "canvases", "display_identifier", canvasMap);
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		position = BlockPos.of(nbt.getLong("position"));
		// Without a pack key, or when PackLoader finds no such pack, displayType keeps its current
		// value.
		if(nbt.contains("pack")) { 
			Pack pack = PackLoader.getPack(nbt.getString("pack"));
			if(pack != null) {
				displayType = pack.getDisplayType(nbt.getString("identifier"));
			}
		}
		offset = new SMTransformDataObject(nbt.getCompound("offset"));
		programId = nbt.getString("program_id");
		canvasMap = readCanvasMap(nbt, "canvases", "display_identifier");
	}
	
	public static void putCanvasMap(WrapperCompountNBT nbt, String path, String canvasKey, Map<String, TSCanvas> canvasMap) {
		WrapperListNBT canvases = new WrapperListNBT();
		// Each entry becomes one compound holding the key under canvasKey and the canvas under
		// canvas; readCanvasMap must be called with the same path and key.
		for(String displayId : canvasMap.keySet()) {
			TSCanvas canvas = canvasMap.get(displayId);
			WrapperCompountNBT canvasNBT = new WrapperCompountNBT();
			canvasNBT.putString(canvasKey, displayId);
			canvasNBT.put("canvas", new TSCanvasDataObject(canvas).createNBT());
			canvases.add(canvasNBT);
		}
		nbt.put(path, canvases);
	}
	
	public static Map<String, TSCanvas> readCanvasMap(WrapperCompountNBT nbt, String path, String canvasKey) {
		Map<String, TSCanvas> canvasMap = new HashMap<>();
		WrapperListNBT canvases = nbt.getList(path);
		// If two entries share a key, the later one wins in the returned map.
		for (int i = 0; i < canvases.size(); ++i) {
			WrapperCompountNBT canvasNBT = canvases.getCompound(i);
			String displayId = canvasNBT.getString(canvasKey);
			TSCanvasDataObject canvasDataObject = new TSCanvasDataObject();
			canvasDataObject.readFromNBT(canvasNBT.getCompound("canvas"));
			canvasMap.put(displayId, canvasDataObject.toCanvas());
		}
		return canvasMap;
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeBlockPos(position);
		// A presence flag comes before the pack and identifier strings.
		dataOut.writeBoolean(displayType != null);
		if(displayType != null) {
			dataOut.writeUTF(displayType.getPack());
			dataOut.writeUTF(displayType.getIdentifier());
		}
		offset.encode(dataOut);
		dataOut.writeUTF(programId);
		dataOut.writeInt(canvasMap.size());
		for(String displayId : canvasMap.keySet()) {
			dataOut.writeUTF(displayId);
			new TSCanvasDataObject(canvasMap.get(displayId)).encode(dataOut);
		}
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		position = dataIn.readBlockPos();
		if(dataIn.readBoolean()) {
			// Both strings are read even when the pack is missing, so the fields that follow stay
			// aligned with what encode wrote.
			String packName = dataIn.readUTF();
			String identifier = dataIn.readUTF();
			Pack pack = PackLoader.getPack(packName);
			if(pack != null) { 
				displayType = pack.getDisplayType(identifier);
			}
		}
		offset = new SMTransformDataObject(dataIn);
		programId = dataIn.readUTF();
		int canvasMapSize = dataIn.readInt();
		// Entries go into the map created by the field initializer, which is empty when this runs
		// from the DataCoder constructor.
		for(int i = 0; i < canvasMapSize; i++) {
			String displayId = dataIn.readUTF();
			TSCanvas canvas = new TSCanvasDataObject(dataIn).toCanvas();
			canvasMap.put(displayId, canvas);
		}
	}
	
	public WrapperDisplay toWrapperDisplay() {
		return toWrapperDisplay(position);
	}
	
	@Deprecated
	public WrapperDisplay toWrapperDisplay(BlockPos position) {
		return new WrapperDisplay(position, displayType, offset.toTransform(), programId, canvasMap);
	}

}
