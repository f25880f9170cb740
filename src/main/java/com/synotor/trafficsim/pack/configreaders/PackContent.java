/*
 * Common view of pack content: its owning pack, display name and identifier.
 */
package com.synotor.trafficsim.pack.configreaders;

public interface PackContent {
    String getPack();
    String getName();
    Object getIdentifier();
}
