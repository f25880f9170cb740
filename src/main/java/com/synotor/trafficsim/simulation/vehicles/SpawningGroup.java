package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.VehicleSpawnDataDataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * <p>Contains information about what vehicles should spawn and their properties. A spawning group can be assigned
 * a parent and if so will inherit all VehicleSpawnData from its parent. E.g a parent spawning
 * group is the basis for a spawning group and the child group specifies additional changes or new
 * VehicleSpawnData.</p>
 *
 */
public class SpawningGroup implements SimpleFolderItem, GlobalData
{

    /* ------------------------------ STATICS ------------------------------ */

    /**
     * @param parents Some generator parents
     *
     * @return A comma delimited, sorted list of the parents' titles
     */
    public static String getParentsAsString(Collection<FolderEssentialData> parents) {
        // A null parent is listed as the text null rather than skipped. An empty collection gives
        // an empty string.
        List<String> allNames = new ArrayList<>();
        for (FolderEssentialData data : parents) {
            if (data == null) {
                allNames.add("null");
            } else {
                allNames.add(data.title);
            }
        }
        // Sorting makes the result independent of the collection's iteration order. String order
        // is case-sensitive, so uppercase titles sort before lowercase.
        Collections.sort(allNames);
        String result = "";
        for (int i=0;i<allNames.size();i++) {
            result += allNames.get(i);
            if (i+1 < allNames.size()) {
                result += ", ";
            }
        }
        return result;
    }

    /**
     * <p>A regex used to validate a {@link SpawningGroup} title. It requires the title be at least 1
     * character long and no longer than 32 characters.</p>
     */
    public static final Predicate<String> TITLE_VALIDATOR = (string) -> string.matches("[- \\w\\p{L}]{1,32}");

    /* ------------------------------ INSTANCE FIELDS ------------------------------ */

    private String title = "Group";

    /**
     * The folder this group is in
     */
    private String folder = "";

    /**
     * The id of the {@link SpawningGroup}
     */
    private final String id;

    /**
     * The {@link VehicleSpawnData} of the {@link SpawningGroup}
     */
    private List<VehicleSpawnData> vehicleSpawnData = new ArrayList<>();

    /**
     * Ids of the parent groups. When gathering all spawn data, this group's own data
     * comes first, then the parents' data.
     */
    private Set<String> parentSpawningGroups = new HashSet<>();

    /* ------------------------------ CONSTRUCTOR ------------------------------ */

    /**
     * Constructor
     */
    public SpawningGroup(String id) {
        this.id = id;
    }

    /**
     * <p>Gets a random vehicle spawn data based on the quantifiers of each vehicle spawn data, including
     * those inherited from parents. If no entry is picked by the quantifiers, a random spawn data of this
     * group's own list is chosen.</p>
     *
     * @return A randomly selected {@link VehicleSpawnData}
     */
    public VehicleSpawnData getRandomVehicleSpawnData() {
        // Holds this group's own entries first, then each parent's, recursively.
        List<VehicleSpawnData> allSpawnData = gatherAllVehicleSpawnData();

        // * Calculate quantifier sum of all vehicle spawn datas
        List<Long> quantifierTotals = new ArrayList<>();
        // Stores running totals; for example, quantifiers 3, 0 and 5 give 3, 3 and 8. An entry
        // owns the picks above the previous total up to its own, so a zero-quantifier entry is
        // never chosen.
        long currentQuantifier = 0;
        for (VehicleSpawnData data : allSpawnData) {
            currentQuantifier += data.getQuantifier();
            quantifierTotals.add(currentQuantifier);
        }

        // * Pick a random number between 1 and currentQuantifier
        long pickedNumber = MathUtil.randomLong(currentQuantifier, 1);

        // * Dial in what quantifier the picked number is
        for (int i = 0; i < allSpawnData.size(); i++) {
            VehicleSpawnData data = allSpawnData.get(i);
            long quantifier = quantifierTotals.get(i);
            // The first total that reaches the pick wins. With totals 3, 3, 8, a pick of 3 selects
            // the first entry and picks 4 through 8 select the third.
            if (quantifier >= pickedNumber)
                return data;
        }

        // * Don't throw error, just return a random spawn data
        return vehicleSpawnData.get(MathUtil.randomInt(vehicleSpawnData.size() - 1, 0));
    }

    /**
     * Gathers all {@link VehicleSpawnData} from its potential parents
     * @return a list of {@link VehicleSpawnData}
     */
    public List<VehicleSpawnData> gatherAllVehicleSpawnData() {
        // Copies the own list, so appending parent data leaves the field unchanged. Parents are
        // visited in HashSet order, not the order they were added. No visited ids are tracked, so
        // parent links must not form a cycle, and a group reachable through two parents adds its
        // data twice.
        List<VehicleSpawnData> list = new ArrayList<>(vehicleSpawnData);
        for (String parentId : parentSpawningGroups) {
            SpawningGroup parent = (SpawningGroup) GlobalSimulationData.getEntry(null, GlobalDataType.SPAWN_GROUP, parentId);
            // An id with no registered group is skipped instead of failing.
            if (parent == null) continue;
            list.addAll(parent.gatherAllVehicleSpawnData());
        }
        return list;
    }

