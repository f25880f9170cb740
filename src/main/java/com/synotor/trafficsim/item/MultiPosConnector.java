/*
 * Float state kept under the state tag; nextState gives the following value.
 */
package com.synotor.trafficsim.item;

public interface MultiPosConnector {

	String TAG_MULTI_POS_STATE = "state";

	float nextState(float stateFrom);
}
