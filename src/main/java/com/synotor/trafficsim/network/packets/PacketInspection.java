/*
 * Defines the packets that drive the program debugger and carry inspection data between server and
 * client. StartProgramDebugger goes both ways: the client sends an interpreter index and the
 * server starts the player's debugger, while the server sends a whole program and the client opens
 * the debugger screen. UpdateProgramDebugger then carries state, control settings or stop and
 * restart requests, and its type byte picks which fields are on the wire.
 * StartWorldProgramDebugger looks up a running program by id before using the same server start
 * path, and Data pushes the current Inspection to the client.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.ProgramDebuggerScreen;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.inspection.GlobalProgramInspection;
import com.synotor.trafficsim.simulation.inspection.Inspection;
import com.synotor.trafficsim.simulation.inspection.InspectionHandler;
import com.synotor.trafficsim.simulation.inspection.InspectionType;
import com.synotor.trafficsim.simulation.inspection.ProgramDebugger;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.inspection.InspectionDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramDataObject;

import java.io.IOException;

import javax.annotation.Nullable;

public class PacketInspection {

    /**
     * Sent with an interpreter index, it asks the server to start debugging that interpreter. Sent
     * with a program, and optionally an initial state, it opens the debugger screen on the client.
     */
    public static class StartProgramDebugger implements IPacket {

        /**
         * -1 is a marker that the packet carries a program instead of an index, and it decides
         * what encode and decode put on the wire.
         */
        public int interpreterToInspect = -1;
        public Program program;
        public UpdateProgramDebugger updatePacket;

        public StartProgramDebugger() {  }

        public StartProgramDebugger(int interpreterToInspect) {
            this.interpreterToInspect = interpreterToInspect;
        }

        public StartProgramDebugger(Program program) {
            this.program = program;
        }

        /**
         * Wraps the initial state and control in a type 0 UpdateProgramDebugger, so the client can
         * fill the screen as soon as it opens.
         */
        public StartProgramDebugger(Program program, ProgramDebugger.State state, ProgramDebugger.Control debugControl) {
            this.program = program;
            this.updatePacket = new UpdateProgramDebugger(state, debugControl);
        }

        @Override
        public void encode(PacketBuffer buffer) {
            // With an index, the int is the whole payload. With -1, a presence flag, the optional
            // update packet and the serialized program follow, and decode reads them in this same
            // order.
            buffer.writeInt(interpreterToInspect);

            if (interpreterToInspect == -1) {
                buffer.writeBoolean(updatePacket != null);
                if (updatePacket != null) {
                    updatePacket.encode(buffer);
                }

                // If serialization fails, the trace is printed and no program bytes are written
                // after the update packet.
                try {
                    ProgramDataObject dataObject = new ProgramDataObject(program);
                    dataObject.encode(buffer);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        @Override
        public void decode(PacketBuffer buffer) {
            interpreterToInspect = buffer.readInt();

            if (interpreterToInspect == -1) {
                if (buffer.readBoolean()) {
                    updatePacket = new UpdateProgramDebugger();
                    updatePacket.decode(buffer);
                }

                // A failed read leaves program null, which handle treats as nothing to show.
                try {
                    ProgramDataObject dataObject = new ProgramDataObject(buffer);
                    program = dataObject.toProgram();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (!toServer) {
                // No program arrives when decoding failed or when the packet was sent with an
                // index, so the client asks the server to stop debugging instead of opening an
                // empty screen.
                if (program == null) {
                    TSNetwork.sendToServer(new UpdateProgramDebugger(true, false, false));
                    return;
                }
                ClientData.SCREEN_MANAGER.openProgramDebuggerScreen(program);
                // The initial state is applied only after the screen is open, because the update
                // handler looks for an open ProgramDebuggerScreen and otherwise sends a stop
                // request.
                if (updatePacket != null) {
                    updatePacket.handle(sender, false);
                }
                return;
            }

            InspectionHandler inspectionHandler = ServerPlayerData.get(sender).getInspectionHandler();

            // start reports whether debugging began, and the player's inspection mode is set to
            // PROGRAM on success or back to BASE on failure.
            if (inspectionHandler.getProgramDebugger().start(interpreterToInspect)) {
                inspectionHandler.setInspectionType(InspectionType.PROGRAM);
            } else {
                inspectionHandler.setInspectionType(InspectionType.BASE);
            }
        }
    }

    /**
     * The type byte picks one of three layouts: 0 carries state and control, 1 carries three
     * request flags, and 2 carries control alone. A packet built with the no-argument constructor
     * keeps type -1 and encodes only that byte.
     */
    public static class UpdateProgramDebugger implements IPacket {

        private byte type = -1;
        public ProgramDebugger.State state;
        public ProgramDebugger.Control control;
        public boolean stopDebugger = false;
        public boolean restartProgram = false;
        public boolean stopProgram = false;

        public UpdateProgramDebugger() {  }

        public UpdateProgramDebugger(ProgramDebugger.State state, ProgramDebugger.Control control) {
            this.state = state;
            this.control = control;
            this.type = 0;
        }

        public UpdateProgramDebugger(boolean stopDebugger, boolean restartProgram, boolean stopProgram) {
            this.stopDebugger = stopDebugger;
            this.restartProgram = restartProgram;
            this.stopProgram = stopProgram;
            this.type = 1;

        }

        public UpdateProgramDebugger(ProgramDebugger.Control control) {
            this.control = control;
            this.type = 2;
        }

        /**
         * Each branch must write exactly what the decode branch with the same type reads, or the
         * following fields become misaligned.
         */
        @Override
        public void encode(PacketBuffer buffer) {
            buffer.writeByte(type);
            if (type == 0) {
                state.encode(buffer);
                encodeControl(buffer);
            } else if (type == 1) {
                buffer.writeBoolean(stopDebugger);
                buffer.writeBoolean(restartProgram);
                buffer.writeBoolean(stopProgram);
            } else if (type == 2) {
                encodeControl(buffer);
            }
        }

        @Override
        public void decode(PacketBuffer buffer) {
            type = buffer.readByte();

            if (type == 0) {
                state = ProgramDebugger.State.decode(buffer);
                decodeControl(buffer);
            } else if (type == 1) {
                stopDebugger = buffer.readBoolean();
                restartProgram = buffer.readBoolean();
                stopProgram = buffer.readBoolean();
            } else if (type == 2) {
                decodeControl(buffer);
            }
        }

        /**
         * Field order is paused, next step, tick count, step into. decodeControl reads the same
         * order into a new Control.
         */
        private void encodeControl(PacketBuffer buffer) {
            buffer.writeBoolean(control.isPaused);
            buffer.writeBoolean(control.doNextStep);
            buffer.writeInt(control.numberTicks);
            buffer.writeBoolean(control.doStepInto);
        }

        private void decodeControl(PacketBuffer buffer) {
            control = new ProgramDebugger.Control();
            control.isPaused = buffer.readBoolean();
            control.doNextStep = buffer.readBoolean();
            control.numberTicks = buffer.readInt();
            control.doStepInto = buffer.readBoolean();
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (toServer) {
                InspectionHandler inspectionHandler = ServerPlayerData.get(sender).getInspectionHandler();
                // Only types 1 and 2 act on the server, and a type 0 packet sent there is ignored.
                // Control replaces the debugger's settings, and the flags stop the debugger and
                // its mode.
                if (this.type == 2) {
                    inspectionHandler.getProgramDebugger().setDebugControl(control);
                } else if (this.type == 1) {
                    if (stopDebugger) {
                        inspectionHandler.getProgramDebugger().stop();
                        inspectionHandler.setInspectionType(InspectionType.BASE);
                    }

                    // Restart takes precedence over stop. For example, flags (false, true, true)
                    // restart the interpreter and never terminate it.
                    if (restartProgram) {
                        inspectionHandler.getProgramDebugger().restartInterpreter();
                    } else if (stopProgram) {
                        inspectionHandler.getProgramDebugger().terminateInterpreter();
                    }
                }
                return;
            }

            WrapperScreen screen = ClientHelper.getScreen();
            // Any update that reaches a client without an open debugger screen is answered with a
            // stop-debugger request, (true, false, false).
            if (screen instanceof ProgramDebuggerScreen) {
                ((ProgramDebuggerScreen)screen).update(state, control);
            } else {
                TSNetwork.sendToServer(new UpdateProgramDebugger(true, false, false));
            }
        }
    }

    /**
     * Reuses the parent's server handling, but the wire payload is only the program id.
     * interpreterToInspect therefore keeps its default -1 on the receiving side.
     */
    public static class StartWorldProgramDebugger extends StartProgramDebugger {

        public String programId;

        public StartWorldProgramDebugger() {  }

        public StartWorldProgramDebugger(String programId) {
            this.programId = programId;
        }

        @Override
        public void encode(PacketBuffer buffer) {
            buffer.writeUTF(programId);
        }

        @Override
        public void decode(PacketBuffer buffer) {
            programId = buffer.readUTF();
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (!toServer) {
                return;
            }
            InspectionHandler inspectionHandler = ServerPlayerData.get(sender).getInspectionHandler();
            // An unknown id ends handling silently, without starting an inspection or changing the
            // inspection mode.
            ProgramInterpreter interpreter = TrafficSimulation.get(sender.getWorld()).getRunningProgram(programId);
            if (interpreter == null) {
                return;
            }
            inspectionHandler.startInspecting(new GlobalProgramInspection(interpreter), InspectionType.PROGRAM, sender);
            // The GlobalProgramInspection is registered first, then the inherited path calls start
            // on the player's debugger with the index still -1.
            super.handle(sender, true);
        }
    }

    /**
     * Carries the inspection to show on the client. The payload is a presence flag followed, when
     * true, by the serialized InspectionDataObject.
     */
    public static class Data implements IPacket {

        @Nullable
        public Inspection inspection;

        public Data() {  }

        public Data(@Nullable Inspection inspection) {
            this.inspection = inspection;
        }

        @Override
        public void encode(PacketBuffer buffer) {
            buffer.writeBoolean(inspection != null);
            if (inspection == null) {
                return;
            }

            try {
                InspectionDataObject dataObject = new InspectionDataObject(inspection);
                dataObject.encode(buffer);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        @Override
        public void decode(PacketBuffer buffer) {
            // A false flag leaves inspection null, and handle passes that null on to ClientData.
            if (!buffer.readBoolean()) {
                return;
            }

            try {
                InspectionDataObject dataObject = new InspectionDataObject(buffer);
                inspection = dataObject.toInspection();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (toServer) {
                return;
            }

            ClientData.setInspection(inspection);
        }
    }
}
