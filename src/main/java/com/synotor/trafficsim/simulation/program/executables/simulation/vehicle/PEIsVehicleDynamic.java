/*
 * Condition block that resolves a vehicle from a typed instance string and branches on whether
 * that vehicle drives dynamically. The raw isDynamicDriving flag, flipped when the parent's
 * negation is set, picks trueOutputPort or falseOutputPort, each with its result message. The
 * instance text is set by the constructor's text field and persisted under "vehicle" by
 * readData/writeData. The stack element's data is passed through without additions on every path,
 * including the failed lookup that routes to failOutputPort.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.vehicle;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.EUIElementHelper;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.ComparingType;
import com.synotor.trafficsim.simulation.program.executables.base.PEBiCondition;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.Map;

public class PEIsVehicleDynamic extends PEBiCondition {

	private String vehicleInstance = "";
	
	public PEIsVehicleDynamic(int id) {
		super(id, ComparingType.TRUE_FALSE);
		
		// Element 0 is a fixed message and element 1 the vehicle text field.
		setupStackedButtonListButtonTextFieldMessageUI((elementIndex, elementProvider) -> {
			if(elementIndex == 0) {
				elementProvider.add(new ExeUIProvider.Message("Spawn Group Contains", true));
			}
			if(elementIndex == 1) {
				elementProvider.add(EUIElementHelper.vehicleInstanceTextField(t -> vehicleInstance = t));
			}
		}, elementIndex -> 0, (elementIndex, listIndex) -> {
			// Index 1 reports the vehicle text and index 2 the parent's comparing button text;
			// index 0 and any other index yield null.
			if(elementIndex == 1) {
				return vehicleInstance;
			} else if(elementIndex == 2) {
				return getComparingButtonText();
			}
			return null;
		});
		
		setResultMessages("The vehicle is dynamic.", "The vehicle is not dynamic.");
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		Vehicle vehicle = getVehicleInstance(vehicleInstance, interpreter.getContext());
		if(vehicle == null) {
			return ExeResult.of(ExeMessage.exception("No vehicle instance was found."), failOutputPort, blockStackElement.getData());
		}
		
		boolean isConditionMet = vehicle.isDynamicDriving();

		// Negation flips the flag before branching, so a dynamic vehicle with negation set leaves
		// through falseOutputPort.
		if(isNegated()) isConditionMet = !isConditionMet;
		
		if(isConditionMet) {
			return ExeResult.of(ExeMessage.finalResult(getResultMessage(true)), trueOutputPort, blockStackElement.getData());
		}
		return ExeResult.of(ExeMessage.finalResult(getResultMessage(false)), falseOutputPort, blockStackElement.getData());
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		super.readData(data);
		
		// A missing key keeps the existing text rather than resetting it.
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
	public ProgramExeType getType() {
		return ProgramExeType.IS_VEHICLE_DYNAMIC;
	}
}
