/*
 * Groups program blocks and port connections so they can be moved, copied, placed or removed
 * together in the program editor. A cluster is either gathered from a selection, taking every
 * block and connection the selection intersects, or built empty and filled by copy. Its center is
 * the middle of the bounding box around its blocks; dragging calls updatePos with a new center,
 * which shifts every block by the difference. A copied cluster holds fresh blocks with new ids and
 * connections rewired to them, and place adds those to the program.
 */
package com.synotor.trafficsim.client.screen.program;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.MultiOptionScreen;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.PortConnection;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Cluster {
    List<ProgramBlock> programBlocks = new ArrayList<>();
    List<PortConnection> portConnections = new ArrayList<>();

    /**
     * Keeps each block's unrounded position while dragging, since blocks are given integer
     * coordinates.
     */
    private Map<ProgramBlock, Vector3d> programBlockFloatingLocationMap = new HashMap<>();
    private double centerX, centerY;
    /**
     * Null for clusters made by copy; remove compares it with the editor's current selection to
     * decide whether to clear that selection.
     */
    private final Selection parentSelection;
    // purely clientside setting
    private boolean hasMoved = false;

    Cluster() {
        parentSelection = null;
    }

    Cluster(EditProgramScreen editProgramScreen, Selection selection, Program program) {
        this.parentSelection = selection;
        // get program blocks
        for (ProgramBlock pb : program.getProgramBlocks()) {
            if (!selection.isProgramBlockIntersecting(pb)) continue;
            programBlocks.add(pb);
        }
        // get port connections
        for (PortConnection pc : program.getPortConnections()) {
            if (!selection.isPortConnectionIntersecting(editProgramScreen, pc)) continue;
            portConnections.add(pc);
        }
        generateCenter();
    }

    void interact(EditProgramScreen editProgramScreen, Program program) {
        final boolean isFromSelection = parentSelection != null;
        MultiOptionScreen optionScreen = new MultiOptionScreen(editProgramScreen, "");
        // Copy stores a fresh copy, made at click time, on the editor clipboard; Remove asks for
        // confirmation before removing anything.
        optionScreen.addOption("Copy" + (isFromSelection ? " selection" : ""), true, btn -> editProgramScreen.setClipboard(copy(editProgramScreen, program)));
        optionScreen.addOption(TextBuilder.of(TextColor.RED).text("Remove" + (isFromSelection ? " selection" : "")).toMCString(),
                false, btn -> removeWithPrompt(editProgramScreen, program));
        ClientHelper.setScreen(optionScreen);
    }

    /**
     * Only block corners count, so connections never affect the center. Example: blocks spanning x
     * 10..30 and 50..70 give a center x of 10 + (70 - 10) / 2 = 40.
     */
    void generateCenter() {
        List<Vector3d> allCorners = new ArrayList<>();
        for (ProgramBlock pb : programBlocks) {
            allCorners.add(new Vector3d(pb.getX(), pb.getY(), 0));
            allCorners.add(new Vector3d(pb.getX(), pb.getY() + pb.getHeight(), 0));
            allCorners.add(new Vector3d(pb.getX() + pb.getWidth(), pb.getY() + pb.getHeight(), 0));
            allCorners.add(new Vector3d(pb.getX() + pb.getWidth(), pb.getY(), 0));
        }
        Vector3d[] minMax = MathUtil.createMinMax(allCorners);
        double centerX = minMax[0].x + (minMax[1].x - minMax[0].x) / 2;
        double centerY = minMax[0].y + (minMax[1].y - minMax[0].y) / 2;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    Cluster add(PortConnection pc) {
        portConnections.add(pc);
        generateCenter();
        return this;
    }

    Cluster add(ProgramBlock block) {
        programBlocks.add(block);
        generateCenter();
        return this;
    }

    Cluster setCenter(double centerX, double centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        return this;
    }

    void updatePos(double centerX, double centerY) {
        // The delta is old center minus new center and is subtracted, so moving the center from 40
        // to 45 adds 5 to every block. Fractions accumulate in the map before truncation: two
        // moves of 0.5 from x 10 give 10.5 then 11, whereas reseeding from the block's int x each
        // time would stay at 10.
        double dX = this.centerX - centerX;
        double dY = this.centerY - centerY;
        for (ProgramBlock pb : programBlocks) {
            Vector3d pos = programBlockFloatingLocationMap.computeIfAbsent(pb, k -> new Vector3d(pb.getX(), pb.getY(), 0));
            pos.x -= dX;
            pos.y -= dY;
            pb.setX((int) (pos.x));
            pb.setY((int) (pos.y));
        }
        setCenter(centerX, centerY);
        // The flag only records that some nonzero move happened; nothing here resets it.
        if (dX != 0 || dY != 0) {
            hasMoved = true;
        }
    }

    void updateUI(EditProgramScreen editProgramScreen) {
        for (ProgramBlock pb : programBlocks) {
            editProgramScreen.updateProgramBlockUI(pb);
        }
    }

    Cluster copy(EditProgramScreen editProgramScreen, Program program) {
        Cluster copy = new Cluster();
        copy.centerX = this.centerX;
        copy.centerY = this.centerY;
        Map<ProgramBlock, ProgramBlock> oldToCopyMap = new HashMap<>();
        // Each copied block is added to this list before the next id is requested, so the id
        // lookup sees both the program's blocks and the copies made so far.
        List<ProgramBlock> existingProgramBlocks = new ArrayList<>(program.getProgramBlocks());
        for (ProgramBlock pb : programBlocks) {
            ProgramBlock copyBlock = pb.copy(editProgramScreen.nextProgramExecutableId(existingProgramBlocks));
            copy.add(copyBlock);
            existingProgramBlocks.add(copyBlock);
            oldToCopyMap.put(pb, copyBlock);
        }
        // Connections are rewired to the copied blocks through oldToCopyMap; any for which
        // renamedCopy returns null are left out of the copy.
        for (PortConnection pc : portConnections) {
            PortConnection renamedCopy = pc.renamedCopy(oldToCopyMap);
            if (renamedCopy == null) continue;
            copy.add(renamedCopy);
        }
        return copy;
    }

    void place(EditProgramScreen editProgramScreen, Program program) {
        // add program blocks
        for (ProgramBlock pb : programBlocks) {
            program.addProgramBlock(pb);
            editProgramScreen.updateProgramBlockUI(pb);
        }
        // add port connections
        for (PortConnection pc : cleansePortConnections()) {
            program.addPortConnection(pc);
        }
        editProgramScreen.changesMade(true);
        if (EditProgramScreen.isPlaySounds()) ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
    }

    void removeWithPrompt(EditProgramScreen editProgramScreen, Program program) {
        String removeMsg = "Do you want to remove '" + programBlocks.size() + "' program block(s) and '" + portConnections.size() + "' port connection(s)?";
        // A single block with no connections gets a message naming its type instead of the counts.
        if (programBlocks.size() == 1 && portConnections.isEmpty()) {
            removeMsg = "Do you want to remove the block of type '" + programBlocks.get(0).getExecutable().getType().getTitle() + "'?";
        }
        ClientHelper.setScreen(new ConfirmationScreen(editProgramScreen, () -> {
            remove(editProgramScreen, program);
            if (EditProgramScreen.isPlaySounds()) ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
        }, new TextBuilder[]{TextBuilder.of(TextColor.RED).text(removeMsg)})
                .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
    }

    void remove(EditProgramScreen editProgramScreen, Program program) {
        for (ProgramBlock pb : programBlocks) {
            editProgramScreen.removeProgramBlock(pb);
        }
        for (PortConnection pc : portConnections) {
            program.removePortConnection(pc);
        }
        // Reference comparison, so only the very selection this cluster was built from is cleared.
        if (editProgramScreen.getSelection() == parentSelection) {
            editProgramScreen.setSelection(null);
        }
        editProgramScreen.changesMade(true);
    }

    /**
     * Builds a filtered list and leaves portConnections itself unchanged.
     */
    private List<PortConnection> cleansePortConnections() {
        List<PortConnection> result = new ArrayList<>();
        for (PortConnection pc : portConnections) {
            if (Port.getPortById(pc.getPortAId(), programBlocks) == null || Port.getPortById(pc.getPortBId(), programBlocks) == null)
                continue;
            result.add(pc);
        }
        return result;
    }

    public boolean isHasMoved() {
        return hasMoved;
    }

    public void setHasMoved(boolean hasMoved) {
        this.hasMoved = hasMoved;
    }
}
