/*
 * Builds a table of help documentation for the program block types, keyed by ProgramExeType, and
 * hands it out through get() and getExecutableDocumentation. Each create...Documentation method
 * starts a Documentation titled with its type's getTitle() and fills it through addDescription,
 * addArg, addFail and addReturn. All four funnel into addEntry and differ only in the
 * DocumentationCategoryType they pass. A shared "Getter" Documentation is built first and stored
 * in getterDocumentation, then passed to linkDocumentation by eleven of the entries. Small helpers
 * hold argument groups that several block types reuse, so editing one helper changes every entry
 * that calls it.
 */
package com.synotor.trafficsim.simulation.documentation;

import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.TextEquality;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared final, so the set of documented blocks cannot be extended by subclassing. A new block
 * type needs its own create method and a put in init.
 */
public final class ExecutableDocumentations {

    /**
     * Eager singleton, created during class initialization. Its constructor runs init, so all map
     * entries and the getter documentation exist before get() first returns it.
     */
    private static final ExecutableDocumentations docs = new ExecutableDocumentations();

    /**
     * Java runs this field initializer before the constructor body, so the map already exists when
     * init() puts into it. Each ProgramExeType is put once. HashMap.put would silently replace an
     * earlier entry if a type were ever listed twice.
     */
    private Map<ProgramExeType, Documentation> executableDocumentations = new HashMap<>();

    /**
     * Not final and not stored in the map. It is assigned once at the top of init and afterwards
     * only read, as the argument to linkDocumentation.
     */
    private Documentation getterDocumentation;

    /**
     * Public, so callers can build further instances. Each call creates its own map and its own
     * getter documentation, separate from the instance returned by get().
     */
    public ExecutableDocumentations() {
        init();
    }

    /**
     * Fills the map with 37 entries, one per listed ProgramExeType. The getter documentation is
     * built here but never put into the map, so getExecutableDocumentation can never return it.
     */
    private void init() {
        // The shared "Getter" documentation must be built before any create...Documentation call below.
        // Several of them, and addVehicleGetterDocumentation, pass getterDocumentation to
        // linkDocumentation. If this line moved after the puts, they would receive the field's
        // default value, null.
        this.getterDocumentation = createGetterDocumentation();
        // Put order has no effect on lookups, because HashMap retrieval goes by key only. The
        // order matters only in that every put must come after getterDocumentation is assigned.
        this.executableDocumentations.put(ProgramExeType.CONDITION_WEATHER, createConditionWeatherDocumentation());
        this.executableDocumentations.put(ProgramExeType.SEND_GLOBAL_MESSAGE, createSendGlobalMessageDocumentation());
        this.executableDocumentations.put(ProgramExeType.GET_MINECRAFT_TIME_SPECIFIC, createGetMinecraftTimeSpecificDocumentation());
        this.executableDocumentations.put(ProgramExeType.WAIT, createWaitDocumentation());
        this.executableDocumentations.put(ProgramExeType.SPAWN_VEHICLE, createSpawnVehicleDocumentation());
        this.executableDocumentations.put(ProgramExeType.RANDOM_PERCENTAGE_CHANCE, createRandomPercentageChanceDocumentation());
        this.executableDocumentations.put(ProgramExeType.VEHICLE_DRIVE_TO, createVehicleDriveToDocumentation());
        this.executableDocumentations.put(ProgramExeType.NUMBER_COMPARATOR, createNumberComparatorDocumentation());
        this.executableDocumentations.put(ProgramExeType.ANIMATE_DISPLAY_POSITIONS, createAnimateDisplayPositionsDocumentation());
        this.executableDocumentations.put(ProgramExeType.GET_ADJACENT_REDSTONE_POWER, createGetAdjacentRedstonePowerDocumentation());
        this.executableDocumentations.put(ProgramExeType.TERMINATE_PROGRAM, createTerminateProgramDocumentation());
        this.executableDocumentations.put(ProgramExeType.RUN_PROGRAM, createRunProgramDocumentation());
        this.executableDocumentations.put(ProgramExeType.CACHE, createCacheDocumentation());
        this.executableDocumentations.put(ProgramExeType.GET_VEHICLES, createGetVehiclesDocumentation());
        this.executableDocumentations.put(ProgramExeType.GET_VEHICLE_TRAVEL_TIME_TICKS, createGetVehicleTravelTimeTicksDocumentation());
        this.executableDocumentations.put(ProgramExeType.SET_DISPLAY_TEXT, createSetDisplayTextDocumentation());
        this.executableDocumentations.put(ProgramExeType.EVALUATE_MATH_EXPRESSION, createEvaluateMathExpressionDocumentation());
        this.executableDocumentations.put(ProgramExeType.ROUND_NUMBER, createRoundNumberDocumentation());
        this.executableDocumentations.put(ProgramExeType.SET_NODE_SPEED_LIMIT, createSetNodeSpeedLimitDocumentation());
        this.executableDocumentations.put(ProgramExeType.GET_VEHICLE_STOPS, createGetVehicleStopsDocumentation());
        this.executableDocumentations.put(ProgramExeType.COUNT_DATA, createCountDataDocumentation());
        this.executableDocumentations.put(ProgramExeType.REMOVE_VEHICLES, createRemoveVehiclesDocumentation());
        this.executableDocumentations.put(ProgramExeType.ANIMATE_VEHICLE_POSITIONS, createAnimateVehiclePositionsDocumentation());
        this.executableDocumentations.put(ProgramExeType.PLAY_DISPLAY_ANIMATION, createPlayDisplayAnimationDocumentation());
        this.executableDocumentations.put(ProgramExeType.PLAY_VEHICLE_ANIMATION, createPlayVehicleAnimationDocumentation());
        this.executableDocumentations.put(ProgramExeType.SPAWN_GROUP_CONTAINS, createSpawnGroupContainsDocumentation());
        this.executableDocumentations.put(ProgramExeType.SET_TRAFFIC_LIGHT_CONTROLLER_PHASE, createSetTrafficLightControllerPhaseDocumentation());
        this.executableDocumentations.put(ProgramExeType.SET_TRAFFIC_LIGHT_BULB_STATE, createSetTrafficLightBulbStateDocumentation());
        this.executableDocumentations.put(ProgramExeType.GET_CONTROLLER_SWITCH_STATE, createGetControllerSwitchStateDocumentation());
        this.executableDocumentations.put(ProgramExeType.STRING_COMPARATOR, createStringComparatorDocumentation());
        this.executableDocumentations.put(ProgramExeType.EXECUTE_COMMAND, createExecuteCommandDocumentation());
        this.executableDocumentations.put(ProgramExeType.CLEAR_DATA_STACK, createClearDataStackDocumentation());
        this.executableDocumentations.put(ProgramExeType.GET_TRAFFIC_LIGHT_CONTROLLER_POWER, createGetTrafficLightControllerPowerDocumentation());
        this.executableDocumentations.put(ProgramExeType.GET_DETECTOR_POWER, createGetDetectorPowerDocumentation());
        this.executableDocumentations.put(ProgramExeType.DETECTOR_FIND_MATCHING_VEHICLE, createDetectorFindMatchingVehicleDocumentation());
        this.executableDocumentations.put(ProgramExeType.DETECTOR_FIND_MATCHING_ENTITY, createDetectorFindMatchingEntityDocumentation());
        // Last put. A ProgramExeType that has no put in this method gets null from
        // getExecutableDocumentation.
        this.executableDocumentations.put(ProgramExeType.JUNCTION, createJunctionDocumentation());
    }