    /**
     * Copies data from another SpawningGroup including parents and spawn data
     * @param other another SpawningGroup
     */
    public void copyFrom(SpawningGroup other) {
        // Only spawn data and parents are copied; id, title and folder keep this group's values.
        vehicleSpawnData.clear();

        // Deep copy vehicle spawn data
        for(VehicleSpawnData vsd : other.vehicleSpawnData) vehicleSpawnData.add(new VehicleSpawnDataDataObject(vsd).toVehicleSpawnData());
        // A fresh set, so later parent edits on either group leave the other unchanged.
        parentSpawningGroups = new HashSet<>(other.parentSpawningGroups);
    }

    /**
     * <p>Adds a parent {@link SpawningGroup}.</p>
     * @param parentGroupId The id of the spawning group to add as a parent
     * @return Whether the parent was added successfully.
     */
    public boolean addParent(String parentGroupId) {
        // Returns false when the id is already a parent.
        return parentSpawningGroups.add(parentGroupId);
    }

    /**
     * Removes a parent {@link SpawningGroup} from the list of parents.
     * @param parentGroupId id of the SpawningGroup
     * @return whether the parent was removed successfully
     */
    public boolean removeParent(String parentGroupId) {
        return parentSpawningGroups.remove(parentGroupId);
    }

    /**
     * Appends a new vehicle spawn data to the end of the list
     * @param vehicleSpawnData The new vehicle spawn data
     * @return whether it was added successfully
     */
    public boolean addVehicleSpawnData(VehicleSpawnData vehicleSpawnData) {
        this.vehicleSpawnData.add(vehicleSpawnData);
        return true;
    }

    /**
     * Removes an existing {@link VehicleSpawnData} from the list
     * @param index index of the vehicle spawn data to remove
     */
    public void removeVehicleSpawnData(int index) {
        // Index-based; an index outside the list throws.
        this.vehicleSpawnData.remove(index);
    }

    /**
     * <p>Determines if this spawning group has the given vehicle type in its vehicle spawn data.
     * Empty vehicle spawn data is ignored.</p>
     * <p>Note: this method only checks the groups local vehicle spawn data and not from any inherited groups.</p>
     *
     * @param type The vehicle type to query for
     *
     * @return Whether it exists
     */
    public boolean containsVehicleType(VehicleType type){
        for (VehicleSpawnData spawnData : vehicleSpawnData) {
            VehicleType vt = spawnData.getVehicleType();
            // Skip empty spawn data
            if (vt == null) continue;
            if (vt.equals(type)) return true;
        }
        return false;
    }

    /**
     * <p>Counts the number of instances of a vehicle type in the group's vehicle spawn data.
     * Empty vehicle spawn data is ignored</p>
     * <p>Note: this method only checks the groups local vehicle spawn data and not from any inherited groups.</p>
     * @param type The vehicle type to query for
     * @return number of instances of a vehicle type
     */
    public int countVehiclesOfType(VehicleType type) {
        int count = 0;
        for (VehicleSpawnData spawnData : vehicleSpawnData) {
            VehicleType vt = spawnData.getVehicleType();
            // Skip empty spawn data
            if (vt == null) continue;
            if (vt.equals(type)) count++;
        }
        return count;
    }

    /* ------------------------------ GETTERS & SETTERS ------------------------------ */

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

    public Set<String> getParentSpawningGroups() {
        // Returns a copy, so edits to the result do not reach this group.
        return new HashSet<>(parentSpawningGroups);
    }

    public void setParentSpawningGroups(Set<String> parentSpawningGroups) {
        // Keeps the caller's set itself, so later changes to it change this group's parents.
        this.parentSpawningGroups = parentSpawningGroups;
    }

    public List<VehicleSpawnData> getVehicleSpawnData() {
        // Returns a copy, so edits to the result do not reach this group.
        return new ArrayList<>(vehicleSpawnData);
    }

    public void setVehicleSpawnData(List<VehicleSpawnData> vehicleSpawnData) {
        // Keeps the caller's list itself, so later changes to it change this group's spawn data.
        this.vehicleSpawnData = vehicleSpawnData;
    }

    public int getSize() {
        return vehicleSpawnData.size();
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    @Override
    public String getEntirePath() {
        // Plain concatenation; no separator is inserted between folder and title.
        return this.folder + this.title;
    }

    @Override
    public void setEntirePath(String entireString) {
        this.folder = SimpleFolderItem.foldersFromEntirePath(entireString);
        this.title = SimpleFolderItem.itemNameFromEntirePath(entireString);
    }

    @Override
    public GlobalDataType getGlobalDataType() {
        return GlobalDataType.SPAWN_GROUP;
    }

}
