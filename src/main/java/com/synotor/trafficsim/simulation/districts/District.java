/*
 * Represents a district as an area in the X/Z plane, plus a display color, a list of time
 * intervals and a list of pathing nodes. Geometry questions such as containment, center and
 * bounding size are passed to its DistrictArea. Current capacity comes from the interval chosen by
 * the TimeSpanController lookup. Folder and name together form the item's path for
 * SimpleFolderItem, and the integer id alone is both its identity and its global data key.
 */
package com.synotor.trafficsim.simulation.districts;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DistrictInterval;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpanController;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.ArrayList;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class District implements TimeSpanController, GlobalData, SimpleFolderItem {

    /**
     * Accepts 1 to 32 characters, each a hyphen, a space, a word character or any Unicode letter;
     * for example "North Side-2" passes and "A/B" fails because of the slash.
     */
    public static final Predicate<String> NAME_VALIDATOR = string -> string.matches("[- \\w\\p{L}]{1,32}");
    private int id;
    private DistrictArea area;
    private Color4f color;
    private java.util.List<DistrictInterval> districtIntervals;
    private String name = "District";
    private java.util.List<Node> nodes = new ArrayList<>();
    /**
     * Prepended directly to name by getEntirePath with no separator, so any separator must already
     * end this string.
     */
    private String folder = "";

    public District(int id, DistrictArea area) {
        this.districtIntervals = new ArrayList<>();
        this.id = id;
        this.area = area;
        this.color = new Color4f(0.08235294F, 0.22745098F, 0.96862745F, 1.0F);
    }

    public District(int id) {
        this(id, new DistrictArea());
    }

    /**
     * Uses id -1; since equals compares only ids, all districts built this way are equal to each
     * other.
     */
    public District() { this(-1); }

    public Color4f getColor() {
        return this.color;
    }

    public void setColor(Color4f color) {
        this.color = color;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Center of the area's axis-aligned bounding box rather than of the shape, so for an L-shaped
     * area it can lie outside the district.
     */
    public Vector3d getCenter() {
        AxisAlignedBB bounds = area.getBounds();
        return bounds.getCenter();
    }

    public DistrictArea getArea() {
        return area;
    }

    public void setArea(DistrictArea area) {
        this.area = area;
    }

    /**
     * Perceived density of the interval that getSuitableInterval picks for this world, or 0 when
     * none applies.
     */
    public int getCurrentCapacity(WrapperWorld world) {
        DistrictInterval interval = getCurrentInterval(world);
        return interval != null ? interval.getPerceivedDensity() : 0;
    }

    @Nullable
    public DistrictInterval getCurrentInterval(WrapperWorld world) {
        return getSuitableInterval(world, districtIntervals, true);
    }

    public int getId() {
        return id;
    }

    @Override
    public String getGlobalDataID() {
        // Decimal form of the id, e.g. id 7 gives "7".
        return id + "";
    }

    @Override
    public GlobalDataType getGlobalDataType() {
        return GlobalDataType.DISTRICT;
    }

    public double getAreaSquareBlocks() {
        AxisAlignedBB bounds = area.getBounds();
        // Bounding-box footprint, X width times Z depth; bounds from x 0 to 10 and z 0 to 4 give
        // 40, and space inside the box but outside the shape is counted too.
        return (bounds.getMaxX() - bounds.getMinX())*(bounds.getMaxZ() - bounds.getMinZ());
    }

    public boolean contains(double x, double y, double z) {
        return area.contains(x, y, z);
    }

    public boolean contains(BlockPos pos) {
        return contains(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof District)) return false;
        // Only the id is compared, so districts with the same id but different names or areas are
        // equal; hashCode uses the same id.
        return id == ((District) obj).id;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(id);
    }

    public java.util.List<Node> getNodes() {
        // Returns a copy of the list, so the stored list changes only through addNode and
        // clearNodes.
        return new ArrayList<>(nodes);
    }

    public void clearNodes() {
        nodes.clear();
    }

    public void addNode(Node node) {
        nodes.add(node);
    }

    public java.util.List<DistrictInterval> getDistrictIntervals() {
        // Returns the live list; with no setter, intervals are added and removed through it.
        return districtIntervals;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    @Override
    public String getEntirePath() {
        return folder + name;
    }

    @Override
    public void setEntirePath(String entirePath) {
        folder = SimpleFolderItem.foldersFromEntirePath(entirePath);
        name = SimpleFolderItem.itemNameFromEntirePath(entirePath);
    }

    @Override
    public String toString() {
        // Prints the bounding-box center, not the id or name.
        return getCenter().toString();
    }
}
