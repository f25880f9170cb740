/*
 * Describes an editable program as a flat list of blocks plus a list of connections that join two
 * ports by their string ids. It is stored as global data under its id with type PROGRAM, and
 * placed in folders through its folder and title. getPortById resolves a port id back to the block
 * that owns it by asking each block's executable in turn. The list getters hand out copies, so
 * blocks and connections can only be added or removed through this class's methods.
 */
package com.synotor.trafficsim.simulation.program;

import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Program implements SimpleFolderItem, GlobalData {

    /**
     * Test if a program title is valid.
     */
    public static final Predicate<String> TITLE_VALIDATOR = (text) -> text.matches("[\\w\\s]{1,32}");

    /**
     * The display title of this program.
     */
    private String title = "Program";

    /**
     * This program's parent folders.
     */
    private String folder = "";

    /**
     * A unique id to identify this program.
     */
    private final String id;

    /**
     * The scope of this program.
     */
    private final ProgramScope programScope;

    /**
     * A list with all blocks in this program.
     */
    private List<ProgramBlock> programBlocks = new ArrayList<>();

    /**
     * A list containing all port connections for this program.
     */
    private List<PortConnection> portConnections = new ArrayList<>();

    /**
     * This program's documentation.
     */
    private Documentation documentation;

    /**
     * Title starts as "Program", folder as the empty string and documentation as a new instance,
     * so getDocumentation never returns null.
     */
    public Program(ProgramScope programScope, String id) {
        this.programScope = programScope;
        this.id = id;
        this.documentation = new Documentation("Program Documentation");
    }

    /**
     * Title, folder and documentation are not considered; only blocks and connections count.
     */
    public boolean isEmpty() {
        return programBlocks.isEmpty() && portConnections.isEmpty();
    }

    /**
     * Replaces only blocks and connections with copies; id, scope, title, folder and documentation
     * stay as they are. Each copied block keeps its executable id.
     */
    public void copyFrom(Program other) {
        this.programBlocks.clear();
        for(ProgramBlock block : other.programBlocks) this.programBlocks.add(block.copy());

        this.portConnections.clear();
        for(PortConnection pc : other.portConnections) this.portConnections.add(pc.copy());
    }

    public void clear() {
        this.programBlocks.clear();
        this.portConnections.clear();
    }

    public boolean addProgramBlock(ProgramBlock programBlock) {
        return this.programBlocks.add(programBlock);
    }

    /**
     * ProgramBlock does not override equals, so this removes the given instance only.
     */
    public boolean removeProgramBlock(ProgramBlock programBlock) {
        return this.programBlocks.remove(programBlock);
    }

    /**
     * No duplicate check: adding an equal connection twice stores two entries.
     */
    public boolean addPortConnection(PortConnection portConnection) {
        return this.portConnections.add(portConnection);
    }

    /**
     * PortConnection equality ignores order, so (b, a) removes a stored (a, b); only the first
     * match is removed.
     */
    public boolean removePortConnection(PortConnection portConnection) {
        return this.portConnections.remove(portConnection);
    }

    /**
     * Remove all port connections that have {@code port} connected.
     *
     * @return If any port connections were removed
     */
    public boolean removePortConnectionsWith(Port port) {
        // Iterates a snapshot because removing from the list while iterating it directly would
        // throw a ConcurrentModificationException.
        boolean anyRemoved = false;
        for(PortConnection pc : new ArrayList<>(this.portConnections)) {
            if(pc.getPortAId().equals(port.getId()) || pc.getPortBId().equals(port.getId())) {
                this.portConnections.remove(pc);
                anyRemoved = true;
            }
        }
        return anyRemoved;
    }

    /**
     * The first block whose executable knows the id wins; returns null when no block does.
     */
    public Tuple2d<ProgramBlock, Port> getPortById(String portId) {
        for(ProgramBlock block : this.programBlocks) {
            Port port = block.getExecutable().getPortById(portId);
            if(port != null) return new Tuple2d<>(block, port);
        }
        return null;
    }

    public ProgramScope getScope() {
        return programScope;
    }

    @Override
    public String getGlobalDataID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A new list each call, so changing it does not change the program, though the blocks inside
     * are shared.
     */
    public List<ProgramBlock> getProgramBlocks() {
        return new ArrayList<>(this.programBlocks);
    }

    public List<PortConnection> getPortConnections() {
        return new ArrayList<>(this.portConnections);
    }

    /**
     * Counts blocks only, not connections.
     */
    public int getSize() {
        return this.programBlocks.size();
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public Documentation getDocumentation() {
        return this.documentation;
    }

    public void setDocumentation(Documentation documentation) {
        // A null argument is ignored and the current documentation is kept.
        if(documentation == null) return;
        this.documentation = documentation;
    }

    @Override
    public String getEntirePath() {
        // Joined with no separator added here; e.g. folder "a/" and title "B" give "a/B".
        return this.folder + this.title;
    }

    @Override
    public void setEntirePath(String entireString) {
        this.folder = SimpleFolderItem.foldersFromEntirePath(entireString);
        this.title = SimpleFolderItem.itemNameFromEntirePath(entireString);
    }

    @Override
    public GlobalDataType getGlobalDataType() {
        return GlobalDataType.PROGRAM;
    }
}
