/*
 * Starts or stops a simulation program by id. The client sends the request, and the server checks
 * edit rights and either launches an interpreter or stops the running one. The server then answers
 * with the program's actual running state, which the client copies onto its local program entry.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;

import javax.annotation.Nullable;

public class PacketRunProgram implements IPacket{

	public String programId;
	public boolean run;
	
	public PacketRunProgram() {}
	public PacketRunProgram(String programId, boolean run) {
		this.programId = programId;
		this.run = run;
	}
	
	@Override
	public void encode(PacketBuffer buffer) {
		buffer.writeUTF(this.programId);
		buffer.writeBoolean(this.run);
	}

	@Override
	public void decode(PacketBuffer buffer) {
		this.programId = buffer.readUTF();
		this.run = buffer.readBoolean();
	}

	@Override
	public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
		if(!toServer) {
			// On the client, only the cached entry's running flag changes, and an unknown id is
			// ignored.
			ProgramEssentialData program = (ProgramEssentialData)ClientData.DATA_MANAGER.getGlobalDataEntry(this.programId, GlobalDataType.PROGRAM);
			if(program == null) return;
			
			program.isRunning = this.run;
		}else {
			if(!ItemEditor.canEdit(sender)) return;
			TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());
			// The reply below reports whether a program is registered under this id afterwards
			// rather than echoing the request, so the client ends up with the real state; a
			// program id with no entry returns before any reply is sent.
			if(this.run) {
				Program program = (Program)GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, this.programId);
				if(program == null) return;
				
				// The interpreter is run once here and then handed to the simulation, where
				// getRunningProgram finds it by id.
				ProgramInterpreter interpreter = new ProgramInterpreter(program, new ContextProvider(simulation));
				interpreter.run();
				simulation.addRunningProgram(interpreter);
			}else {
				simulation.stopProgram(this.programId);
			}
			
			// send the packet back
			TSNetwork.sendTo(new PacketRunProgram(this.programId, simulation.getRunningProgram(this.programId) != null), sender);
		}
	}

}
