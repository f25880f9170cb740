/*
 * Holds a texture reference as a pack id plus a location, and converts it to and from the
 * "pack:location" form and to a resource location under textures/.
 */
package com.synotor.trafficsim.pack;

import java.util.Objects;

import com.synotor.cmf.util.WrapperResourceLocation;

public class TSTexture {

	/**
	 * A location with a colon carries its own pack, e.g. "other:car.png" gives pack "other";
	 * otherwise the given pack is used. Only the first two colon parts are kept.
	 */
	public static TSTexture build(String pack, String split) {
		if (split.contains(":")) {
			return new TSTexture(split.split(":")[0],split.split(":")[1]);
		} else {
			return new TSTexture(pack,split);
		}
	}
	
	public static TSTexture build(Pack pack, String split) {
		return build(pack.getId(),split);
	}

	/**
	 * Unlike build, gives null when the string has no colon.
	 */
	public static TSTexture fromUnifiedString(String unifiedString) {
		if (!unifiedString.contains(":")) {
			return null;
		}
		return new TSTexture(unifiedString.split(":")[0],unifiedString.split(":")[1]);
	}

	public static boolean equalConsiderNull(TSTexture t1, TSTexture t2) {
		if (t1 == null && t2 == null) {
			return true;
		}
		if (t1 != null) {
			return t1.equals(t2);
		}
		return false;
	}

	public static final TSTexture EMPTY = new TSTexture("EMPTY","EMPTY");

	private final String pack; 
	private final String location;
	
	/**
	 * Leaves pack null, so getUnifiedString gives "null:" plus the location.
	 */
	public TSTexture(String location) {
		this(null,location);
	}

	public TSTexture(String pack, String location) {
		this.pack = pack;
		this.location = location;
	}

	public TSTexture copy() {
		return new TSTexture(pack == null ? null : new String(pack), new String(location));
	}

	public String getPack() {
		return pack;
	}

	public String getLocation() {
		return location;
	}
	
	public String getUnifiedString() {
		return pack + ":" + location;
	}

	/**
	 * A location containing a slash is taken relative to textures/; otherwise defaultFolder is
	 * inserted, e.g. "car.png" with "skin" gives "textures/skin/car.png".
	 */
	public WrapperResourceLocation toPackResourceLocation(String defaultFolder) {
		if (location.contains("/")) {
			return new WrapperResourceLocation(pack,"textures/" + location);
		}
		return new WrapperResourceLocation(pack,"textures/" + defaultFolder + "/" + location);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TSTexture)) {
			return false;
		}
		TSTexture other = (TSTexture) obj;
		return Objects.equals(pack, other.pack) && location.equals(other.location);
	}

	@Override
	public int hashCode() {
		return getUnifiedString().hashCode();
	}
	
}
