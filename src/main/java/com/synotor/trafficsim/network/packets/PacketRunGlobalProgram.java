/*
 * Carries a global program id with run and debugger flags, and the same packet serves as both the
 * client's request and the server's reply. On the server, a run request looks up the program,
 * builds an interpreter over the world's traffic simulation, calls run on it and registers it with
 * the simulation, optionally opening the sender's program debugger in a paused state. A stop
 * request stops the program by id. Either way the server answers with a packet whose run flag says
 * whether the simulation still reports a running program with that id, and the client copies that
 * flag onto its own program entry.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.inspection.GlobalProgramInspection;
import com.synotor.trafficsim.simulation.inspection.InspectionType;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;

import javax.annotation.Nullable;

public class PacketRunGlobalProgram implements IPacket {

    public String programId;
    public boolean run;
    public boolean startDebugger;

    /**
     * Empty constructor for the receiving side, where decode fills in the fields.
     */
    public PacketRunGlobalProgram() { }
    public PacketRunGlobalProgram(String programId, boolean run, boolean startDebugger) {
        this.programId = programId;
        this.run = run;
        this.startDebugger = startDebugger;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        // Write order is id, run, startDebugger, and decode must read in the same order.
        buffer.writeUTF(programId);
        buffer.writeBoolean(run);
        buffer.writeBoolean(startDebugger);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        programId = buffer.readUTF();
        run = buffer.readBoolean();
        startDebugger = buffer.readBoolean();
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        // A packet arriving on the client is the server's confirmation, so the run flag here is
        // the server's real state, not the request.
        if (!toServer) {
            // client side: update the program's running state
            ProgramEssentialData program = (ProgramEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(programId, GlobalDataType.PROGRAM);
            // A program the client does not know about is ignored.
            if (program == null)
                return;
            program.isRunning = run;

            return;
        }

        // this part is server side only


        TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());

        if (run) {
            // An unknown id ends handling here, so the sender gets no confirmation packet.
            Program program = (Program) GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, programId);
            if (program == null)
                return;

            ProgramInterpreter interpreter = new ProgramInterpreter(program, new ContextProvider(simulation));
            interpreter.run();

            // Registering the interpreter lets the simulation find it by id, which the reply below
            // relies on.
            simulation.addRunningProgram(interpreter);

            if (startDebugger) {
                ServerPlayerData.get(sender).getInspectionHandler().startInspecting(new GlobalProgramInspection(interpreter), InspectionType.PROGRAM, sender);
                // The debug control is reached through the inspection handler, and its pause flag
                // is set only after inspection has started.
                ServerPlayerData.get(sender).getInspectionHandler().getProgramDebugger().getDebugControl().isPaused = true;
            }
        }
        else {
            // After either branch the reply's run flag comes from getRunningProgram, so a start
            // that did not register or a stop that took effect both report false.
            simulation.stopProgram(programId);
        }

        // confirm that the program is running/has stopped
        TSNetwork.sendTo(new PacketRunGlobalProgram(programId, simulation.getRunningProgram(programId) != null, startDebugger), sender);
    }
}
