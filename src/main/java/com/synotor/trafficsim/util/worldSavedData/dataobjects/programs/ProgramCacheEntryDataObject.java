/*
 * Immutable pair of a stored value and the ProgramCacheDataType that tells unwrap how to turn that
 * value back into a live object.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

public class ProgramCacheEntryDataObject {

    private final Object wrappedData;
    private final ProgramCacheDataType dataType;

    public ProgramCacheEntryDataObject(Object wrappedData, ProgramCacheDataType dataType) {
        this.wrappedData = wrappedData;
        this.dataType = dataType;
    }

    public Object getWrappedData() {
        return this.wrappedData;
    }

    public ProgramCacheDataType getDataType() {
        return this.dataType;
    }
}
