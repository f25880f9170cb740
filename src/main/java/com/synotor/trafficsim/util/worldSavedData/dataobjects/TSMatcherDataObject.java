/*
 * Holds a matcher's set of program ids. It carries them through a DataCoder stream and through
 * NBT, where they are stored under "program_ids" with each entry named "id", and rebuilds a
 * TSMatcher from them.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.program.TSMatcher;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class TSMatcherDataObject implements TSDataObject, NBTDataObject {
	@JsonValue(name = "program_ids")
	public Set<String> programIds;
	
	public TSMatcherDataObject() {
		
	}
	
	public TSMatcherDataObject(TSMatcher matcher) {
		// This constructor keeps the set it is given rather than making a copy of it.
		this.programIds = matcher.getPrograms();
	}
	
	public TSMatcherDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}
	
	public TSMatcherDataObject(WrapperCompountNBT nbt) {
		readFromNBT(nbt);
	}
	
	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeStringCollection(programIds);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		// decode and readFromNBT both wrap the collection they read in a new HashSet. This merges
		// duplicates and gives this object a set of its own.
		programIds = new HashSet<String>(dataIn.readStringCollection());
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putStringCollection("program_ids", "id", programIds);
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		programIds = new HashSet<String>(nbt.getStringCollection("program_ids", "id"));
	}
	
	/**
	 * programIds must be set first. The no-arg constructor leaves it null, and iterating a null
	 * set throws a NullPointerException.
	 */
	public TSMatcher toTSMatcher() {
		TSMatcher authorizer = new TSMatcher();
		for(String p : programIds)
			authorizer.addProgram(p);
		return authorizer;
	}
}
