/*
 * Image summary whose id holds the image number as text; getImgId parses it back and throws
 * NumberFormatException if the id is not a decimal integer.
 */
package com.synotor.trafficsim.simulation.data.global;

import com.synotor.cmf.network.DataCoder;

import java.io.IOException;

public class ImageEssentialData extends BasicEssentialData {
	
	public ImageEssentialData(String id) {
		super(id);
	}
	
	public ImageEssentialData(DataCoder dataIn) throws IOException{
		super(dataIn);
	}
	
	public int getImgId(){
		return Integer.parseInt(getGlobalDataID());
	}
	
}
