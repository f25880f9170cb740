/*
 * Wraps one game damage source; self returns the wrapped object, and bypassArmor calls into it and
 * then returns this so calls can be chained.
 */
package com.synotor.cmf.util;

public class DamageSource {
	
	/**
	 * One static wrapper shared by every caller, so a change made through bypassArmor here affects
	 * every later use of CRAMMING.
	 */
	public static DamageSource CRAMMING = new DamageSource(net.minecraft.util.DamageSource.field_191291_g);

	private net.minecraft.util.DamageSource instance;
	
	public DamageSource(net.minecraft.util.DamageSource dmgsrc) {
		instance = dmgsrc;
	}
	
	public DamageSource bypassArmor() {
		instance.func_76348_h();
		return this;
	}
	
	public net.minecraft.util.DamageSource self() {
		return instance;
	}
}