    /**
     * Plain map lookup. It returns null for any type without a put in init, and for a null
     * argument, since no null key is ever stored. Callers must therefore handle a null result.
     */
    public Documentation getExecutableDocumentation(ProgramExeType type) {
        return this.executableDocumentations.get(type);
    }

    //-----------------------------------------------------------
    //-------------------- Documentations -----------------------
    //-----------------------------------------------------------

    private Documentation createGetterDocumentation() {
        // Uses a fixed literal title instead of a ProgramExeType title, because it describes an
        // argument shared by many blocks rather than one block. It holds no description, fail
        // reasons or return values, only the single argument entry.
        Documentation doc = new Documentation("Getter");
        addArg(doc, "Keep data button", "If true, all data on the data stack will be removed before adding the new data.");
        return doc;
    }

    private Documentation createConditionWeatherDocumentation() {
        // The heading comes from the enum's getTitle(), so renaming a block's title in
        // ProgramExeType also changes its documentation heading without any edit here.
        Documentation doc = new Documentation(ProgramExeType.CONDITION_WEATHER.getTitle());
        addDescription(doc, "Checks if the current weather in the world matches the given weather.");
        addArg(doc, "Negation", "If negated, we check if the given weather does not match the current weather.");
        addArg(doc, "Weather type", "The weather type.");
        // Condition blocks document their two outcomes as return entries titled "True" and
        // "False". The same pattern repeats in the other condition-style blocks below.
        addReturn(doc, "True", "If the condition is met.");
        addReturn(doc, "False", "If the condition is not met.");
        return doc;
    }

