/*
 * Which half of a tick a listener is being called for, mapped from Forge's tick phase.
 */
package com.synotor.cmf.event;

public enum EventPhase {
    START,
    END;
}
