package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.ParkingController;

/**
 * Destination node that also owns a ParkingController. The controller's NBT is saved under
 * "parkingController" after the inherited connection data. Loading replaces the controller with
 * one rebuilt by ParkingController.readFromNBT from that compound.
 */
public class ParkingNodeTileEntity extends DestinationTileEntity
{
	private ParkingController parkingController = new ParkingController();

	public ParkingNodeTileEntity()
	{
		super();
	}

	@Override
	public void writeToSaveNBT(WrapperCompountNBT nbt)
	{
		super.writeToSaveNBT(nbt);

		nbt.put("parkingController", parkingController.createNBT());
	}

	@Override
	public void loadFromSaveNBT(WrapperCompountNBT nbt)
	{
		super.loadFromSaveNBT(nbt);

		// Replaces the controller object, so any reference previously taken from
		// getParkingController no longer belongs to this tile.
		parkingController = ParkingController.readFromNBT(nbt.getCompound("parkingController"));
	}

	public ParkingController getParkingController()
	{
		return parkingController;
	}

	public void setParkingController(ParkingController parkingController)
	{
		this.parkingController = parkingController;
	}

	@Override
	public String getName()
	{
		return "parking_node";
	}
}
