/*
 * Catalogue of the executable block types a program can contain. Each constant fixes a numeric id,
 * a display title, the ProgramScope it runs in, and editor metadata built with PED's chained calls
 * while the constant is created. The getters read these values back. fromId turns a stored id into
 * its constant by comparing the explicit id field, not the ordinal.
 */
package com.synotor.trafficsim.simulation.program.executables;

import com.synotor.trafficsim.simulation.program.ProgramScope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * In the shown list the ids run from 0 to 36 in declaration order, but fromId never uses the
 * ordinal. Ids must stay unique, because a repeated id would make fromId always return the earlier
 * constant.
 */
public enum ProgramExeType {
    /**
     * Keywords go into a HashSet, so their order is not kept and a repeated keyword is stored only
     * once.
     */
    CONDITION_WEATHER(0,"Check Weather", ProgramScope.WORLD, PED.create()
            .addFolders(ExeFolder.WORLD_STATUS)
            .addKeyWords("Rain","Thunder","Sun","Snow")
    ),
    SEND_GLOBAL_MESSAGE(1,"Send Global Message", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.PLAYERS)),
    GET_MINECRAFT_TIME_SPECIFIC(2,"Get Minecraft Specific Time", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.WORLD_STATUS)),
    WAIT(3,"Wait", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL).addKeyWords("Delay")),
    SPAWN_VEHICLE(4,"Spawn Vehicle", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.VEHICLE_GLOBAL)),
    RANDOM_PERCENTAGE_CHANCE(5,"Random Chance", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL).addKeyWords("Probability")),
    VEHICLE_DRIVE_TO(6,"Vehicle drive to", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.VEHICLE_GLOBAL)),
    NUMBER_COMPARATOR(7,"Number comparator", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL)),
    /**
     * DISPLAY scope appears here and on SET_DISPLAY_TEXT and PLAY_DISPLAY_ANIMATION, and DETECTOR
     * scope only on the two detector types; every other constant uses WORLD.
     */
    ANIMATE_DISPLAY_POSITIONS(8,"Animate Display Positions", ProgramScope.DISPLAY, PED.create().addFolders(ExeFolder.ANIMATION)),
    GET_ADJACENT_REDSTONE_POWER(9,"Get Adjacent Redstone Power", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.WORLD_STATUS)),
    TERMINATE_PROGRAM(10,"Terminate Program", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL)),
    RUN_PROGRAM(11,"Run Program", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL)),
    CACHE(12,"Cache Storage", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL)),
    GET_VEHICLES(13,"Get vehicles", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.VEHICLE_GLOBAL)),
    GET_VEHICLE_TRAVEL_TIME_TICKS(14,"Get vehicle travel time", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.VEHICLE_GLOBAL)),
    SET_DISPLAY_TEXT(15,"Display (set text)", ProgramScope.DISPLAY, PED.create().addFolders(ExeFolder.DISPLAY)),
    EVALUATE_MATH_EXPRESSION(16,"Evaluate math expression", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL)),
    ROUND_NUMBER(17,"Round number", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL)),
    SET_NODE_SPEED_LIMIT(18,"Set speed limit (node)", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.SIMULATION)),
    GET_VEHICLE_STOPS(19,"Get vehicle stop names", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.VEHICLE_GLOBAL)),
    COUNT_DATA(20,"Data Counter", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL)),
    REMOVE_VEHICLES(21,"Remove vehicles", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.VEHICLE_GLOBAL)),
    ANIMATE_VEHICLE_POSITIONS(22,"Animate Vehicle Positions", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.ANIMATION)),
    PLAY_DISPLAY_ANIMATION(23,"Play Display Animation", ProgramScope.DISPLAY, PED.create().addFolders(ExeFolder.ANIMATION)),
    PLAY_VEHICLE_ANIMATION(24,"Play Vehicle Animation", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.ANIMATION)),
    SPAWN_GROUP_CONTAINS(25,"Is Vehicle In Spawn Group", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.VEHICLE_GLOBAL)),
    SET_TRAFFIC_LIGHT_CONTROLLER_PHASE(26,"Set TL Controller Phase", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.TRAFFIC_LIGHT_CONTROLLER)),
    SET_TRAFFIC_LIGHT_BULB_STATE(27,"Set TL Bulb State", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.SIMULATION)),
    GET_CONTROLLER_SWITCH_STATE(28,"Get Switch State", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.SIMULATION)),
    STRING_COMPARATOR(29,"Text Comparator", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL)),
    EXECUTE_COMMAND(30,"Execute MC Command", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.WORLD_STATUS)),
    CLEAR_DATA_STACK(31,"Clear Data Stack", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL)),
    GET_TRAFFIC_LIGHT_CONTROLLER_POWER(32,"Get TL Controller Power", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.TRAFFIC_LIGHT_CONTROLLER)),
    GET_DETECTOR_POWER(33,"Get Detector Power", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.SIMULATION)),
    DETECTOR_FIND_MATCHING_VEHICLE(34,"Is vehicle in zone", ProgramScope.DETECTOR, PED.create().addFolders(ExeFolder.DETECTOR)),
    DETECTOR_FIND_MATCHING_ENTITY(35,"Is entity in zone", ProgramScope.DETECTOR, PED.create().addFolders(ExeFolder.DETECTOR)),
    JUNCTION(36,"Junction", ProgramScope.WORLD, PED.create().addFolders(ExeFolder.INTERNAL));

    private final String title;
    private final int id;
    private final ProgramScope scope;
    /**
     * The getters below hand out this PED's sets by reference, so this single instance is the only
     * store of folders, keywords and the minimal-view flag.
     */
    private final PED ped;

    // Editor metadata: folders and search keywords of an executable type
    private static class PED {
        static PED create(){ return new PED();}
        private final Set<ExeFolder> folders = new HashSet<>();
        private final Set<String> keyWords = new HashSet<>();
        /**
         * Whether blocks of this type can be shown in the minimal presentation. No type has one
         * unless its constant calls minimalView().
         */
        private boolean minimalView = false;

        /**
         * Each call adds to what earlier calls added and returns the same instance, which lets a
         * constant chain addFolders and addKeyWords in any order.
         */
        PED addFolders(ExeFolder... folders){
            this.folders.addAll(Arrays.asList(folders));
            return this;
        }
        PED addKeyWords(String... keyWords){
            this.keyWords.addAll(Arrays.asList(keyWords));
            return this;
        }
        PED minimalView(){
            this.minimalView = true;
            return this;
        }
    }

    /**
     * The PED passed here is the result of the constant's chained calls and is kept as it is.
     */
    ProgramExeType(int id, String title, ProgramScope scope, PED ped){
        this.title = title;
        this.id = id;
        this.scope = scope;
        this.ped = ped;
    }

    public int getId(){ return id; }
    public String getTitle(){ return title; }
    public ProgramScope getScope(){ return scope; }
    /**
     * Returns the live set held in the constant's PED, not a copy. Each constant exists only once,
     * so a caller that adds or removes entries changes them for every later reader.
     */
    public Set<ExeFolder> getFolders() { return ped.folders; }
    public Set<String> getKeyWords(){ return ped.keyWords; }
    public boolean hasMinimalView(){ return ped.minimalView; }

    /**
     * Scans values() in declaration order and returns the first constant whose id matches; for
     * example, 12 gives CACHE. An id with no constant, such as 37 or -1, gives null, so callers
     * must check the result.
     */
    public static ProgramExeType fromId(int id){
        for(ProgramExeType type : values()){
            if(type.getId() == id) return type;
        }
        return null;
    }
}
