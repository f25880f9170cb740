/*
 * Opens the client's editing, picker and inspector screens by handing a newly built screen to
 * ClientHelper.setScreen. Most methods build one screen and show it at once. Seven methods wait
 * for server data first: the spawn group, animation, traffic light cycle, program and image
 * pickers, and the animation and traffic light cycle editors. Each of these puts a
 * PacketGlobalData.Receiver into ClientData.DATA_MANAGER.globalDataReceivers under its
 * GlobalDataType and then sends a RequestAll packet for that type. Its screen appears only when
 * that receiver's receiveGlobalDataEssentialsMap callback runs. The program scope and animation
 * motion pickers build their lists from enum values and need no round trip.
 */
package com.synotor.trafficsim.client;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.trafficsim.client.animation.AnimMotion;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.screen.EditBlockObstacleScreen;
import com.synotor.trafficsim.client.screen.EditControllerScreen;
import com.synotor.trafficsim.client.screen.EditCrossingGateScreen;
import com.synotor.trafficsim.client.screen.EditDetectorScreen;
import com.synotor.trafficsim.client.screen.EditDisplayScreen;
import com.synotor.trafficsim.client.screen.EditModelExhibitScreen;
import com.synotor.trafficsim.client.screen.EditNodeScreen;
import com.synotor.trafficsim.client.screen.EditRoadSegmentPropertiesScreen;
import com.synotor.trafficsim.client.screen.EditSignBlockScreen;
import com.synotor.trafficsim.client.screen.EditSpeakerScreen;
import com.synotor.trafficsim.client.screen.EditorSelectionScreen;
import com.synotor.trafficsim.client.screen.GenericPickerScreen;
import com.synotor.trafficsim.client.screen.InspectorScreen;
import com.synotor.trafficsim.client.screen.LoggerScreen;
import com.synotor.trafficsim.client.screen.ProgramDebuggerScreen;
import com.synotor.trafficsim.client.screen.RoadBuilderScreen;
import com.synotor.trafficsim.client.screen.RoadPainterScreen;
import com.synotor.trafficsim.client.screen.SelectAnimationScreen;
import com.synotor.trafficsim.client.screen.SelectTrafficLightCycleScreen;
import com.synotor.trafficsim.client.screen.SignScreen;
import com.synotor.trafficsim.client.screen.YieldConnectorScreen;
import com.synotor.trafficsim.client.screen.canvas.TSImagePickerScreen;
import com.synotor.trafficsim.client.screen.inventory.InventoryEditorScreen;
import com.synotor.trafficsim.client.screen.inventory.InventoryStats;
import com.synotor.trafficsim.client.screen.simulationmap.DistrictPlannerScreen;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightControllerScreen;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightScreen;
import com.synotor.trafficsim.item.inventory.ContainerItem;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.TSLogger;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataEssentials;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.ImageEssentialData;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.pathing.RoadSegmentProperties;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldData;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.simulation.roads.RoadBuilderInfo;
import com.synotor.trafficsim.simulation.roads.paint.RoadPainterInfo;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.tileentity.ModelExhibitTileEntity;
import com.synotor.trafficsim.tileentity.SignTileEntity;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.tileentity.display.DisplayTileEntity;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class ScreenManager {

    /**
     * Because the body is empty and the class is not abstract, PacketGlobalData.Receiver can
     * declare no abstract methods. Each subclass overrides only the callbacks it uses, such as
     * receiveGlobalDataEssentialsMap below.
     */
    private class GlobalDataReceiver implements PacketGlobalData.Receiver {}



    /**
     * Needs no server data, so the picker opens immediately. The filter lambda matches the search
     * text case-insensitively against the title alone. An empty search therefore lists every scope
     * that passes the canBeMainScope check, because contains("") is always true.
     */
    public void openProgramScopePickerScreen(WrapperScreen parent, Predicate<ProgramScope> scopeSelected, Consumer<ProgramScope> scopeReceiver) {

        GenericPickerScreen<ProgramScope> pickerScreen = new GenericPickerScreen<>(
                parent,
                () -> {

                    // Keeps only scopes with canBeMainScope set. They stay in the order
                    // ProgramScope.values() declares them, since this list is never sorted.
                    List<ProgramScope> result = new ArrayList<>();

                    for(ProgramScope scope : ProgramScope.values()) {
                        if(scope.canBeMainScope) {
                            result.add(scope);
                        }
                    }

                    return result;
                },
                (scope, text) -> scope.title.toLowerCase().contains(text.toLowerCase()),
                scope -> {
                    List<String> text = new ArrayList<>();
                    // The empty-string prefix turns the title into a String by concatenation,
                    // which also turns a null title into "null".
                    text.add("" + scope.title);

                    String inclusions = scope.inclusionsAsString();

                    // An empty inclusions string is shown as "/", so the second line never ends in
                    // a bare "Includes: ".
                    text.add("Includes: " + (inclusions.isEmpty() ? "/" : inclusions));

                    return text;
                },
                scopeSelected,
                scopeReceiver
        );

        pickerScreen.setListItemHeight(25);

        ClientHelper.setScreen(pickerScreen);
    }

    /**
     * A null info is accepted here and forwarded unchanged to the screen constructor, as with the
     * road builder and sign screens below.
     */
    public void openRoadPainterScreen(@Nullable RoadPainterInfo roadPainterInfo) {
        ClientHelper.setScreen(new RoadPainterScreen(roadPainterInfo));
    }

    public void openRoadBuilderScreen(@Nullable RoadBuilderInfo roadBuilderInfo) {
        ClientHelper.setScreen(new RoadBuilderScreen(roadBuilderInfo));
    }

    public void openEditorSelectionGui() {
        ClientHelper.setScreen(new EditorSelectionScreen());
    }

    public void openSignScreen(@Nullable TSCanvas canvas) {
        ClientHelper.setScreen(new SignScreen(canvas));
    }

    public void openEditNodeGui(NodeDataObject dataCarrier) {

        EditNodeScreen editNodeScreen = new EditNodeScreen(dataCarrier);

        ClientHelper.setScreen(editNodeScreen);
    }

    public void openEditTrafficLightGui(TrafficLight dataCarrier, TrafficLightTileEntity tileEntity) {

        EditTrafficLightScreen editTrafficLightScreen = new EditTrafficLightScreen(dataCarrier, tileEntity);

        ClientHelper.setScreen(editTrafficLightScreen);
    }

    /**
     * currentCycle may be null. It is passed through together with the controller and its
     * controllables list.
     */
    public void openEditTrafficLightControllerGui(TrafficLightController dataCarrier, List<TLCControllable> controllables, @Nullable TrafficLightCycle currentCycle) {

        EditTrafficLightControllerScreen editTrafficLightControllerScreen = new EditTrafficLightControllerScreen(
                dataCarrier,
                controllables,
                currentCycle
        );

        ClientHelper.setScreen(editTrafficLightControllerScreen);
    }

    public void openEditDetectorGui(Detector dataCarrier) {

        EditDetectorScreen editDetectorScreen = new EditDetectorScreen(dataCarrier);

        ClientHelper.setScreen(editDetectorScreen);
    }

    public void openEditBlockObstacleScreen(ObstacleBlockObstacle obstacle) {
        ClientHelper.setScreen(new EditBlockObstacleScreen(obstacle));
    }

    public void openEditCrossingGateScreen(CrossingGateTileEntity crossingGateTileEntity) {

        EditCrossingGateScreen editCrossingGateScreen = new EditCrossingGateScreen(crossingGateTileEntity);

        ClientHelper.setScreen(editCrossingGateScreen);
    }

    public void openEditControllerScreen(ControllerTileEntity controllerTileEntity) {
        ClientHelper.setScreen(new EditControllerScreen(controllerTileEntity));
    }

    public void openEditDisplayScreen(DisplayTileEntity displayTileEntity) {
        ClientHelper.setScreen(new EditDisplayScreen(displayTileEntity));
    }

    public void openEditModelExhibitScreen(ModelExhibitTileEntity exhibitTileEntity) {
        ClientHelper.setScreen(new EditModelExhibitScreen(exhibitTileEntity));
    }

    public void openEditSpeakerScreen(SpeakerTileEntity speakerTileEntity) {

        EditSpeakerScreen editSpeakerScreen = new EditSpeakerScreen(speakerTileEntity);

        ClientHelper.setScreen(editSpeakerScreen);
    }

    public void openEditSignBlockScreen(SignTileEntity signTileEntity) {
        ClientHelper.setScreen(new EditSignBlockScreen(signTileEntity));
    }

    public void openDistrictPlannerScreen() {

        DistrictPlannerScreen districtPlannerScreen = new DistrictPlannerScreen();

        ClientHelper.setScreen(districtPlannerScreen);
    }

    public void openYieldConnectorScreen(YieldData yieldData) {
        ClientHelper.setScreen(new YieldConnectorScreen(yieldData));
    }

    public void openRoadSegmentPropertiesScreen(RoadSegmentProperties properties) {
        // Only the properties come from the caller. The null first argument and the true third
        // argument are the same on every call.
        ClientHelper.setScreen(new EditRoadSegmentPropertiesScreen(null, properties, true));
    }

    public void openInspectorScreen() {
        ClientHelper.setScreen(new InspectorScreen());
    }

    public void openProgramDebuggerScreen(Program program) {
        ClientHelper.setScreen(new ProgramDebuggerScreen(program));
    }

    public void openLoggerScreen(List<TSLogger.Entry> entries) {
        ClientHelper.setScreen(new LoggerScreen(entries));
    }


    /**
     * Builds the receiver shared by the spawn group, animation and traffic light cycle pickers.
     * When the essentials map arrives, it opens a GenericPickerScreen over that map. validator and
     * selected may be null. With a null validator, only the title match decides whether an entry
     * is listed.
     */
    private GlobalDataReceiver createFolderEssentialsScreenReceiver(WrapperScreen parent, Consumer<FolderEssentialData> receiver, @Nullable BiPredicate<FolderEssentialData, String> validator, @Nullable Predicate<FolderEssentialData> selected) {
        return new GlobalDataReceiver() {
            @Override
            public void receiveGlobalDataEssentialsMap(Map<String, GlobalDataEssentials> globalDataMap, GlobalDataType dataType) {

                ClientHelper.setScreen(new GenericPickerScreen<>(
                        parent,
                        () -> {

                            List<FolderEssentialData> list = new ArrayList<>();

                            for(GlobalDataEssentials essentials : globalDataMap.values()) {
                                // Assumes every entry in the received map is a
                                // FolderEssentialData. Any other kind of entry makes this cast
                                // throw a ClassCastException.
                                list.add((FolderEssentialData)essentials);
                            }

                            // String.compareTo orders titles by character code, so it is
                            // case-sensitive. For example, "Zebra" sorts before "apple" because
                            // 'Z' (90) is less than 'a' (97).
                            Collections.sort(list, (o1, o2) -> o1.title.compareTo(o2.title));

                            return list;
                        },
                        (g, searchText) -> {

                            // A validator that rejects an entry hides it whatever the search text
                            // is. It is consulted before the title, and it receives the raw search
                            // text.
                            if(validator != null && !validator.test(g, searchText)) {
                                return false;
                            }

                            // Both sides are lower-cased, so searching "bus" finds "City Bus".
                            return g.title.toLowerCase().contains(searchText.toLowerCase());
                        },
                        g -> Arrays.asList(g.title, "Id: " + g.id),
                        selected,
                        receiver
                ));
            }
        };
    }

    /**
     * The receiver is stored before RequestAll is sent, so it is in place when the SPAWN_GROUP
     * reply comes back. If no reply arrives, no picker is ever opened.
     */
    public void openSpawningGroupPickerScreen(WrapperScreen parent, Consumer<FolderEssentialData> receiver, @Nullable BiPredicate<FolderEssentialData, String> validator, @Nullable Predicate<FolderEssentialData> selected) {

        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.SPAWN_GROUP, createFolderEssentialsScreenReceiver(
                parent, receiver, validator, selected
        ));

        TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.SPAWN_GROUP));
    }

    /**
     * The receiver goes under the same ANIMATION key that openAnimationEditorScreen also writes
     * to.
     */
    public void openAnimationPickerScreen(WrapperScreen parent, Consumer<FolderEssentialData> receiver, @Nullable BiPredicate<FolderEssentialData, String> validator, @Nullable Predicate<FolderEssentialData> selected) {

        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.ANIMATION, createFolderEssentialsScreenReceiver(
                parent, receiver, validator, selected
        ));

        TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.ANIMATION));
    }

    /**
     * The receiver goes under the same TRAFFIC_LIGHT_CYCLE key that
     * openTrafficLightCycleEditorScreen also writes to.
     */
    public void openTrafficLightCyclePickerScreen(WrapperScreen parent, Consumer<FolderEssentialData> receiver, @Nullable BiPredicate<FolderEssentialData, String> validator, @Nullable Predicate<FolderEssentialData> selected) {

        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.TRAFFIC_LIGHT_CYCLE, createFolderEssentialsScreenReceiver(
                parent, receiver, validator, selected
        ));

        TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.TRAFFIC_LIGHT_CYCLE));
    }

    /**
     * AR ignores the map and data type it receives. The RequestAll round trip only decides when
     * SelectAnimationScreen opens, and receiver is passed to that screen unchanged.
     */
    public void openAnimationEditorScreen(WrapperScreen parent, Consumer<Animation> receiver) {

        class AR implements PacketGlobalData.Receiver {

            @Override
            public void receiveGlobalDataEssentialsMap(Map<String, GlobalDataEssentials> globalDataMap, GlobalDataType dataType) {
                ClientHelper.setScreen(new SelectAnimationScreen(parent, receiver));
            }
        }

        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.ANIMATION, new AR());

        TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.ANIMATION));
    }

    /**
     * PR builds its picker in its constructor, before any data has arrived. It shows that picker
     * when the essentials map comes back. Documentation is fetched per program on demand and
     * delivered to the same picker through receiveGlobalData.
     */
    public void openProgramPickerScreen(WrapperScreen parent, Consumer<ProgramEssentialData> receiver, @Nullable BiPredicate<ProgramEssentialData, String> validator, @Nullable Predicate<ProgramEssentialData> selected) {

        //Requires the programs and their documentation

        class PR implements PacketGlobalData.Receiver {

            /**
             * Created once per PR and used by both callbacks. receiveGlobalData can only fill in
             * documentation for this exact screen instance.
             */
            GenericPickerScreen<ProgramEssentialData> screen;

            PR() {

                screen = new GenericPickerScreen<>(
                        parent,
                        () -> {

                            // Reads programs from the data manager when the picker asks for its
                            // list, not from the map passed to receiveGlobalDataEssentialsMap.
                            // Copying into a new ArrayList lets the sort reorder the copy without
                            // touching the collection returned by getGlobalData.
                            List<ProgramEssentialData> list = new ArrayList<>(ClientData.DATA_MANAGER.getGlobalData(GlobalDataType.PROGRAM));

                            Collections.sort(list, (o1, o2) -> o1.title.compareTo(o2.title));

                            return list;
                        },
                        (p, searchText) -> {

                            if(validator != null && !validator.test(p, searchText)) {
                                return false;
                            }

                            // Unlike the folder pickers, the id is searched as well as the title.
                            // A search for "BUS" lower-cases to "bus" and matches either a title
                            // like "City bus" or an id containing "bus".
                            return p.title.toLowerCase().contains(searchText.toLowerCase()) || p.id.toLowerCase().contains(searchText.toLowerCase());
                        },
                        program -> Arrays.asList(
                                program.title,
                                "Scope: " + program.scope,
                                "Id: " + program.id
                        ),
                        selected,
                        receiver
                ).setListItemHeight(30);

                //Use tag 7 marks documentation requests
                screen.setDocumentationProvider(prog -> TSNetwork.sendToServer(
                        new PacketGlobalData.Request(GlobalDataType.PROGRAM, prog.id, 7)));
            }

            @Override
            public void receiveGlobalData(GlobalData globalData, int useTag) {
                // The entry is looked up by the received data's id. Data for a program with no
                // essentials entry in the manager is dropped without effect.
                ProgramEssentialData essentials = (ProgramEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(globalData.getGlobalDataID(), GlobalDataType.PROGRAM);
                if(essentials == null)return;

                // Only replies carrying tag 7 set documentation. This is the tag the documentation
                // provider sends. The cast to Program assumes a tag-7 reply of type PROGRAM
                // carries a Program.
                if(useTag == 7) {
                    screen.setDocumentation(
                            essentials,
                            ((Program)globalData).getDocumentation()
                    );
                }
            }

            @Override
            public void receiveGlobalDataEssentialsMap(Map<String, GlobalDataEssentials> globalDataMap, GlobalDataType dataType) {
                // The screen was already built in the constructor, so this callback only shows it.
                ClientHelper.setScreen(screen);
            }
        }

        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.PROGRAM, new PR());

        TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.PROGRAM));
    }

    /**
     * validator and selected work on image id strings, not on image objects. onImageRemoved may be
     * null and is handed to the screen as is.
     */
    public void openImagePickerScreen(WrapperScreen parent, Consumer<TSImage> receiver, @Nullable Predicate<String> validator, @Nullable Predicate<String> selected, @Nullable Consumer<ImageEssentialData> onImageRemoved, boolean allowNullSelection) {

        //Requires all images
        class IR implements PacketGlobalData.Receiver {

            @Override
            public void receiveGlobalDataEssentialsMap(Map<String, GlobalDataEssentials> globalDataMap, GlobalDataType dataType) {

                TSImagePickerScreen screen = new TSImagePickerScreen(
                        parent,
                        () -> {

                            List<String> imageList = new ArrayList<>();

                            //First add images from the PackLoader
                            for(TSFixedImage img : PackLoader.getAllTSImages()) {

                                // Pack images are listed by their unified id, so the validator
                                // sees the same kind of string id as for the server images below.
                                String imgId = TSImage.getUnifiedId(img);

                                if(validator != null && !validator.test(imgId)) {
                                    continue;
                                }

                                imageList.add(imgId);

                            }

                            //Then add the received global data images
                            for(GlobalDataEssentials e : globalDataMap.values()) {

                                // Server images are identified by their global data id. The
                                // validator filters them the same way as pack images, and skipped
                                // ids never reach the list.
                                if(validator != null && !validator.test(e.getGlobalDataID())) {
                                    continue;
                                }

                                imageList.add(e.getGlobalDataID());
                            }

                            // Pack images always come first, then server images in the map's
                            // iteration order. Nothing here sorts or removes duplicate ids.
                            return imageList;
                        },
                        receiver,
                        selected
                );

                // Null selection stays disabled unless the caller passes true.
                if(allowNullSelection) {
                    screen.setAllowNullSelection();
                }

                screen.setOnImageRemoved(onImageRemoved);

                ClientHelper.setScreen(screen);
            }
        };

        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.IMAGE, new IR());

        TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.IMAGE));
    }

    /**
     * Needs no server data and opens immediately. Unlike the folder pickers, this validator is
     * given only the motion, not the search text.
     */
    public void openAnimMotionPickerScreen(WrapperScreen parent, Consumer<AnimMotion> receiver, @Nullable Predicate<AnimMotion> validator, @Nullable Predicate<AnimMotion> selected) {

        ClientHelper.setScreen(new GenericPickerScreen<>(
                parent,
                () -> {

                    // Builds a fresh list from the enum values on each call, then sorts it by
                    // title. The sort is case-sensitive, like the folder picker's.
                    List<AnimMotion> list = new ArrayList<>(Arrays.asList(AnimMotion.values()));

                    Collections.sort(list, (o1, o2) -> {
                        return o1.getTitle().compareTo(o2.getTitle());
                    });

                    return list;
                },
                (am, searchText) -> {

                    if(validator != null && !validator.test(am)) {
                        return false;
                    }

                    return am.getTitle().toLowerCase().contains(searchText.toLowerCase());
                },
                am -> Arrays.asList(
                        am.getTitle()
                ),
                selected,
                receiver
        ).setListItemHeight(12));
    }

    /**
     * TLCR ignores the received map and only times the opening of SelectTrafficLightCycleScreen.
     * currentCycleId is forwarded unchanged.
     */
    public void openTrafficLightCycleEditorScreen(WrapperScreen parent, Consumer<TrafficLightCycle> onSelected, String currentCycleId) {

        class TLCR implements PacketGlobalData.Receiver {

            @Override
            public void receiveGlobalDataEssentialsMap(Map<String, GlobalDataEssentials> globalDataMap, GlobalDataType dataType) {
                ClientHelper.setScreen(new SelectTrafficLightCycleScreen(parent, onSelected, currentCycleId));
            }
        };

        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.TRAFFIC_LIGHT_CYCLE, new TLCR());

        TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.TRAFFIC_LIGHT_CYCLE));
    }

    public void openInventoryScreen(InventoryStats... inventoryStats) {
        // The predicate rejects any entry whose item is a ContainerItem. inventoryStats is
        // varargs, so the call may pass none.
        ClientHelper.setScreen(new InventoryEditorScreen(is -> !(is.getItem() instanceof ContainerItem), inventoryStats));
    }

}
