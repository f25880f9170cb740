/*
 * Program block that resolves a vehicle from a typed instance string and appends its location to
 * the stack element's data list. The instance text lives in vehicleInstance, which the
 * constructor's text field sets, execute reads, and readData/writeData persist under "vehicle". If
 * the lookup returns null, control goes to failOutputPort with no position added; otherwise the
 * coordinates go to resultOutputPort.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.vehicle;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.EUIElementHelper;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEGetter;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PEGetVehiclePosition extends PEGetter {

	private String vehicleInstance = "";

	public PEGetVehiclePosition(int id) {
		super(id);

		setupStackedButtonListButtonTextFieldMessageUIGetter("Get vehicle position", (elementIndex, elementProvider) ->  {
			if(elementIndex == 0) {
				elementProvider.add(EUIElementHelper.vehicleInstanceTextField(t -> vehicleInstance = t));
			}
		}, elementIndex -> 0, (elementIndex, listIndex) -> {
			if(elementIndex == 0) {
				return vehicleInstance;
			}
			return null;
		});
	}
	
	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) { 
		Vehicle vehicle = getVehicleInstance(vehicleInstance, interpreter.getContext());
		if(vehicle == null) {
			// This block appends nothing on this path, so the list passes on without a position
			// entry.
			return ExeResult.of(ExeMessage.exception("No vehicle instance was found."), failOutputPort, getOrCreateData(blockStackElement));
		}
		
		List<Object> curData = getOrCreateData(blockStackElement);
		
		// Coordinates are packed into one three-element list in x, y, z order and appended as a
		// single entry; a location of (1.0, 2.0, 0.0) adds [1.0, 2.0, 0.0].
		List<Double> toAdd = new ArrayList<Double>();
		toAdd.add(vehicle.getLocation().x);
		toAdd.add(vehicle.getLocation().y);
		toAdd.add(vehicle.getLocation().z);
		
		curData.add(toAdd);
		return ExeResult.of(ExeMessage.finalResult("Found the vehicle position '" + toAdd.toString() + "'."), resultOutputPort, curData);
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		super.readData(data);
		
		// A missing key leaves the previous text in place.
		if(data.containsKey("vehicle")) {
			vehicleInstance = data.get("vehicle");
		}
	}

	@Override
	public void writeData(Map<String, String> data) {
		super.writeData(data);
		
		data.put("vehicle", vehicleInstance);
	}

	@Override
	protected boolean canFail() {
		return true;
	}
	
	@Override
	public ProgramExeType getType() {
		return ProgramExeType.GET_VEHICLE_POSITION;
	}
}
