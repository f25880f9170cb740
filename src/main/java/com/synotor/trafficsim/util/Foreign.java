package com.synotor.trafficsim.util;

import com.synotor.cmf.CommonModFoundation;

public class Foreign {
	/**
	 * null means not checked yet; each result is computed once and then cached.
	 */
	private static Boolean isIVAPILoaded = null;
	private static Boolean isKryoLoaded = null;
	
	/**
	 * Returns true if Immersive Vehicles API is loaded.
	 */
	public static boolean isIVAPILoaded() {
		if(isIVAPILoaded == null) {
			isIVAPILoaded = CommonModFoundation.isModLoaded("immersivevehiclesapi");
		}
		return isIVAPILoaded;
	}
	
	/**
	 * Returns true if Kryo is loaded.
	 */
	public static boolean isKryoLoaded() {
		if(isKryoLoaded == null) {
			try {
				// Kryo is detected by class presence, not by mod id.
				Class.forName("com.esotericsoftware.kryo.Kryo");
				isKryoLoaded = true;
			} catch (ClassNotFoundException e) {
				isKryoLoaded = false;
			}
		}
		return isKryoLoaded;
	}
}
