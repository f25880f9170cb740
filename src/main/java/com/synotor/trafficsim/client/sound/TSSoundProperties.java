/*
 * Extends the base sound properties with a pack identity and with conditions for playback: a speed
 * window, a playing chance and inside/outside flags. apply copies these extra fields only when the
 * source is also a TSSoundProperties. copy builds a fresh instance through apply. shouldPlay
 * combines every condition into one yes/no decision.
 */
package com.synotor.trafficsim.client.sound;

import com.synotor.cmf.client.audio.SoundProperties;
import com.synotor.trafficsim.pack.configreaders.PackContent;
import com.synotor.trafficsim.util.math.MathUtil;

public class TSSoundProperties extends SoundProperties implements PackContent {
	
	private String pack, identifier;
	
	public float minSpeedValue = 0, maxSpeedValue = 1, playingChance = 1;
	public boolean canPlayInside = true, canPlayOutside = true;

	@Override
	public TSSoundProperties apply(SoundProperties sp) {
		super.apply(sp);
		// pack and identifier are not copied here, so a copy starts with both null and reports
		// isValid false until they are set.
		if (sp instanceof TSSoundProperties tsp) {
			this.minSpeedValue = tsp.minSpeedValue;
			this.maxSpeedValue = tsp.maxSpeedValue;
			this.playingChance = tsp.playingChance;
			
			this.canPlayOutside = tsp.canPlayOutside;
			this.canPlayInside = tsp.canPlayInside;
		}
		return this;
	}
	
	@Override
	public TSSoundProperties copy() {
		TSSoundProperties sp = new TSSoundProperties();
		sp.apply(this);
		return sp;
	}
	
	/**
	 * @param vehicleSpeedCoefficient the vehicle's relative speed, ignored if null
	 * @param isPlayerInside if the player is inside the vehicle, ignored if null
	 * @return if the sound corresponding to these properties should be playing right now.
	 */
	public boolean shouldPlay(Float vehicleSpeedCoefficient, Boolean isPlayerInside) {
		if (isPlayerInside != null) {
			if (!canPlayInside && isPlayerInside) return false;
			if (!canPlayOutside && !isPlayerInside) return false;
		}
		
		// Both bounds are inclusive: with min 0.2 and max 0.8, a coefficient of 0.8 passes and
		// 0.81 fails.
		if (vehicleSpeedCoefficient != null && (minSpeedValue > vehicleSpeedCoefficient || maxSpeedValue < vehicleSpeedCoefficient)) return false;
		// A new random value is drawn on each call, so repeated calls with the same inputs can
		// give different answers.
		if (MathUtil.randomDouble(1, 0) > playingChance) return false;
		
		return true;
	}

	public boolean isValid() {
		return pack != null && identifier != null;
	}

	@Override
	public String getPack() { return pack; }
	public void setPack(String pack) { this.pack = pack; }

	@Override
	public String getName() { return identifier; }

	@Override
	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	
}
