/*
 * Program block that resolves a vehicle from a user-entered instance string in the interpreter's
 * context and appends that vehicle's id to the stack element's data list. The constructor's text
 * field writes vehicleInstance, execute reads it, and readData/writeData persist it under the key
 * "vehicle". A failed lookup leaves through failOutputPort without appending a value; otherwise
 * the id leaves through resultOutputPort.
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

import java.util.List;
import java.util.Map;

public class PEGetVehicleId extends PEGetter {

	/**
	 * Instance text passed as-is to the vehicle lookup; empty until the field is edited or data is
	 * loaded.
	 */
	private String vehicleInstance = "";

	public PEGetVehicleId(int id) {
		super(id);

		// Only element 0 gets a text field, and only index 0 has a value in the getter; any other
		// index yields null.
		setupStackedButtonListButtonTextFieldMessageUIGetter("Get vehicle id", (elementIndex, elementProvider) ->  {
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
			return ExeResult.of(ExeMessage.exception("No vehicle instance was found."), failOutputPort, getOrCreateData(blockStackElement));
		}
		
		List<Object> curData = getOrCreateData(blockStackElement);
		// The id is added to the end of the list the stack element already carries, so any earlier
		// entries keep their positions.
		curData.add(vehicle.getId());
		return ExeResult.of(ExeMessage.finalResult("Found the vehicle id '" + vehicle.getId() + "'."), resultOutputPort, curData);
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		super.readData(data);
		
		// A missing key keeps the current text rather than clearing it.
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
		return ProgramExeType.GET_VEHICLE_ID;
	}
}
