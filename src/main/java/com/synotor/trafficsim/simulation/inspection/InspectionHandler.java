/*
 * Drives one inspection for a player and is called once per tick. Each tick drops the cached
 * inspection and stops if the inspected object asks to. It then either sends a freshly built
 * inspection to the player for BASE or ticks the program debugger for PROGRAM. startInspecting
 * stops any current target before taking the new one, and stopInspection clears state, stops the
 * debugger and sends a packet with a null inspection.
 */
package com.synotor.trafficsim.simulation.inspection;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketInspection;

public class InspectionHandler {

    private Inspectable inspectedObject = null;
    private Inspection currentInspection = null;
    private InspectionType inspectionType = InspectionType.BASE;
    private final ProgramDebugger programDebugger = new ProgramDebugger(this);

    private WrapperPlayer player;

    public InspectionHandler(){}

    /**
     * The player is stored for getPlayer, and the cache is reset so each tick builds at most one
     * new inspection.
     */
    public void tick(WrapperPlayer player){
        this.player = player;
        this.currentInspection = null;
        //Skip if there is no object to inspect
        if(inspectedObject == null)
            return;
        //Stop inspection if the Inspectable object wants it to be stopped
        if(inspectedObject.shouldStopInspecting(this)){
            stopInspection(player);
            return;
        }

        //Send inspection to the player if handler is configured to display Base Inspection
        if(inspectionType == InspectionType.BASE){
            // getOrCreateCurrentInspection is called twice here but builds only once; the second
            // call returns the cached value.
            if(getOrCreateCurrentInspection() != null)
                TSNetwork.sendTo(new PacketInspection.Data(getOrCreateCurrentInspection()), player);
        }else if(inspectionType == InspectionType.PROGRAM){
            programDebugger.tick();
        }
    }

    /**
     * Requires inspectedObject to be non-null; tick checks this before it gets here.
     */
    private Inspection getOrCreateCurrentInspection(){
        if(currentInspection != null)
            return currentInspection;
        currentInspection = inspectedObject.createInspection(this);
        return currentInspection;
    }

    public void startInspecting(Inspectable object, InspectionType inspectionType, WrapperPlayer player){
        // Stopping first sends the null-inspection packet and stops the debugger before the new
        // target is set.
        if(inspectedObject != null)
            stopInspection(player);
        inspectedObject = object;
        this.inspectionType = inspectionType;
        currentInspection = null;
    }

    public void stopInspection(WrapperPlayer player){
        currentInspection = null;
        inspectedObject = null;
        programDebugger.stop();
        TSNetwork.sendTo(new PacketInspection.Data(null), player);
    }

    public Inspectable getInspectedObject() {
        return inspectedObject;
    }

    public InspectionType getInspectionType() {
        return inspectionType;
    }

    /**
     * Changing the type does not reset the cache or the debugger; the change takes effect on the
     * next tick.
     */
    public void setInspectionType(InspectionType inspectionType) {
        this.inspectionType = inspectionType;
    }

    public ProgramDebugger getProgramDebugger() {
        return programDebugger;
    }

    public WrapperPlayer getPlayer() {
        return player;
    }
}
