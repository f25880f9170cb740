/*
 * Maps each type of controllable data object to a one-byte code and back, so a controllable can be
 * written with its code and rebuilt from that code. getCodeForDataObject returns the first
 * matching code from 0 to 4, or -1 when nothing matches. decodeFromCode builds the matching type
 * from the buffer, so both methods must keep the same numbering.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;

import java.io.IOException;

public interface TLCControllableDataObject extends TSDataObject {

    public static byte getCodeForDataObject(TSDataObject dO) {
        if(dO instanceof TrafficLightDataObject)
            return 0;
        if(dO instanceof WrapperCrossingGateDataObject)
            return 1;
        if(dO instanceof WrapperControllerDataObject)
            return 2;
        if(dO instanceof WrapperSpeakerDataObject)
            return 3;
        if(dO instanceof DetectorDataObject)
            return 4;
        return -1;
    }

    /**
     * Any code outside 0 to 4, including -1, gives null; for example, code 2 builds a
     * WrapperControllerDataObject.
     */
    public static TLCControllableDataObject decodeFromCode(PacketBuffer buffer, byte code) throws IOException {
        if(code == 0)
            return new TrafficLightDataObject(buffer);
        if(code == 1)
            return new WrapperCrossingGateDataObject(buffer);
        if(code == 2)
            return new WrapperControllerDataObject(buffer);
        if(code == 3)
            return new WrapperSpeakerDataObject(buffer);
        if(code == 4)
            return new DetectorDataObject(buffer);
        return null;
    }

    /**
     * Each implementation turns its stored data into a live TLCControllable.
     */
    TLCControllable toTLCControllable();

}
