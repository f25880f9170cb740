/*
 * Places one executable at an integer position, taking its width and height from the executable.
 * Copying builds a new executable of the same type and moves its state across by writing it to a
 * string map and reading it back. getRenderPorts computes a rectangle for each port along the
 * block's four sides. It keeps the result for all later calls.
 */
package com.synotor.trafficsim.simulation.program;

import com.synotor.trafficsim.simulation.program.executables.ProgramExe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Lays out ports by side. UP and DOWN spread ports across the width using the provider's widths.
 * LEFT and RIGHT stack them down the height using portHeight.
 */
public class ProgramBlock {

    /**
     * Block position; the port rectangles from getRenderPorts are offsets from the block's own
     * origin and do not include x and y.
     */
    private int x, y;
    private ProgramExe executable;

    /**
     * A map that stores all cached ports. This variable should only be used for rendering.
     * <p><ul>
     * <li><pre>key</pre>: The port id</li>
     * <li><pre>value</pre>: A float array that has 4 values: x, y, width, height.</li>
     * </ul></p>
     */
    private Map<String, float[]> cachedPorts;

    public ProgramBlock(ProgramExe executable) {
        this.executable = executable;
    }

    public ProgramBlock copy() {
        return this.copy(this.executable.getId());
    }

    /**
     * readData runs only when writeData produced entries, and any exception there is swallowed,
     * leaving the copy with the state the new executable was created with. The port cache is not
     * copied, so the copy lays its ports out again.
     */
    public ProgramBlock copy(int executableId) {
        ProgramExe executableCopy = ProgramExe.fromType(this.executable.getType(), executableId);
        Map<String, String> dataMap = new HashMap<>();
        this.executable.writeData(dataMap);
        try{
            if(!dataMap.isEmpty()) executableCopy.readData(dataMap);
        } catch(Exception ignored) { }

        ProgramBlock copy = new ProgramBlock(executableCopy);
        copy.x = this.x;
        copy.y = this.y;
        return copy;
    }

    public ProgramExe getExecutable() {
        return executable;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return this.executable.getWidth();
    }

    public int getHeight() {
        return this.executable.getHeight();
    }

    /**
     * Built once: later calls return the same live map and ignore both arguments, even if the
     * executable's ports change.
     */
    public Map<String, float[]> getRenderPorts(Function<Port, Float> portWidthProvider, float portHeight) {
        if(this.cachedPorts != null) return this.cachedPorts;
        this.cachedPorts = new HashMap<>();

        Map<Port.PortLocation, List<Port>> locToPortsMap = this.executable.getPorts();
        for(Port.PortLocation loc : Port.PortLocation.values()) {
            List<Port> portList = locToPortsMap.get(loc);
            if(portList == null || portList.isEmpty()) continue;

            boolean horizontal = loc == Port.PortLocation.UP || loc == Port.PortLocation.DOWN;
            float totalPortSize = 0f;
            for(Port p : portList) {
                if(horizontal) totalPortSize += portWidthProvider.apply(p);
                else totalPortSize += portHeight;
            }
            // Splits the leftover length into size + 1 equal gaps. For example, width 100 with two
            // ports of width 20 gives (100 - 40) / 3 = 20, placing them at x = 20 and x = 60. The
            // gap turns negative if the ports exceed the side.
            float gap = (horizontal ? this.getWidth() - totalPortSize : this.getHeight() - totalPortSize) / (portList.size() + 1);

            // RIGHT starts at x = width and the others at x = 0. DOWN starts at y = height, UP at
            // y = -portHeight, just above the top edge, and LEFT and RIGHT at y = 0.
            float curX = loc == Port.PortLocation.RIGHT ? this.getWidth() : 0f, curY;

            curY = loc == Port.PortLocation.DOWN ? this.getHeight() : (loc == Port.PortLocation.UP ? -portHeight : 0f);
            for(Port p : portList) {
                float[] renderData = new float[4];

                // Each port moves the cursor by one gap before it is placed and by its own size
                // after.
                if(horizontal) curX += gap;
                else curY += gap;
                renderData[0] = curX;
                renderData[1] = curY;
                // Width always comes from the provider, even on the LEFT and RIGHT sides.
                renderData[2] = portWidthProvider.apply(p);
                renderData[3] = portHeight;

                if(horizontal) curX += portWidthProvider.apply(p);
                else curY += portHeight;
                // Keyed by port id, so a repeated id overwrites the earlier rectangle.
                this.cachedPorts.put(p.getId(), renderData);
            }
        }

        return this.cachedPorts;
    }

}
