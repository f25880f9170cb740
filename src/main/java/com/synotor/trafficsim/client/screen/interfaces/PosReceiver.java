/*
 * Callback that receives a chosen position as a Vector3d.
 */
package com.synotor.trafficsim.client.screen.interfaces;

import com.synotor.cmf.util.Vector3d;

public interface PosReceiver {

    void setPos(Vector3d pos);

}
