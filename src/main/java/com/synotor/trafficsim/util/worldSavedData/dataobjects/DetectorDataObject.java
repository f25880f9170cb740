/*
 * Snapshot of a traffic-light detector: its block position, the positions it checks, a
 * zone-detection flag, controllable and program ids, and an optional custom program. It is
 * serialized over a DataCoder and JSON. As a file object, its identifier, folder and file name all
 * derive from the packed block position, with the folder split by chunk. toDetector, also exposed
 * as toTLCControllable, rebuilds a live Detector, and equality and hashing consider only the
 * position.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class DetectorDataObject implements TSDataFileObject, TLCControllableDataObject {

	@JsonValue(name = "position")
	public Vector3iDataObject position;
	@JsonValue(name = "check positions")
	public List<Vector3iDataObject> checkPositions = new ArrayList<>();
	@JsonValue(name = "zone detection")
	public boolean isZoneDetection;
	@JsonValue(name = "controllable_id")
	public String controllableId;
	@JsonValue(name = "program_id")
	public String programId;
	@JsonValue(name = "use_custom_program")
	public boolean useCustomProgram;
	@JsonValue(name = "custom_program")
	public ProgramDataObject customProgram;
	
	public DetectorDataObject() {}
	
	public DetectorDataObject(Detector detector) {
		this.position = new Vector3iDataObject(detector.getPosition());
		for(BlockPos checkPos : detector.getCheckPositions()) {
			this.checkPositions.add(new Vector3iDataObject(checkPos));
		}
		this.controllableId = detector.getControllableId();
		this.isZoneDetection = detector.isZoneDetection();
		this.programId = detector.getProgramId();
		this.useCustomProgram = detector.isUseCustomProgram();
		// A missing custom program stays null here and is written by encode as a false presence
		// flag.
		this.customProgram = detector.getCustomProgram() != null ? new ProgramDataObject(detector.getCustomProgram()) : null;
	}
	
	public DetectorDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}

	@Override
	public boolean isSavedInDimension() {
		// The second element of the detectors folder pair decides whether these files are kept per
		// dimension.
		return TSSaveData.DETECTORS_FOLDER.getSecond();
	}

	@Override
	public String getIdentifier() {
		// Built from the packed position, so two detectors at the same block get the same
		// identifier.
		return "DETECTOR_" + blockPos().asLong();
	}

	@Override
	public String getFolderName() {
		// Files are grouped under the detectors folder by a chunk folder derived from the block's
		// X and Z.
		return TSSaveData.DETECTORS_FOLDER.getFirst() + File.separator + TSSaveData.getSaveChunkFolderName(blockPos().getX(), blockPos().getZ());
	}

	@Override
	public String getFileName() {
		return "" + blockPos().asLong();
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		position.encode(dataOut);
		// Written as a count followed by each position, so decode knows how many to read back.
		dataOut.writeInt(checkPositions.size());
		for(Vector3iDataObject cp : checkPositions) {
			cp.encode(dataOut);
		}
		dataOut.writeUTF(controllableId);
		dataOut.writeBoolean(isZoneDetection);
		dataOut.writeUTF(programId);
		dataOut.writeBoolean(useCustomProgram);
		// The presence flag comes first; decode reads it to decide whether program bytes follow.
		dataOut.writeBoolean(customProgram != null);
		if(customProgram != null) {
			customProgram.encode(dataOut);
		}
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		this.position = new Vector3iDataObject(dataIn);
		int checkPositionsSize = dataIn.readInt();
		for(int i = 0; i < checkPositionsSize; i++) {
			// Entries are appended to the list created at construction, which is empty when this
			// runs from the DataCoder constructor.
			this.checkPositions.add(new Vector3iDataObject(dataIn));
		}
		this.controllableId = dataIn.readUTF();
		this.isZoneDetection = dataIn.readBoolean();
		this.programId = dataIn.readUTF();
		this.useCustomProgram = dataIn.readBoolean();
		if(dataIn.readBoolean()) {
			this.customProgram = new ProgramDataObject(dataIn);
		}
	}
	
	public BlockPos blockPos() {
		// Creates a new BlockPos on each call; position must be set first or this throws
		// NullPointerException.
		return new BlockPos(position.toVector3i());
	}

	public Detector toDetector() {
		Detector detector = new Detector(new BlockPos(position.toVector3i()));
		detector.setZoneDetection(isZoneDetection);
		detector.setControllableId(controllableId);
		detector.setProgramId(programId);
		detector.setUseCustomProgram(useCustomProgram);
		detector.setCustomProgram(customProgram != null ? customProgram.toProgram() : null);
		for(Vector3iDataObject dO : checkPositions) {
			detector.getCheckPositions().add(new BlockPos(dO.toVector3i()));
		}
		detector.setChanged();
		return detector;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj != null && obj instanceof DetectorDataObject) {
			// Only the position is compared, so in a set or map a detector matches any other at
			// the same block regardless of its settings; hashCode likewise uses only the packed
			// position.
			return this.blockPos().equals(((DetectorDataObject) obj).blockPos());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return Long.hashCode(this.blockPos().asLong());
	}
	
	//___TLCControllableDataObject___
	
	@Override
	public TLCControllable toTLCControllable() {
		return toDetector();
	}

}
