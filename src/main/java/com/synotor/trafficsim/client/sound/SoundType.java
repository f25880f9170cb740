/*
 * Lists the sound kinds: a running engine, braking and brake release.
 */
package com.synotor.trafficsim.client.sound;

public enum SoundType {

	ENGINE_RUNNING,
	BRAKE,
	BRAKE_RELEASE,

}
