/*
 * Names what an inspection is about: a vehicle by id, a block by position, both, or neither. A
 * vehicle id of -1 and a null position mean that part is not set.
 */
package com.synotor.trafficsim.simulation.inspection;

import com.synotor.cmf.util.BlockPos;

public class InspectionSubject {

    private final long vehicleId;
    private final BlockPos blockPos;

    public InspectionSubject(){
        this(-1, null);
    }

    public InspectionSubject(long vehicleId){
        this(vehicleId, null);
    }

    public InspectionSubject(BlockPos blockPos){
        this(-1, blockPos);
    }

    public InspectionSubject(long vehicleId, BlockPos blockPos){
        this.vehicleId = vehicleId;
        this.blockPos = blockPos;
    }

    /**
     * A subject without a position never matches, even when the argument is null.
     */
    public boolean isBlock(BlockPos blockPos){
        return this.blockPos != null && this.blockPos.equals(blockPos);
    }

    /**
     * When no vehicle is set, this is true only for -1.
     */
    public boolean isVehicle(long vehicleId){
        return this.vehicleId == vehicleId;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
