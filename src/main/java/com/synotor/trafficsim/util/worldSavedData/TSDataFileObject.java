/*
 * A data object that also names the file it is saved in.
 */
package com.synotor.trafficsim.util.worldSavedData;

public interface TSDataFileObject extends TSDataObject {
	
	public String getIdentifier();
	
	public String getFolderName();
	
	public String getFileName();
	
	public boolean isSavedInDimension();

}