    private Documentation createSendGlobalMessageDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.SEND_GLOBAL_MESSAGE.getTitle());
        addDescription(doc, "Sends a message, either to all players on the server or to all players in the world where the program is executed.");
        addArg(doc, "Scope button", "Toggle between server and world.");
        addArg(doc, "Message", "The message to be sent.");
        return doc;
    }

    private Documentation createGetMinecraftTimeSpecificDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.GET_MINECRAFT_TIME_SPECIFIC.getTitle());
        addDescription(doc, "Returns the current time in ticks (0 - 24000) of the world the program is executed in. The result is added to the end of the data stack.");
        addReturn(doc, "Result", "The current world time in ticks.");
        // This block has no addArg call of its own. The keep-data argument it shares with the
        // other getters lives only in the linked getterDocumentation.
        doc.linkDocumentation(getterDocumentation);
        return doc;
    }

    private Documentation createWaitDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.WAIT.getTitle());
        // Only a description and one argument; this entry has no fail reasons and no return
        // values.
        addDescription(doc, "Holds the current program branch for the given amount of ticks. Only when the ticks have elapsed will a signal be sent.");
        addArg(doc, "Wait time", "The time to wait in ticks.");
        return doc;
    }

    private Documentation createSpawnVehicleDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.SPAWN_VEHICLE.getTitle());
        addDescription(doc, "Spawns a random vehicle at a given location from a given Spawn Group with given program and given tag.");
        addArg(doc, "Position", "The spawn location of the vehicle.");
        addArg(doc, "Spawn Group", "The spawn group from which to pick the vehicle.");
        addArg(doc, "Program(optional)", "The program that is run on the vehicle.");
        addArg(doc, "Tag(optional)", "The tag of the vehicle.");
        // Fail titles are literal strings, numbered by hand and restarting at "1." in each create
        // method. Inserting a new reason in the middle means renumbering every later one manually.
        addFail(doc, "1.", "The maximum amount of vehicles has been reached.");
        addFail(doc, "2.", "The coordinates don't exist or there is no road at the given coordinates.");
        addFail(doc, "3.", "The spawn group doesn't exist or is empty.");
        addFail(doc, "4.", "A program is provided, but does not exist.");
        return doc;
    }

    private Documentation createRandomPercentageChanceDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.RANDOM_PERCENTAGE_CHANCE.getTitle());
        addDescription(doc, "Executes a random chance between 0% and 100%.");
        addArg(doc, "Chance", "The likelihood of the chance occurring.");
        // The 0 to 100 range appears only in this text; nothing in this class checks it.
        addFail(doc, "1.", "The given likelihood is not a valid number between 0 and 100.");
        addReturn(doc, "True", "If the chance occurred.");
        addReturn(doc, "False", "If the chance did not occur.");
        return doc;
    }

    private Documentation createVehicleDriveToDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.VEHICLE_DRIVE_TO.getTitle());
        // The "\n" puts a line break into the stored description text. Ports are named in quotes
        // here rather than listed as entries, because no category type for ports is used in this
        // class.
        addDescription(doc, "Adds a given location to the given vehicles journey ONLY if the location is not yet part of the journey. If set to 'Immediately', all previous targets will be discarded.\nThe block sends a signal from the 'Ran' port if the vehicle has not yet reached the target location. Otherwise, should the target location been reached, a signal is sent from the 'Done' port.");
        // The vehicle instance argument is listed before Position here, but after Position in
        // createGetVehicleTravelTimeTicksDocumentation. Argument order is set by call order in each method.
        addArgVehicleInstance(doc);
        addArg(doc, "Position", "The target location.");
        addArg(doc, "Immediately", "Whether to drive to the target location immediately.");
        addArg(doc, "Via", "A list of coordinates the vehicle will forcibly drive via to reach the target location.");
        addFail(doc, "1.", "No vehicle instance could be found.");
        addFail(doc, "2.", "There exists no road at the given target location.");
        addFail(doc, "3.", "There exists no road at the start location.");
        addFail(doc, "4.", "No route could be found between the start and target location.");
        return doc;
    }

    private Documentation createNumberComparatorDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.NUMBER_COMPARATOR.getTitle());
        // The compared value comes from the data stack, not from an argument. That is why fail
        // reason 2 covers an empty stack, unlike the string comparator, which reports that case as
        // a False return.
        addDescription(doc, "Takes the last element from the data stack and compares it numerically with the given number.");
        addArg(doc, "Comparison mode", "Press to change the type of comparison (=,<,>,...).");
        addArg(doc, "Number", "The number to compare with.");
        addFail(doc, "1.", "The comparand is not a valid number.");
        addFail(doc, "2.", "The data stack is empty or the last element is not a valid number.");
        addReturn(doc, "True", "If the number comparison evaluates to true.");
        addReturn(doc, "False", "If the number comparison evaluates to false.");
        return doc;
    }

    private Documentation createAnimateDisplayPositionsDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.ANIMATE_DISPLAY_POSITIONS.getTitle());
        addDescription(doc, "Animates the position of all display components, matching the given tag, by using direct values.");
        addArg(doc, "Display ID", "The id of the display to animate.");
        // Passing true makes the helper append the "(z coordinate can be ignored)" and "(x,y
        // coordinates can be ignored)" notes. The "Display ID" argument added just before stays
        // ahead of the helper's eleven arguments.
        addAnimatePositionsDocumentation(doc, true);
        return doc;
    }

    private Documentation createGetAdjacentRedstonePowerDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.GET_ADJACENT_REDSTONE_POWER.getTitle());
        // One description string holds a warning paragraph and the actual explanation, separated
        // by "\n\n", so both appear under the single description entry.
        addDescription(doc, "Executing this block will cause unloaded chunks to be loaded! Avoid using this block for programs meant to run in unloaded chunks.\n\nReturns the highest neighboring block redstone signal at a given location. This block does NOT return the redstone signal at the given location.\nThe result is added to the end of the data stack.");
        addArg(doc, "Position", "The position.");
        // The only return entry in this class with an empty title; all other returns are titled
        // "True", "False" or "Result".
        addReturn(doc, "", "The highest neighboring signal or 0 if the block was not found or the location is invalid.");
        doc.linkDocumentation(getterDocumentation);
        return doc;
    }

    private Documentation createTerminateProgramDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.TERMINATE_PROGRAM.getTitle());
        addDescription(doc, "Terminates the current program immediately.");
        addArg(doc, "Exit code", "The termination reason.");
        // Two arguments and no fail or return entries, since this block only ends the program.
        addArg(doc, "Carry data", "Whether to clear or forward the data that's currently on the data stack.");
        return doc;
    }

    private Documentation createRunProgramDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.RUN_PROGRAM.getTitle());
        addDescription(doc, "Runs a given program for one tick.\nIn order to keep running a program until it's over, the 'Ran' port needs to be connected to the 'Input' port. In that case, the program should not be restarted upon re-executing this block, so 'Always restart program' should be set to 'false'.");
        addArg(doc, "Program", "The program to be run");
        // The caching behaviour of "Always restart" is stated only in this text, and the
        // description above relies on it for the loop setup it explains.
        addArg(doc, "Always restart", "Whether the program should be run from the start when executing this block. If set to 'false', the program to run is cached and used until it is terminated.");
        addArg(doc, "Arguments", "The program arguments for the given program. Arguments depend on the given program and may be empty. Arguments are separated by a comma.");
        addFail(doc, "1.", "The given program was not found.");
        addFail(doc, "2.", "The given program cannot be run in the current context.");
        return doc;
    }

    private Documentation createCacheDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.CACHE.getTitle());
        // No fail or return entries. The Store/Load ports and their outputs are explained only
        // inside the description text.
        addDescription(doc, "When executed from the 'Store' port, all data on the data stack is saved within the block. In this case, an output is sent from the 'Ran' port.\nWhen executed from the 'Load' port, all data that's saved within this block is outputted from the 'Result' port.");
        addArg(doc, "Clear on load", "Whether to clear the stored data when loading it.");
        return doc;
    }

    private Documentation createGetVehiclesDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.GET_VEHICLES.getTitle());
        addDescription(doc, "Returns a list of all vehicles that are within given radius of the given position.");
        // Shares Position, Radius, Tag, the position fail reason and the getter link with
        // createRemoveVehiclesDocumentation.
        addVehicleGetterDocumentation(doc);
        // Apart from the description, this return entry is the only difference from the
        // remove-vehicles entry, which uses the same helper.
        addReturn(doc, "Result", "The list of vehicles.");
        return doc;
    }

    private Documentation createGetVehicleTravelTimeTicksDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.GET_VEHICLE_TRAVEL_TIME_TICKS.getTitle());
        addDescription(doc, "Roughly estimates the time in ticks, it will take the given vehicle to travel to the node at the given position.");
        // Position is added before the vehicle instance, the reverse of createVehicleDriveToDocumentation.
        addArg(doc, "Position", "The target node position.");
        // Adds the shared vehicle-instance text, which says an empty value falls back to the
        // vehicle running the program. Fail reason 1 covers the case where no vehicle is found at
        // all.
        addArgVehicleInstance(doc);
        addFail(doc, "1.", "The given vehicle was not found.");
        addFail(doc, "2.", "The position is invalid.");
        addFail(doc, "3.", "There exists no node at the given position.");
        addReturn(doc, "Result", "The travel time in ticks.");
        // Linked after the fail and return entries. Linking is independent of entry order, since
        // it is a separate call on the Documentation rather than an addEntry.
        doc.linkDocumentation(getterDocumentation);
        return doc;
    }

    private Documentation createSetDisplayTextDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.SET_DISPLAY_TEXT.getTitle());
        addDescription(doc, "Sets the text of all elements with given tag.");
        // The tag here selects display elements. Its text is a separate literal, not shared with
        // the tag arguments in the vehicle or animation helpers.
        addArg(doc, "Tag", "The tag, the elements must match.");
        addArg(doc, "Text", "The text to be set.");
        return doc;
    }

    private Documentation createEvaluateMathExpressionDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.EVALUATE_MATH_EXPRESSION.getTitle());
        addDescription(doc, "Calculates the result of a given math expression.");
        addArg(doc, "Expression", "The math expression to be evaluated.");
        addFail(doc, "1.", "The expression is invalid.");
        addReturn(doc, "Result", "The evaluated expression.");
        // Expression results go to the data stack, so this entry links the getter documentation
        // like the other data-producing blocks.
        doc.linkDocumentation(getterDocumentation);
        return doc;
    }

    private Documentation createRoundNumberDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.ROUND_NUMBER.getTitle());
        addDescription(doc, "Takes the last element from the data stack and rounds it to the given decimal places.");
        addArg(doc, "Rounding mode", "The method to use for rounding.");
        addArg(doc, "Decimal places", "The number of decimal places to round to.");
        // Two independent fail cases, numbered from "1." again as in every other method.
        addFail(doc, "1.", "The number of decimal places are invalid.");
        addFail(doc, "2.", "The input was not a number.");
        addReturn(doc, "Result", "The rounded number.");
        doc.linkDocumentation(getterDocumentation);
        return doc;
    }

    private Documentation createSetNodeSpeedLimitDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.SET_NODE_SPEED_LIMIT.getTitle());
        // The persistence warning is part of the description text only; no fail or return entry
        // records it.
        addDescription(doc, "Sets the speed limit of the node at the given position to the given value.\nThe note is not saved to disk after these changes, meaning that the new speed limit might get lost after a server restart!");
        addArg(doc, "Position", "The position of the node.");
        addArg(doc, "Speed limit", "The new speed limit.");
        addFail(doc, "1.", "The position is invalid.");
        addFail(doc, "2.", "There exists no node at the given position.");
        return doc;
    }

    private Documentation createGetVehicleStopsDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.GET_VEHICLE_STOPS.getTitle());
        // The empty-name rule for stops is stated only here. The single fail reason covers a
        // missing vehicle.
        addDescription(doc, "Returns a list of all the names of the target nodes on the given vehicles journey. If a target node does not have a name, it is not included in the list.");
        addArgVehicleInstance(doc);
        addFail(doc, "1.", "The given vehicle was not found.");
        addReturn(doc, "Result", "The list of vehicle stops.");
        doc.linkDocumentation(getterDocumentation);
        return doc;
    }

    private Documentation createCountDataDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.COUNT_DATA.getTitle());
        // No arguments of its own; the linked getter documentation supplies the keep-data
        // argument.
        addDescription(doc, "Returns the number of elements currently on the data stack.");
        addReturn(doc, "Result", "The number of elements on the data stack.");
        doc.linkDocumentation(getterDocumentation);
        return doc;
    }

    private Documentation createRemoveVehiclesDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.REMOVE_VEHICLES.getTitle());
        addDescription(doc, "Removes all vehicles that are within given radius of the given position.");
        // Uses the same argument set as createGetVehiclesDocumentation, so changes to that helper affect both
        // blocks.
        addVehicleGetterDocumentation(doc);
        // No addReturn call, so this entry ends up with the helper's three arguments, one fail
        // reason and the getter link, but no return values.
        return doc;
    }

    private Documentation createAnimateVehiclePositionsDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.ANIMATE_VEHICLE_POSITIONS.getTitle());
        addDescription(doc, "Animates the position of all vehicle components, matching the given tag, by using direct values.");
        addArgVehicleInstance(doc);
        // Passing false makes both suffix strings empty. For example, "Start x,y,z" then reads
        // "The initial position of the component." The vehicle-instance argument added above stays
        // ahead of the helper's "Tag" argument.
        addAnimatePositionsDocumentation(doc, false);
        return doc;
    }

    private Documentation createPlayDisplayAnimationDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.PLAY_DISPLAY_ANIMATION.getTitle());
        addDescription(doc, "Plays a given animation on the display with given id.");
        // The display id argument is added before the helper's two shared animation arguments, so
        // it is listed first among this entry's arguments.
        addArg(doc, "Display id", "The id of the display.");
        // The Animation and reset arguments are shared with createPlayVehicleAnimationDocumentation through this helper.
        addPlayAnimationDocumentation(doc);
        return doc;
    }

    private Documentation createPlayVehicleAnimationDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.PLAY_VEHICLE_ANIMATION.getTitle());
        addDescription(doc, "Plays a given animation on the given vehicle.");
        addArgVehicleInstance(doc);
        // Combines two helpers: the vehicle-instance argument first, then the shared "Animation"
        // and "Reset prev. animations" arguments.
        addPlayAnimationDocumentation(doc);
        return doc;
    }

    private Documentation createSpawnGroupContainsDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.SPAWN_GROUP_CONTAINS.getTitle());
        addDescription(doc, "Returns whether the given vehicle is part of any of the given spawn groups.");
        // Negation is listed after the vehicle instance. Its text is separate from the weather
        // block's Negation text, so the two must be edited independently.
        addArgVehicleInstance(doc);
        addArg(doc, "Negation", "If negated, we check if the given vehicle is not part of any of the given spawn groups.");
        addArg(doc, "Spawn groups", "The list of spawn groups.");
        addFail(doc, "1.", "The given vehicle was not found.");
        addReturn(doc, "True", "If the condition is met.");
        addReturn(doc, "False", "If the condition is not met.");
        return doc;
    }

    private Documentation createSetTrafficLightControllerPhaseDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.SET_TRAFFIC_LIGHT_CONTROLLER_PHASE.getTitle());
        addDescription(doc, "Sets the phase of the controller at the given position to the phase of given id.");
        // The TLC Position argument is shared with createGetTrafficLightControllerPowerDocumentation. Both fall back to the running
        // controller when the position is invalid.
        addArgTLController(doc);
        // Listed after the shared "TLC Position" argument from addArgTLController.
        addArg(doc, "Phase Id", "The id of the phase.");
        addFail(doc, "1.", "No traffic light controller was found.");
        return doc;
    }

    private Documentation createSetTrafficLightBulbStateDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.SET_TRAFFIC_LIGHT_BULB_STATE.getTitle());
        addDescription(doc, "Sets the on-off sequence of a given bulb for a given traffic light. The traffic light must be connected to a traffic light controller!");
        addArg(doc, "Position", "The positon of the traffic light.");
        // One argument carries two lookup modes, chosen by whether the value is a number. Fail
        // reason 4 covers both modes.
        addArg(doc, "Bulb index / id", "If this value is a number, the bulb on the traffic light at this given index is used.\nOtherwise, we look for a bulb on the traffic light with given id.");
        // The sign convention and comma separation are given only in this text, for example a
        // value such as "20,-20" for on then off ticks.
        addArg(doc, "On-off sequence", "The on off sequence of the bulb. Negative numbers represent off-ticks while positive numbers represent on-ticks. The numbers are separated by a comma.");
        addFail(doc, "1.", "The position is invalid.");
        addFail(doc, "2.", "There exists no traffic light at the given position.");
        addFail(doc, "3.", "There exists no traffic light controller connected to the given traffic light.");
        addFail(doc, "4.", "No bulb was found.");
        return doc;
    }

    private Documentation createGetControllerSwitchStateDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.GET_CONTROLLER_SWITCH_STATE.getTitle());
        addDescription(doc, "Returns the switch state of a given switch for a given controller. The controller must be connected to a traffic light controller!");
        // Position and controllable id are alternatives, chosen by whether the id is empty. Fail
        // reasons 1 and 2 belong to the position path and fail reason 3 to the id path.
        addArg(doc, "Position", "The position of the controller block. This is used if the id is empty.");
        addArg(doc, "Controllable id", "The controllable id of the controller. If this option is used, the block must be run on a traffic light controller. If empty, the position is used.");
        addArg(doc, "Switch id", "The id of the switch on the controller.");
        addFail(doc, "1.", "The position is invalid while the controllable id is empty.");
        addFail(doc, "2.", "The position is valid, but no traffic light controller is connected to it.");
        addFail(doc, "3.", "The controllable id is not empty, but the program is not run on a traffic light controller.");
        addReturn(doc, "Result", "The switch state.");
        doc.linkDocumentation(getterDocumentation);
        return doc;
    }

    private Documentation createStringComparatorDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.STRING_COMPARATOR.getTitle());
        addDescription(doc, "Checks if the last element on the data stack matches the given text input.");
        // The titles concatenate TextEquality.getSymbol() at build time, so they follow whatever
        // symbols the enum returns. The five match modes are documented as separate argument
        // entries rather than as one mode argument.
        addArg(doc, "Contains (Case sensitive) (" + TextEquality.CONTAINS.getSymbol() + ")", "The input must contain the given text (case sensitive).");
        addArg(doc, "Contains (" + TextEquality.CONTAINS_IGNORE_CASE.getSymbol() + ")", "The input must contain the given text.");
        addArg(doc, "Equals (Case sensitive) (" + TextEquality.EQUAL.getSymbol() + ")", "The input must be equal to the given text (case sensitive).");
        addArg(doc, "Equals (" + TextEquality.EQUAL_IGNORE_CASE.getSymbol() + ")", "The input must be equal to the given text.");
        addArg(doc, "Regex (" + TextEquality.REGEX.getSymbol() + ")", "The input must match the given regular expression.");
        addArg(doc, "Text input", "The text input or regular rexpression.");
        addReturn(doc, "True", "If the condition is met.");
        // The empty-stack case is folded into the False return, so this entry has no fail reasons
        // at all.
        addReturn(doc, "False", "If the conditions is not met or the data stack is empty.");
        return doc;
    }

    private Documentation createExecuteCommandDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.EXECUTE_COMMAND.getTitle());
        addDescription(doc, "Executes the given command on the server console.");
        // The leading-slash rule is stated only in this text.
        addArg(doc, "Command", "The command to execute (without a leading '/').");
        return doc;
    }

    private Documentation createClearDataStackDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.CLEAR_DATA_STACK.getTitle());
        // Only a description; there are no arguments, fail reasons or return values.
        addDescription(doc, "Clears all data from the current data stack.");
        return doc;
    }

    private Documentation createGetTrafficLightControllerPowerDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.GET_TRAFFIC_LIGHT_CONTROLLER_POWER.getTitle());
        // Unlike the detector power getter, this entry never calls linkDocumentation, so the
        // keep-data argument is not linked here.
        addDescription(doc, "Returns the redstone power of the controller at the given position. This call is chunk-save, so it doesn't load any chunks.");
        addArgTLController(doc);
        addFail(doc, "1.", "No traffic light controller was found.");
        // Same 0 to 15 range as the detector getter in createGetDetectorPowerDocumentation, but this entry does not
        // link the getter documentation.
        addReturn(doc, "Result", "A redstone signal between 0 and 15.");
        return doc;
    }

    private Documentation createGetDetectorPowerDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.GET_DETECTOR_POWER.getTitle());
        addDescription(doc, "Returns the redstone power of a given detector block.");
        addArg(doc, "Position", "The position of the detector block. This is used if the id is empty.");
        // Same position or id rule as createGetControllerSwitchStateDocumentation. The extra fail reason 4 covers a found
        // controller without the detector.
        addArg(doc, "Controllable id", "The controllable id of the detector. If this option is used, the block must be run on a traffic light controller. If empty, the position is used.");
        addFail(doc, "1.", "The position is invalid while the controllable id is empty.");
        addFail(doc, "2.", "The position is valid, but there exists no detector at that position.");
        addFail(doc, "3.", "The controllable id is not empty, but the program is not run on a traffic light controller.");
        addFail(doc, "4.", "The traffic light controller was found, but no detector with given id is connected to it.");
        // Return range 0 to 15, the same as the controller power getter above.
        addReturn(doc, "Result", "The redstone power between 0 and 15.");
        doc.linkDocumentation(getterDocumentation);
        return doc;
    }

    private Documentation createDetectorFindMatchingVehicleDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.DETECTOR_FIND_MATCHING_VEHICLE.getTitle());
        addDescription(doc, "Checks if a vehicle is inside the detector check zone. An optional program can be provided that validates a given vehicle. If no program is provided, any vehicle inside the zone will result in success.");
        // Optional argument. Fail reason 1 applies only when a program id is given but no program
        // is found; an empty id has no fail case.
        addArg(doc, "Program Id", "Optional program that checks whether a vehicle is valid.");
        addFail(doc, "1.", "A program id was given, but no program could be found.");
        addReturn(doc, "True", "If any valid vehicle was found inside the detector zone.");
        addReturn(doc, "False", "If no valid vehicle was found inside the detector zone.");
        return doc;
    }

    private Documentation createDetectorFindMatchingEntityDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.DETECTOR_FIND_MATCHING_ENTITY.getTitle());
        // The prefix example in the text shows that a partial registry name such as "minecraft:"
        // matches every type starting with it.
        addDescription(doc, "Checks if an entity of given registry name is inside the detector check zone. If the given registry name is empty, any entity will suffice.\nBy only providing 'minecraft:' for example, all entity types that start with 'minecraft:' will match.");
        addArg(doc, "Entity registry type", "Optional registry type that a given entity must match.");
        addReturn(doc, "True", "If any valid entity was found inside the detector zone.");
        addReturn(doc, "False", "If no valid entity was found inside the detector zone.");
        return doc;
    }

    private Documentation createJunctionDocumentation() {
        Documentation doc = new Documentation(ProgramExeType.JUNCTION.getTitle());
        // Only a description, like the clear-data-stack entry.
        addDescription(doc, "Takes multiple inputs and bundles them into one output.");
        return doc;
    }

    //-----------------------------------------------------------
    //--------------------- Common stuff ------------------------
    //-----------------------------------------------------------

    private void addPlayAnimationDocumentation(Documentation doc) {
        // The text ties the two arguments together: an empty animation can still be paired with a
        // reset of true.
        addArg(doc, "Animation", "The animation to be played. If left empty, no animation is applied, but animations can still be cleared if 'Reset prev. animations' is set to 'true'.");
        // Same title and text as the reset argument in addAnimatePositionsDocumentation, but a
        // separate literal, so the two must be kept in step by hand.
        addArg(doc, "Reset prev. animations", "Whether to clear ALL animations that are currently playing.");
    }

    /**
     * Adds eleven arguments in a fixed order. The is2d flag only chooses the suffix text appended
     * to the position, rotation and rotation-point descriptions; it never adds or drops an
     * argument.
     */
    private void addAnimatePositionsDocumentation(Documentation doc, boolean is2d) {
        // Computed once and reused by the three position-style arguments: start position, end
        // position and rotation point.
        String ignoreZString = is2d ? " (z coordinate can be ignored)" : "";
        // Reused by the two rotation arguments. When is2d is false, both this string and the one
        // above are empty, so nothing is appended.
        String ignoreXYString = is2d ? "(x,y coordinates can be ignored)" : "";
        addArg(doc, "Tag", "The tag of the component to animate.");
        addArg(doc, "Repetitions", "How many times the animation should be repeated.");
        addArg(doc, "Reset prev. animations", "Whether to clear ALL animations that are currently playing.");
        addArg(doc, "Animation number", "Press to apply multiple animations after one another.");
        addArg(doc, "Start x,y,z", "The initial position of the component" + ignoreZString + ".");
        addArg(doc, "Start x,y,z rotation", "The initial rotation of the component" + ignoreXYString + ".");
        addArg(doc, "End x,y,z", "The target position of the component" + ignoreZString + ".");
        addArg(doc, "End x,y,z rotation", "The target rotation of the component" + ignoreXYString + ".");
        addArg(doc, "Rotation point", "The point of rotation of this component" + ignoreZString + ".");
        addArg(doc, "Duration (ticks)", "The duration of the animation in ticks.");
        addArg(doc, "Motion", "The type of animation motion.");
    }

    private void addVehicleGetterDocumentation(Documentation documentation) {
        addArg(documentation, "Position", "The center of the check radius.");
        // The radius at or below 0 case matches fail reason 1, which applies only while the radius
        // is greater than 0.
        addArg(documentation, "Radius", "The radius within which to search for vehicles. If set to 0 or lower, the radius and position are ignored.");
        addArg(documentation, "Tag", "If not empty, all vehicles tags must match the given tag.");
        // Fail numbering starts at "1." inside the helper, so a caller adding its own fail reasons
        // afterwards would have to continue at "2.".
        addFail(documentation, "1.", "The position is invalid while the radius is greater than 0.");
        // Every caller of this helper gets the getter link through it, so createGetVehiclesDocumentation and
        // createRemoveVehiclesDocumentation do not link it themselves. createRemoveVehiclesDocumentation therefore also carries the
        // getter link.
        documentation.linkDocumentation(getterDocumentation);
    }

    /**
     * Shared by the controller phase setter and the controller power getter, so both show the same
     * fallback text.
     */
    private void addArgTLController(Documentation documentation) {
        addArg(documentation, "TLC Position", "The position of the traffic light controller. If the position is invalid and the program is run on a traffic light controller, the traffic light controller running the program will be used.");
    }

    /**
     * Used by six create methods, so its empty-means-running-vehicle text appears identically in
     * each of them.
     */
    private void addArgVehicleInstance(Documentation documentation) {
        addArg(documentation, "Vehicle instance", "The vehicle. If left empty and the program is run on a vehicle, the vehicle running the program will be used.");
    }

    /**
     * Passes an empty title, unlike the other three wrappers, which take a title from the caller.
     * Each of the 37 block entries calls this exactly once; the getter documentation never does.
     */
    private void addDescription(Documentation documentation, String description) {
        addEntry(documentation, DocumentationCategoryType.DESCRIPTION, "", description);
    }

    /**
     * Arguments are listed in the order of the calls, because every call appends a new entry to
     * the same category.
     */
    private void addArg(Documentation documentation, String title, String description) {
        addEntry(documentation, DocumentationCategoryType.PROGRAM_ARGUMENTS, title, description);
    }

    /**
     * Used for True/False outcomes and for "Result" values.
     */
    private void addReturn(Documentation documentation, String title, String description) {
        addEntry(documentation, DocumentationCategoryType.PROGRAM_RETURN_VALUES, title, description);
    }

    /**
     * The caller supplies the hand-numbered title, such as "1.", for each fail reason.
     */
    private void addFail(Documentation documentation, String title, String description) {
        addEntry(documentation, DocumentationCategoryType.PROGRAM_FAIL_REASONS, title, description);
    }

    private void addEntry(Documentation documentation, DocumentationCategoryType type, String title, String description) {
        // The category is looked up by the category type's title string and created on first use.
        // The first entry of each kind therefore creates the category, and later entries reuse it.
        // setText returns the entry, which lets it be passed straight into addEntry.
        documentation.getOrCreateCategory(type.getTitle()).addEntry(new DocumentationEntry(title).setText(description));
    }

    /**
     * Returns the same eagerly built instance on every call; no instance is created lazily here.
     */
    public static ExecutableDocumentations get() {
        return docs;
    }
}
