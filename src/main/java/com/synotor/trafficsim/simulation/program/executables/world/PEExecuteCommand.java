/*
 * Task block that runs a configurable world command and then always continues on the completion
 * port. The command is edited in a text field capped at 200 characters and saved under "command".
 * On every run it is resolved through StringCodes.decode against the interpreter context, so the
 * stored text itself is never resolved.
 */
package com.synotor.trafficsim.simulation.program.executables.world;

import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.Arrays;
import java.util.Map;

public class PEExecuteCommand extends PETask {

	public String command = "";

	public PEExecuteCommand(int id) {
		super(id);
		setupOneTextFieldUI(Arrays.asList("Execute MC Command"), new ExeUIProvider.TextField().setPlaceHolder("time set day").setMaxTextLength(200).setResponder(text -> command = text), () -> command);
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		// Decoding happens at execution time, not on edit, so each run uses the context as it is
		// at that moment.
		String decodedCommand = StringCodes.decode(command, interpreter.getContext());
		// Execution is static on WrapperWorld, not on the simulation's world instance that the
		// other world blocks query.
		WrapperWorld.executeCommand(decodedCommand);

		return ExeResult.of(ExeMessage.finalResult("The command '" + decodedCommand + " was executed."), completionOutputPort, blockStackElement.getData());
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		// Without the key, the previous command is kept.
		if (data.containsKey("command"))
			command = data.get("command");
	}

	@Override
	public void writeData(Map<String, String> data) {
		data.put("command", command);
	}

	@Override
	public int getHeight() {
		return super.getHeight() - 30;
	}

	@Override
	public ProgramExeType getType() {
		return ProgramExeType.EXECUTE_COMMAND;
	}
}
