/*
 * Defines the base for program executables: the `fromType` factory builds the concrete subclass
 * for a `ProgramExeType` and passes an instance id through it. Each subclass supplies its ports,
 * its `execute` step, and `readData`/`writeData`, which store its settings as strings in a `Map`.
 * Protected helpers turn vectors and lists into those strings and back, using comma and
 * `LIST_ELEMENT_SEPARATOR` joins. The `setup…UI` methods each replace the shared `ui` field with
 * an anonymous `ExeUIProvider`, which lays out messages, buttons, list buttons and text fields and
 * refreshes their text through the caller's suppliers; `getUIProvider` exposes it.
 */
package com.synotor.trafficsim.simulation.program.executables;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.animation.PEAnimateDisplayPositions;
import com.synotor.trafficsim.simulation.program.executables.animation.PEAnimateVehiclePositions;
import com.synotor.trafficsim.simulation.program.executables.animation.PEPlayDisplayAnimation;
import com.synotor.trafficsim.simulation.program.executables.animation.PEPlayVehicleAnimation;
import com.synotor.trafficsim.simulation.program.executables.internal.PECache;
import com.synotor.trafficsim.simulation.program.executables.internal.PEClearDataStack;
import com.synotor.trafficsim.simulation.program.executables.internal.PECountData;
import com.synotor.trafficsim.simulation.program.executables.internal.PEEvaluateMathExpression;
import com.synotor.trafficsim.simulation.program.executables.internal.PEJunction;
import com.synotor.trafficsim.simulation.program.executables.internal.PENumberComparator;
import com.synotor.trafficsim.simulation.program.executables.internal.PERandomPercentageChance;
import com.synotor.trafficsim.simulation.program.executables.internal.PERoundNumber;
import com.synotor.trafficsim.simulation.program.executables.internal.PERunProgram;
import com.synotor.trafficsim.simulation.program.executables.internal.PEStringComparator;
import com.synotor.trafficsim.simulation.program.executables.internal.PETerminateProgram;
import com.synotor.trafficsim.simulation.program.executables.internal.PEWait;
import com.synotor.trafficsim.simulation.program.executables.simulation.PEGetControllerSwitchState;
import com.synotor.trafficsim.simulation.program.executables.simulation.PEGetDetectorPower;
import com.synotor.trafficsim.simulation.program.executables.simulation.PESetNodeSpeedLimit;
import com.synotor.trafficsim.simulation.program.executables.simulation.PESetTrafficLightBulbState;
import com.synotor.trafficsim.simulation.program.executables.simulation.detector.PEFindMatchingEntity;
import com.synotor.trafficsim.simulation.program.executables.simulation.detector.PEFindMatchingVehicle;
import com.synotor.trafficsim.simulation.program.executables.simulation.display.PESetDisplayText;
import com.synotor.trafficsim.simulation.program.executables.simulation.tlcontroller.PEGetTrafficLightControllerPower;
import com.synotor.trafficsim.simulation.program.executables.simulation.tlcontroller.PESetTrafficLightControllerPhase;
import com.synotor.trafficsim.simulation.program.executables.simulation.vehicle.PEGetVehicleStops;
import com.synotor.trafficsim.simulation.program.executables.simulation.vehicle.PEGetVehicleTravelTime;
import com.synotor.trafficsim.simulation.program.executables.simulation.vehicle.PEGetVehicles;
import com.synotor.trafficsim.simulation.program.executables.simulation.vehicle.PERemoveVehicles;
import com.synotor.trafficsim.simulation.program.executables.simulation.vehicle.PESpawnGroupContains;
import com.synotor.trafficsim.simulation.program.executables.simulation.vehicle.PESpawnVehicle;
import com.synotor.trafficsim.simulation.program.executables.simulation.vehicle.PEVehicleDriveTo;
import com.synotor.trafficsim.simulation.program.executables.world.PECWeather;
import com.synotor.trafficsim.simulation.program.executables.world.PEExecuteCommand;
import com.synotor.trafficsim.simulation.program.executables.world.PEGetAdjacentRedstonePower;
import com.synotor.trafficsim.simulation.program.executables.world.PEGetMinecraftTimeSpecific;
import com.synotor.trafficsim.simulation.program.executables.world.player.PESendGlobalMessage;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.Vector3s;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class ProgramExe {
    /**
     * `writeList` puts this between encoded elements and `readList` splits on it, so an encoder
     * must never produce this sequence inside one element, or that element reads back as several.
     */
    public static final String LIST_ELEMENT_SEPARATOR = ";/";
    public static final String ELEMENT_SEPARATOR = ";~";
    /**
     * Given by the factory or subclass constructor; it is the middle part of every id made by
     * `createPortId`.
     */
    protected final int id;
    /**
     * Stays null until a subclass calls one of the `setup…UI` methods; each call replaces the
     * previous provider.
     */
    protected ExeUIProvider ui;

    /**
     * A null type yields null rather than an exception, and each listed type gets a fresh instance
     * carrying the same id. A `ProgramExeType` constant without a case here reaches the default
     * branch and throws, so new types need a line in this switch.
     */
    public static ProgramExe fromType(ProgramExeType type, int id) {
        if (type == null) {
            return null;
        }
        return switch (type) {
            case CONDITION_WEATHER -> new PECWeather(id);
            case SEND_GLOBAL_MESSAGE -> new PESendGlobalMessage(id);
            case GET_MINECRAFT_TIME_SPECIFIC -> new PEGetMinecraftTimeSpecific(id);
            case WAIT -> new PEWait(id);
            case SPAWN_VEHICLE -> new PESpawnVehicle(id);
            case RANDOM_PERCENTAGE_CHANCE -> new PERandomPercentageChance(id);
            case VEHICLE_DRIVE_TO -> new PEVehicleDriveTo(id);
            case NUMBER_COMPARATOR -> new PENumberComparator(id);
            case ANIMATE_DISPLAY_POSITIONS -> new PEAnimateDisplayPositions(id);
            case GET_ADJACENT_REDSTONE_POWER -> new PEGetAdjacentRedstonePower(id);
            case TERMINATE_PROGRAM -> new PETerminateProgram(id);
            case RUN_PROGRAM -> new PERunProgram(id);
            case CACHE -> new PECache(id);
            case GET_VEHICLES -> new PEGetVehicles(id);
            case GET_VEHICLE_TRAVEL_TIME_TICKS -> new PEGetVehicleTravelTime(id);
            case SET_DISPLAY_TEXT -> new PESetDisplayText(id);
            case EVALUATE_MATH_EXPRESSION -> new PEEvaluateMathExpression(id);
            case ROUND_NUMBER -> new PERoundNumber(id);
            case SET_NODE_SPEED_LIMIT -> new PESetNodeSpeedLimit(id);
            case GET_VEHICLE_STOPS -> new PEGetVehicleStops(id);
            case COUNT_DATA -> new PECountData(id);
            case REMOVE_VEHICLES -> new PERemoveVehicles(id);
            case ANIMATE_VEHICLE_POSITIONS -> new PEAnimateVehiclePositions(id);
            case PLAY_DISPLAY_ANIMATION -> new PEPlayDisplayAnimation(id);
            case PLAY_VEHICLE_ANIMATION -> new PEPlayVehicleAnimation(id);
            case SPAWN_GROUP_CONTAINS -> new PESpawnGroupContains(id);
            case SET_TRAFFIC_LIGHT_CONTROLLER_PHASE -> new PESetTrafficLightControllerPhase(id);
            case SET_TRAFFIC_LIGHT_BULB_STATE -> new PESetTrafficLightBulbState(id);
            case GET_CONTROLLER_SWITCH_STATE -> new PEGetControllerSwitchState(id);
            case STRING_COMPARATOR -> new PEStringComparator(id);
            case EXECUTE_COMMAND -> new PEExecuteCommand(id);
            case CLEAR_DATA_STACK -> new PEClearDataStack(id);
            case GET_TRAFFIC_LIGHT_CONTROLLER_POWER -> new PEGetTrafficLightControllerPower(id);
            case GET_DETECTOR_POWER -> new PEGetDetectorPower(id);
            case DETECTOR_FIND_MATCHING_VEHICLE -> new PEFindMatchingVehicle(id);
            case DETECTOR_FIND_MATCHING_ENTITY -> new PEFindMatchingEntity(id);
            case JUNCTION -> new PEJunction(id);
            default ->
                    throw new RuntimeException("Couldn't create program executable instance from type: " + type);
        };
    }

    protected ProgramExe(int id) {
        this.id = id;
    }

    /**
     * Scans the flattened port list rebuilt from `getPorts` on every call, and returns the first
     * port whose id equals `portId`, or null if none does.
     */
    public Port getPortById(String portId) {
        for (Port port : getAllPorts()) {
            if (port.getId().equals(portId)) {
                return port;
            }
        }
        return null;
    }

    /**
     * Same scan as `getPortById` but on titles; if two ports share a title, the one met first in
     * `getPorts`' map and list order wins.
     */
    public Port getPortByTitle(String title) {
        for (Port port : getAllPorts()) {
            if (port.getTitle().equals(title)) {
                return port;
            }
        }
        return null;
    }

    public final ExeUIProvider getUIProvider() {
        return ui;
    }

    public abstract ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter);

    /**
     * Counterpart of `writeData`; it may throw, for example when a stored vector string fails to
     * parse in `vector3dFromString`.
     */
    public abstract void readData(Map<String, String> nbtMap) throws Exception;

    public abstract void writeData(Map<String, String> nbtMap);

    public abstract Map<Port.PortLocation, List<Port>> getPorts();

    /**
     * Builds a new list on each call, concatenating the port lists in the order the map returns
     * its values.
     */
    public List<Port> getAllPorts() {
        List<Port> ports = new ArrayList<>();
        for (List<Port> l : getPorts().values()) {
            ports.addAll(l);
        }
        return ports;
    }

    /**
     * Joins the type id, this instance's id and the channel with underscores. For example, type id
     * "abc", id 7 and channel 2 give "abc_7_2", so ids stay distinct across instances as long as
     * instance ids do.
     */
    protected final String createPortId(int channel) {
        return getType().getId() + "_" + id + "_" + channel;
    }

    /**
     * Wraps the text in `ExeUIProvider.VALUE_COLOR` and returns the builder's formatted string
     * form.
     */
    public static String applyValueColor(String text) {
        return TextBuilder.of(ExeUIProvider.VALUE_COLOR).text(text).toMCString();
    }

    public int getId() {
        return id;
    }

    public abstract ProgramExeType getType();

    /**
     * Default block size of 100 by 60; subclasses may override either method.
     */
    public int getWidth() {
        return 100;
    }

    public int getHeight() {
        return 60;
    }

    /**
     * Returns a new empty list on each call, so callers may add to it without affecting other
     * calls.
     */
    public List<String> getDescription() {
        return new ArrayList<>();
    }

    /**
     * An empty code means the context's own vehicle. Otherwise the code is decoded through
     * `StringCodes` and only the first decoded object counts; null is returned when nothing
     * decodes or it is not a `Vehicle`. A null argument throws, because `isEmpty` is called on it.
     */
    public final Vehicle getVehicleInstance(String vehicleInstance, ContextProvider context) {
        if (vehicleInstance.isEmpty()) {
            return context.getVehicle();
        }

        List<Object> objectsFromCode = StringCodes.objectsFromCode(vehicleInstance, context);
        if (!objectsFromCode.isEmpty() && objectsFromCode.get(0) instanceof Vehicle) {
            return (Vehicle) objectsFromCode.get(0);
        }
        return null;
    }

    /**
     * The position is first decoded against the context. If it does not form a full vector, the
     * context's own controller is used; otherwise the controller is looked up in the simulation's
     * map by integer position. In both branches a missing controller yields a null value paired
     * with an exception message that shows the decoded position.
     */
    public final UncertainResult<TrafficLightController> getTrafficLightControllerInstance(Vector3s position, ContextProvider context) {
        Vector3s pos = position.decode(context);
        TrafficLightController controller;

        if (!pos.isVector3d()) {
            controller = context.getTrafficLightController();
        } else {
            controller = context.getSimulation().getData().getTrafficLightControllers().get(pos.toVector3i());
        }

        return new UncertainResult<>(
                controller,
                controller == null ? ExeMessage.exception("No traffic light controller was found at '" + pos.toString() + "'.") : null
        );
    }

    /**
     * Writes the components as "x,y,z", e.g. (1.5, 64.0, -2.0) becomes "1.5,64.0,-2.0", which
     * `vector3dFromString` parses back.
     */
    protected final String vector3dToString(Vector3d v) {
        return v.x + "," + v.y + "," + v.z;
    }

    /**
     * Parts after the third are ignored; fewer than three parts throws
     * `ArrayIndexOutOfBoundsException`, and a non-numeric part throws `NumberFormatException`.
     */
    protected final Vector3d vector3dFromString(String s) {
        String[] vecString = s.split(",");
        return new Vector3d(Double.parseDouble(vecString[0]), Double.parseDouble(vecString[1]), Double.parseDouble(vecString[2]));
    }

    protected final void writeVector3d(String key, Vector3d v, Map<String, String> data) {
        data.put(key, vector3dToString(v));
    }

    /**
     * A missing key reads as the zero vector; a present but malformed value still throws from the
     * parser.
     */
    protected final Vector3d readVector3d(String key, Map<String, String> data) {
        if (!data.containsKey(key)) {
            return new Vector3d(0, 0, 0);
        }
        return vector3dFromString(data.get(key));
    }

    /**
     * Components are kept as raw strings, so they must contain no comma to round-trip through
     * `vector3sFromString`.
     */
    protected final String vector3sToString(Vector3s v) {
        return v.x + "," + v.y + "," + v.z;
    }

    /**
     * Unlike the double version, nothing is parsed here; the three parts stay strings until
     * `decode` resolves them against a context.
     */
    protected final Vector3s vector3sFromString(String s) {
        String[] vecString = s.split(",");
        return new Vector3s(vecString[0], vecString[1], vecString[2]);
    }

    protected final void writeVector3s(String key, Vector3s v, Map<String, String> data) {
        data.put(key, vector3sToString(v));
    }

    /**
     * A missing key reads as three "0" components.
     */
    protected final Vector3s readVector3s(String key, Map<String, String> data) {
        if (!data.containsKey(key)) {
            return new Vector3s("0", "0", "0");
        }
        return vector3sFromString(data.get(key));
    }

    /**
     * An empty list writes nothing, so the map keeps whatever was already under `key` and a fresh
     * map reads back an empty list. For example, ["a","b","c"] encodes to "a;/b;/c".
     */
    public final <T> void writeList(String key, List<T> list, Map<String, String> data, Function<T, String> encoder) {
        if (list.isEmpty()) {
            return;
        }

        String result = "";
        for (int i = 0; i < list.size(); i++) {
            result += encoder.apply(list.get(i));
            // The separator goes only between elements, never after the last one.
            if (i + 1 < list.size()) {
                result += LIST_ELEMENT_SEPARATOR;
            }
        }
        data.put(key, result);
    }

    /**
     * A missing key reads as an empty list. Otherwise every part after splitting, empty parts
     * included, is passed to the decoder.
     */
    public final <T> List<T> readList(String key, Map<String, String> data, Function<String, T> decoder) {
        if (!data.containsKey(key)) {
            return new ArrayList<>();
        }

        List<T> result = new ArrayList<>();
        // The limit of -1 keeps trailing empty strings, so "a;/;/b" gives ["a","","b"], and ""
        // gives one empty element, which means a stored [""] reads back as [""]. The separator is
        // read as a regex, but its characters carry no regex meaning, so it matches literally.
        String[] split = data.get(key).split(LIST_ELEMENT_SEPARATOR, -1);
        for (String s : split) {
            result.add(decoder.apply(s));
        }
        return result;
    }


    /**
     * Overrides only `createUIElements`, placing the info messages and nothing else.
     */
    protected void setupMessageUI(final List<String> infoMessages) {
        ui = new ExeUIProvider() {

            @Override
            public void createUIElements(ProgramBlock programBlock, List<UIElement> uiElements) {
                addTopMessages(infoMessages, programBlock, uiElements);
            }
        };
    }


    /**
     * Layout: info messages on top, then a 20-wide button at x=5 and a text field from x=30 to 5
     * pixels short of the right edge. `updateUI` casts element 1 to `Button`, so exactly one
     * element must sit ahead of the button in the list.
     */
    protected void setupOneButtonOneTextFieldUI(final List<String> infoMessages, final Supplier<String> buttonTextSupplier, final Runnable onButtonPress, final ExeUIProvider.TextField textField, final Supplier<String> textFieldTextSupplier) {
        ui = new ExeUIProvider() {

            @Override
            public void updateUI(ProgramBlock programBlock, List<UIElement> uiElements) {
                ((Button) uiElements.get(1)).text = buttonTextSupplier.get();
            }

            @Override
            public void createUIElements(ProgramBlock programBlock, List<UIElement> uiElements) {
                int curY = addTopMessages(infoMessages, programBlock, uiElements);

                uiElements.add(new Button().setPressable(onButtonPress).setLocalBounds(5, curY, 20, DEFAULT_ELEMENT_HEIGHT));
                // For a block width of 100 the field spans x=30 to 95. Its text comes from the
                // supplier only when elements are created; `updateUI` refreshes just the button.
                uiElements.add(textField.setText(textFieldTextSupplier.get()).setLocalBounds(30, curY, programBlock.getWidth() - 35, DEFAULT_ELEMENT_HEIGHT));
            }
        };
    }


    /**
     * Info messages followed by one text field spanning from x=5 to 5 pixels short of the right
     * edge.
     */
    protected void setupOneTextFieldUI(final List<String> infoMessages, final ExeUIProvider.TextField textField, final Supplier<String> textFieldTextSupplier) {
        ui = new ExeUIProvider() {

            @Override
            public void createUIElements(ProgramBlock programBlock, List<UIElement> uiElements) {
                int curY = addTopMessages(infoMessages, programBlock, uiElements);

                uiElements.add(textField.setText(textFieldTextSupplier.get()).setLocalBounds(5, curY, programBlock.getWidth() - 10, DEFAULT_ELEMENT_HEIGHT));
            }
        };
    }


    /**
     * Buttons are stacked vertically below the messages, each full width minus 5-pixel margins,
     * with button k at curY plus k times (height plus gap). `updateUI` assumes one element before
     * the buttons and maps list index i to supplier index i-1.
     */
    protected void setupStackedButtonUI(final List<String> infoMessages, final int numberButtons, final Function<Integer, String> buttonTextSupplier, final Consumer<Integer> onButtonPress) {
        ui = new ExeUIProvider() {

            @Override
            public void updateUI(ProgramBlock programBlock, List<UIElement> uiElements) {
                for (int i = 1; i < 1 + numberButtons; i++) {
                    ((Button) uiElements.get(i)).text = buttonTextSupplier.apply(i - 1);
                }
            }

            @Override
            public void createUIElements(ProgramBlock programBlock, List<UIElement> uiElements) {
                int curY = addTopMessages(infoMessages, programBlock, uiElements);

                final int buttonHeight = DEFAULT_ELEMENT_HEIGHT;
                final int buttonGap = DEFAULT_ELEMENT_GAP;

                for (int i = 0; i < numberButtons; i++) {
                    // A per-iteration copy, because the lambda needs an effectively final value;
                    // pressing the k-th button calls `onButtonPress` with k, counted from zero.
                    final int buttonIndex = i;
                    uiElements.add(new Button().setPressable(() -> onButtonPress.accept(buttonIndex)).setLocalBounds(5, curY, programBlock.getWidth() - 10, buttonHeight));
                    curY += buttonHeight + buttonGap;
                }
            }
        };
    }

    /**
     * Builds rows from `elementSupplier`, which receives the running element count rather than a
     * row number: if the first row adds three elements, the second call gets 3. `updateUI` passes
     * each element's list index to `maxListLengthSupplier` and `textSupplier`; since no top
     * messages are added, that index matches the count at which the element was created.
     */
    protected void setupStackedButtonListButtonTextFieldMessageUI(final BiConsumer<Integer, ProgramExe.UIElementProvider> elementSupplier, final Function<Integer, Integer> maxListLengthSupplier, final BiFunction<Integer, Integer, String> textSupplier) {
        ui = new ExeUIProvider() {

            private int numberElements = 0;

            @Override
            public void updateUI(ProgramBlock programBlock, List<UIElement> uiElements) {
                for (int i = 0; i < uiElements.size(); i++) {
                    UIElement element = uiElements.get(i);
                    if (element instanceof ListButton lb) {
                        lb.setMaxIndex(maxListLengthSupplier.apply(i));
                        String text = textSupplier.apply(i, lb.index);
                        if (text != null) {
                            lb.text = text;
                        }
                    } else {
                        // -1 tells `textSupplier` that the element is not a list button; a null
                        // result leaves the element's text unchanged.
                        String text = textSupplier.apply(i, -1);
                        if (text != null) {
                            // Elements that are not a `Button`, `Message` or `TextField` ignore
                            // the supplied text.
                            if (element instanceof Button) {
                                ((Button) element).text = text;
                            } else if (element instanceof Message) {
                                ((Message) element).text = text;
                            } else if (element instanceof TextField) {
                                ((TextField) element).setText(text);
                            }
                        }
                    }
                }
            }

            @Override
            public void createUIElements(ProgramBlock programBlock, List<UIElement> uiElements) {
                int curY = 2;
                // Resetting the count makes a repeated call number its elements from zero again,
                // matching the indices `updateUI` uses.
                this.numberElements = 0;
                // Ask the supplier for rows until it provides an empty one
                while (true) {
                    // A fresh provider for each row; building only ends once the supplier leaves a
                    // row empty.
                    UIElementProvider elementProvider = new UIElementProvider();
                    elementSupplier.accept(numberElements, elementProvider);
                    if (elementProvider.getElements().isEmpty()) {
                        return;
                    }

                    float yBuffer = elementProvider.getYBuffer();

                    float curX = 5;
                    final float xGap = 2;
                    float maxHeight = 0;
                    for (int i = 0; i < elementProvider.getElements().size(); i++) {
                        UIElement element = elementProvider.getElements().get(i);

                        // A positive preset width is kept; otherwise the element fills the rest of
                        // the row up to a 5-pixel right margin. For a block width of 100, an
                        // element of width 20 at x=5 moves `curX` to 27, and a following element
                        // with no width gets 100-5-27=68, ending at 95.
                        float width = element.localWidth > 0 ? element.localWidth : programBlock.getWidth() - 5 - curX;
                        // The height is fixed by type, 8 for messages and `DEFAULT_ELEMENT_HEIGHT`
                        // otherwise, regardless of any preset height.
                        float height = element instanceof Message ? 8 : DEFAULT_ELEMENT_HEIGHT;

                        uiElements.add(element.setLocalBounds(curX, curY, width, height));

                        curX += (width + xGap);
                        maxHeight = Math.max(maxHeight, element.localHeight);

                        this.numberElements++;
                    }

                    // The next row starts below the tallest element's `localHeight`, plus 2, plus
                    // this row's buffer. Compound assignment to an int truncates, so 2 + 8 + 2 +
                    // 1.5 leaves `curY` at 13.
                    curY += (maxHeight + 2 + yBuffer);
                }
            }
        };
    }

    /**
     * Collects one row's elements and the extra vertical space to leave below that row; the buffer
     * defaults to 0.
     */
    public static class UIElementProvider {
        private List<ExeUIProvider.UIElement> elements;
        private float yBuffer;

        public UIElementProvider() {
            this.elements = new ArrayList<>();
            this.yBuffer = 0;
        }

        public void add(ExeUIProvider.UIElement uiElement) {
            this.elements.add(uiElement);
        }

        /**
         * Returns the live list, not a copy, so changes made through it alter the row.
         */
        public List<ExeUIProvider.UIElement> getElements() {
            return elements;
        }

        public float getYBuffer() {
            return yBuffer;
        }

        /**
         * The extra space is added only after this provider's own row.
         */
        public void setYBuffer(float yBuffer) {
            this.yBuffer = yBuffer;
        }
    }
}
