/*
 * Task block that sends a text message to players and continues on the completion port. A button
 * switches the audience between the simulation's own world and every online player on the server.
 * A text field holds the message, and both settings are saved under "message" and "send_to_world".
 * The text is resolved through StringCodes.decode against the interpreter context once per run,
 * before any player is messaged.
 */
package com.synotor.trafficsim.simulation.program.executables.world.player;

import com.synotor.cmf.entity.WrapperPlayer;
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

public class PESendGlobalMessage extends PETask {

	public String message = "";
	public boolean sendToWorld = false;

	public PESendGlobalMessage(int id) {
		super(id);

		setupOneButtonOneTextFieldUI(Arrays.asList("Send global message"), () -> applyValueColor(sendToWorld ? "World" : "Server"), () -> sendToWorld = !sendToWorld, new ExeUIProvider.TextField().setResponder(text -> message = text), () -> message);
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		// The local variable shadows the field, so the stored text stays undecoded for the next
		// run.
		String message = StringCodes.decode(this.message, interpreter.getContext());

		// World mode reaches only the players in the simulation's world; server mode reaches all
		// online players wherever they are.
		if (sendToWorld) {
			for (WrapperPlayer player : interpreter.getContext().getSimulation().getWorld().players()) {
				player.sendMessage(message);
			}

		} else {
			for (WrapperPlayer player : WrapperWorld.getAllOnlinePlayers()) {
				player.sendMessage(message);
			}
		}

		return ExeResult.of(ExeMessage.finalResult("The message " + message + "has been sent."), completionOutputPort, blockStackElement.getData());
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		if (data.containsKey("message"))
			message = data.get("message");

		if (data.containsKey("send_to_world"))
			sendToWorld = Boolean.parseBoolean(data.get("send_to_world"));
	}

	@Override
	public void writeData(Map<String, String> data) {
		data.put("message", message);
		data.put("send_to_world", "" + sendToWorld);
	}

	@Override
	public int getHeight() {
		return super.getHeight() - 30;
	}

	@Override
	public ProgramExeType getType() {
		return ProgramExeType.SEND_GLOBAL_MESSAGE;
	}
}
