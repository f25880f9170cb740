/*
 * Stores the road paints of one chunk, keyed by the chunk's packed long coordinates, as a save
 * file per chunk and as a DataCoder stream, and rebuilds a TSChunk from them. The file sits in a
 * per-chunk folder under TSSaveData.EXTRANEOUS_FOLDER, worked out from the unpacked x and z, and
 * is named after the coordinate long.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.data.TSChunk;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaint;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TSChunkDataObject implements TSDataFileObject {
	
	@JsonValue(name = "coordinates")
	public long chunkCoordinatesLong;
	@JsonValue(name = "road_paints")
	public List<RoadPaintDataObject> roadPaintList = new ArrayList<RoadPaintDataObject>();
	
	public TSChunkDataObject() {
		
	}
	
	public TSChunkDataObject(TSChunk chunk) {
		this.chunkCoordinatesLong = chunk.getChunkCoordinatesLong();
		for(RoadPaint roadPaint : chunk.getRoadPaintList())
			this.roadPaintList.add(new RoadPaintDataObject(roadPaint));
	}
	
	public TSChunkDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}
	
	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeLong(chunkCoordinatesLong);
		dataOut.writeInt(roadPaintList.size());
		for(RoadPaintDataObject dO : roadPaintList)
			dO.encode(dataOut);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		chunkCoordinatesLong = dataIn.readLong();
		int roadPaintListSize = dataIn.readInt();
		for(int i=0;i<roadPaintListSize;i++)
			roadPaintList.add(new RoadPaintDataObject(dataIn));
	}
	
	/**
	 * Skips entries whose toRoadPaint returns null, so the chunk can end up with fewer paints than
	 * the list holds.
	 */
	public TSChunk toRoadPaintChunk() {
		TSChunk chunk = new TSChunk(chunkCoordinatesLong);
		
		for(RoadPaintDataObject dO : roadPaintList) {
			RoadPaint rp = dO.toRoadPaint();
			if(rp != null)
				chunk.addRoadPaint(rp, true);
		}
		
		return chunk;
	}

	@Override
	public String getIdentifier() {
		return "TSC_" + chunkCoordinatesLong;
	}

	@Override
	public String getFolderName() {
		// Unpacks the long into x and z. The folder name for those values is then joined under the
		// extraneous folder with the platform's path separator.
		Tuple2d<Integer, Integer> xz = TSChunk.getXZ(chunkCoordinatesLong);	
		return TSSaveData.EXTRANEOUS_FOLDER.getFirst() + File.separator + TSSaveData.getSaveChunkFolderName(xz.getFirst(), xz.getSecond());
	}

	@Override
	public String getFileName() {
		return chunkCoordinatesLong + "";
	}

	@Override
	public boolean isSavedInDimension() {
		return TSSaveData.EXTRANEOUS_FOLDER.getSecond();
	}
}
