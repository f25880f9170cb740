/*
 * Serves as the mod's entry point: it builds and registers every block, item, tile entity, the
 * vehicle entity type, commands, event handlers and config files, then binds client-side renderers
 * and input. The foundation is expected to call init first, then commonSetup, and clientSetup only
 * on a client. Registration results are stored in the static fields of TSBlocks, TSItems,
 * TSTileEntities and TSEntityTypes, which later steps read back, so reordering those phases breaks
 * them. The constructor publishes the object through a static field so that getInstance,
 * getCommonConfig and getClientConfig can reach the configs from anywhere.
 */
package com.synotor.trafficsim;

import com.synotor.cmf.CommonModFoundation;
import com.synotor.cmf.block.BlockRegistry;
import com.synotor.cmf.block.WrapperBlockProperties;
import com.synotor.cmf.client.registry.ClientRegistry;
import com.synotor.cmf.commands.CommandRegistry;
import com.synotor.cmf.config.ConfigRegistry;
import com.synotor.cmf.config.ConfigType;
import com.synotor.cmf.entity.EntityRegistry;
import com.synotor.cmf.entity.WrapperEntityType;
import com.synotor.cmf.event.EventRegistry;
import com.synotor.cmf.item.ItemRegistry;
import com.synotor.cmf.tileentity.TileEntityRegistry;
import com.synotor.trafficsim.block.ControllerBlock;
import com.synotor.trafficsim.block.CrossingGateBlock;
import com.synotor.trafficsim.block.DetectorBlock;
import com.synotor.trafficsim.block.DisplayBlock;
import com.synotor.trafficsim.block.ModelExhibitBlock;
import com.synotor.trafficsim.block.PoleBlock;
import com.synotor.trafficsim.block.SignBlock;
import com.synotor.trafficsim.block.SignBlockLegacy;
import com.synotor.trafficsim.block.SpeakerBlock;
import com.synotor.trafficsim.block.TSBlocks;
import com.synotor.trafficsim.block.TrafficLightBlock;
import com.synotor.trafficsim.block.TrafficLightControlBoxBlock;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.client.model.Models;
import com.synotor.trafficsim.client.render.ControllerTileEntityRenderer;
import com.synotor.trafficsim.client.render.CrossingGateTileEntityRenderer;
import com.synotor.trafficsim.client.render.DetectorTileEntityRenderer;
import com.synotor.trafficsim.client.render.DisplayTileEntityRenderer;
import com.synotor.trafficsim.client.render.ModelExhibitTileEntityRenderer;
import com.synotor.trafficsim.client.render.NodeTileEntityRenderer;
import com.synotor.trafficsim.client.render.PoleTileEntityRenderer;
import com.synotor.trafficsim.client.render.SignTileEntityRenderer;
import com.synotor.trafficsim.client.render.SignTileEntityRendererLegacy;
import com.synotor.trafficsim.client.render.SpeakerTileEntityRenderer;
import com.synotor.trafficsim.client.render.TrafficLightControlBoxTileEntityRenderer;
import com.synotor.trafficsim.client.render.TrafficLightTileEntityRenderer;
import com.synotor.trafficsim.client.render.VehicleRenderer;
import com.synotor.trafficsim.commands.TrafficSimulatorCommand;
import com.synotor.trafficsim.commands.TrafficSimulatorTestCommand;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.config.TSClientConfig;
import com.synotor.trafficsim.config.TSCommonConfig;
import com.synotor.trafficsim.entity.TSEntityTypes;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.event.OnClientInput;
import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.event.OnPlayerLeftClickBlock;
import com.synotor.trafficsim.event.OnPlayerLoggedIn;
import com.synotor.trafficsim.event.OnPlayerPlaceBlock;
import com.synotor.trafficsim.event.OnPlayerRightClickBlock;
import com.synotor.trafficsim.event.OnPlayerRightClickItem;
import com.synotor.trafficsim.event.OnRenderGameOverlay;
import com.synotor.trafficsim.event.OnRenderWorldLast;
import com.synotor.trafficsim.event.OnServerAboutToStart;
import com.synotor.trafficsim.event.OnServerStopping;
import com.synotor.trafficsim.event.OnServerTick;
import com.synotor.trafficsim.event.OnWorldLoad;
import com.synotor.trafficsim.event.OnWorldTick;
import com.synotor.trafficsim.item.ItemCopyTool;
import com.synotor.trafficsim.item.ItemDistrictPlanner;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.item.ItemInspector;
import com.synotor.trafficsim.item.ItemRoadBuilder;
import com.synotor.trafficsim.item.ItemRoadPainter;
import com.synotor.trafficsim.item.ItemRoadRemover;
import com.synotor.trafficsim.item.ItemRoadSegment;
import com.synotor.trafficsim.item.ItemSign;
import com.synotor.trafficsim.item.ItemToolbox;
import com.synotor.trafficsim.item.ItemVehicleRemover;
import com.synotor.trafficsim.item.ItemWrench;
import com.synotor.trafficsim.item.ItemYieldConnector;
import com.synotor.trafficsim.item.TSItems;
import com.synotor.trafficsim.json.JsonTypeTranslators;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.tileentity.DetectorTileEntity;
import com.synotor.trafficsim.tileentity.ModelExhibitTileEntity;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.tileentity.SignTileEntity;
import com.synotor.trafficsim.tileentity.SignTileEntityLegacy;
import com.synotor.trafficsim.tileentity.TSTileEntities;
import com.synotor.trafficsim.tileentity.TrafficLightControlBoxTileEntity;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.tileentity.display.DisplayTileEntity;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.tileentity.pole.PoleTileEntity;
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;

public class TrafficSimulator extends CommonModFoundation.Mod {
    public static final int VEHICLE_UPDATE_INTERVAL = 10;
    /**
     * Identifier returned by getModId.
     */
    public static final String MOD_ID = "trafficsim";

    /**
     * Set by the constructor, so it is null until the first TrafficSimulator is built; if a second
     * one is constructed, it replaces the first.
     */
    private static TrafficSimulator instance;

    /**
     * Assigned near the end of init on both sides; until init has run it is null, and commonSetup
     * would hand that null on.
     */
    private TSCommonConfig common_config;
    /**
     * Assigned only when init runs with clientSide true, so on a server it stays null and
     * getClientConfig returns null.
     */
    private TSClientConfig client_config;

    @Override
    public String getModId() {
        return MOD_ID;
    }

    /**
     * Publishing this here is what lets the static accessors work; init also uses getInstance()
     * for item registration and relies on it being this same object.
     */
    public TrafficSimulator() {
        instance = this;
    }

    @Override
    public void init(boolean clientSide) {
        // Called first in init, ahead of model loading, pack loading and all registration, and
        // that order is kept here.
        JsonTypeTranslators.init();

        // Baked-in models are loaded only on a client, and always before packs, so a server skips
        // this step entirely.
        if (clientSide) {
            Models.loadBakedInModels();
        }
        // The side flag is passed through, so pack loading can tell a client from a server.
        PackLoader.loadPacks(clientSide);

        CommandRegistry.registerCommand(new TrafficSimulatorCommand());
        CommandRegistry.registerCommand(new TrafficSimulatorTestCommand());

        // Each block is registered and stored in its TSBlocks field; the tile entity registrations
        // further down read these fields, so this section must stay ahead of them. The numeric and
        // boolean properties are passed as given.
        TSBlocks.TRAFFIC_NODE = BlockRegistry.register(this, new TrafficNodeBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL_NON_SOLID,
                        "traffic_node", 5, 3600000, false, false)));

        // Uses the register overload that takes two extra flags; pole and both sign blocks pass
        // false, false, the controller passes true, true, and every other block uses the shorter
        // overload.
        TSBlocks.POLE = BlockRegistry.register(this, new PoleBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "pole", 5, 6, false,true)), false, false);

        // Light level comes from the block state: a lit state gives 7, any other state gives 0, so
        // a light switching off drops from 7 to 0.
        TSBlocks.TRAFFIC_LIGHT = BlockRegistry.register(this, new TrafficLightBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL_NON_SOLID,
                        "traffic_light", 5, 3600000, false, false)
                        .lightLevel((bs) -> bs.isLit() ? 7 : 0)));

        TSBlocks.TRAFFIC_LIGHT_CONTROL_BOX = BlockRegistry.register(this, new TrafficLightControlBoxBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "traffic_light_control_box", 5, 3600000, false, true)));

        TSBlocks.CONTROLLER = BlockRegistry.register(this, new ControllerBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "controller", 5, 6, false, false)), true, true);

        TSBlocks.DETECTOR = BlockRegistry.register(this, new DetectorBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "detector", 5, 6, true, true)));

        TSBlocks.CROSSING_GATE = BlockRegistry.register(this, new CrossingGateBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "crossing_gate", 5, 6, false, true)));

        TSBlocks.SPEAKER = BlockRegistry.register(this, new SpeakerBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "speaker", 5, 6, false, true)));

        // The legacy sign keeps the block name "sign" while the newer SignBlock below uses
        // "sign_new"; both stay registered, each with its own tile entity and renderer.
        TSBlocks.SIGN_LEGACY = BlockRegistry.register(this, new SignBlockLegacy()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "sign", 5, 6, false, false)), false, false);

        TSBlocks.SIGN = BlockRegistry.register(this, new SignBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "sign_new", 5, 6, false, false)), false, false);

        TSBlocks.DISPLAY = BlockRegistry.register(this, new DisplayBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "display", 5, 6, false, true)));

        TSBlocks.MODEL_EXHIBIT = BlockRegistry.register(this, new ModelExhibitBlock()
                .with(new WrapperBlockProperties(WrapperBlockProperties.WrapperMaterial.METAL,
                        "model_exhibit", 5, 6, false, false)));


        // Items are stored in TSItems fields, and clientSetup later uses those fields for item
        // model predicates. Every item passes 1 as the last argument except the sign, which passes
        // 64.
        TSItems.ROAD = ItemRegistry.register(getInstance(), new ItemRoadSegment(), "road", 1);
        TSItems.ROAD_REMOVER = ItemRegistry.register(getInstance(), new ItemRoadRemover(), "road_remover", 1);
        TSItems.YIELD_CONNECTOR = ItemRegistry.register(getInstance(), new ItemYieldConnector(), "yield_connector", 1);
        TSItems.EDITOR = ItemRegistry.register(getInstance(), new ItemEditor(), "editor", 1);
        TSItems.VEHICLE_REMOVER = ItemRegistry.register(getInstance(), new ItemVehicleRemover(), "vehicle_remover", 1);
        TSItems.INSPECTOR = ItemRegistry.register(getInstance(), new ItemInspector(), "inspector", 1);
        TSItems.COPY_TOOL = ItemRegistry.register(getInstance(), new ItemCopyTool(), "copy_tool", 1);
        TSItems.SIGN = ItemRegistry.register(getInstance(), new ItemSign(), "sign", 64);
        TSItems.TOOLBOX = ItemRegistry.register(getInstance(), new ItemToolbox(), "toolbox", 1);
        TSItems.DISTRICT_PLANNER = ItemRegistry.register(getInstance(), new ItemDistrictPlanner(), "district_planner", 1);
        TSItems.ROAD_BUILDER = ItemRegistry.register(getInstance(), new ItemRoadBuilder(), "road_builder", 1);
        TSItems.ROAD_PAINTER = ItemRegistry.register(getInstance(), new ItemRoadPainter(), "road_painter", 1);
        TSItems.WRENCH = ItemRegistry.register(getInstance(), new ItemWrench(), "wrench", 1);


        // Each tile entity is paired with the block stored just above it in TSBlocks; if a block
        // field were still unset here, its tile entity would be bound to no block. The results
        // fill TSTileEntities, which clientSetup reads to bind renderers.
        TSTileEntities.NODE_TILE_ENTITY = TileEntityRegistry.register(this, new NodeTileEntity(), TSBlocks.TRAFFIC_NODE);
        TSTileEntities.TRAFFIC_LIGHT_TILE_ENTITY = TileEntityRegistry.register(this, new TrafficLightTileEntity(), TSBlocks.TRAFFIC_LIGHT);
        TSTileEntities.TRAFFIC_LIGHT_CONTROL_BOX_TILE_ENTITY = TileEntityRegistry.register(this, new TrafficLightControlBoxTileEntity(), TSBlocks.TRAFFIC_LIGHT_CONTROL_BOX);
        TSTileEntities.DETECTOR_TILE_ENTITY = TileEntityRegistry.register(this, new DetectorTileEntity(), TSBlocks.DETECTOR);
        TSTileEntities.POLE_TILE_ENTITY = TileEntityRegistry.register(this, new PoleTileEntity(), TSBlocks.POLE);
        TSTileEntities.CROSSING_GATE_TILE_ENTITY = TileEntityRegistry.register(this, new CrossingGateTileEntity(), TSBlocks.CROSSING_GATE);
        TSTileEntities.SPEAKER_TILE_ENTITY = TileEntityRegistry.register(this, new SpeakerTileEntity(), TSBlocks.SPEAKER);
        TSTileEntities.SIGN_TILE_ENTITY_LEGACY = TileEntityRegistry.register(this, new SignTileEntityLegacy(), TSBlocks.SIGN_LEGACY);
        TSTileEntities.SIGN_TILE_ENTITY = TileEntityRegistry.register(this, new SignTileEntity(), TSBlocks.SIGN);
        TSTileEntities.DISPLAY_TILE_ENTITY = TileEntityRegistry.register(this, new DisplayTileEntity(), TSBlocks.DISPLAY);
        TSTileEntities.MODEL_EXHIBIT_TILE_ENTITY = TileEntityRegistry.register(this, new ModelExhibitTileEntity(), TSBlocks.MODEL_EXHIBIT);
        TSTileEntities.CONTROLLER_TILE_ENTITY = TileEntityRegistry.register(this, new ControllerTileEntity(), TSBlocks.CONTROLLER);

        // The same type object is used twice: once to build the VehicleEntity instance, whose two
        // trailing arguments are null, and once as the type handed to the entity registry.
        WrapperEntityType entityTypeVehicle = new WrapperEntityType(2, 2, 80, 10, "entity_vehicle");
        // The stored type is what clientSetup later passes when it registers VehicleRenderer.
        TSEntityTypes.VEHICLE_ENTITY = EntityRegistry.register(this, new VehicleEntity(entityTypeVehicle, null, null), entityTypeVehicle);

        // These handlers are added in init, so they are active on both a server and a client;
        // handlers for the client only are added in clientSetup.
        EventRegistry.WORLD_TICK_EVENTS.add(new OnWorldTick());
        EventRegistry.SERVER_TICK_EVENTS.add(new OnServerTick());
        EventRegistry.WORLD_LOAD_EVENTS.add(new OnWorldLoad());
        EventRegistry.SERVER_STOPPING_EVENTS.add(new OnServerStopping());
        EventRegistry.SERVER_ABOUT_TO_START_EVENTS.add(new OnServerAboutToStart());
        EventRegistry.PLAYER_RIGHT_CLICK_BLOCK_EVENTS.add(new OnPlayerRightClickBlock());
        EventRegistry.PLAYER_RIGHT_CLICK_ITEM_EVENTS.add(new OnPlayerRightClickItem());
        EventRegistry.PLAYER_PLACE_BLOCK_EVENTS.add(new OnPlayerPlaceBlock());
        EventRegistry.PLAYER_LOGGED_IN_EVENTS.add(new OnPlayerLoggedIn());
        EventRegistry.PLAYER_LEFT_CLICK_BLOCK_EVENTS.add(new OnPlayerLeftClickBlock());

        // The common config is always registered and stored, which is what commonSetup and
        // getCommonConfig rely on.
        common_config = ConfigRegistry.register(this, ConfigType.COMMON, new TSCommonConfig(), "trafficsimulator-common.toml");
        // The client config is registered only on a client, so a dedicated server never creates
        // the client config file.
        if (clientSide) {
            client_config = ConfigRegistry.register(this, ConfigType.CLIENT, new TSClientConfig(), "trafficsimulator-client.toml");
        }
    }

    @Override
    public void commonSetup(boolean clientSide) {
        // Relies on init having assigned common_config; this step copies that config into
        // CommonConfigValues for the rest of the mod.
        CommonConfigValues.init(common_config);
    }

    @Override
    public void clientSetup() {
        // Reads the entity and tile entity types that init stored, so this must run after init or
        // it would register renderers for unset types.
        ClientRegistry.registerEntityRenderingHandler(this, TSEntityTypes.VEHICLE_ENTITY, new VehicleRenderer());

        // Each of the twelve tile entity types registered in init gets its own renderer here, one
        // per type.
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.NODE_TILE_ENTITY, new NodeTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.TRAFFIC_LIGHT_CONTROL_BOX_TILE_ENTITY, new TrafficLightControlBoxTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.TRAFFIC_LIGHT_TILE_ENTITY, new TrafficLightTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.DETECTOR_TILE_ENTITY, new DetectorTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.POLE_TILE_ENTITY, new PoleTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.CROSSING_GATE_TILE_ENTITY, new CrossingGateTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.SPEAKER_TILE_ENTITY, new SpeakerTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.SIGN_TILE_ENTITY_LEGACY, new SignTileEntityRendererLegacy());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.SIGN_TILE_ENTITY, new SignTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.DISPLAY_TILE_ENTITY, new DisplayTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.MODEL_EXHIBIT_TILE_ENTITY, new ModelExhibitTileEntityRenderer());
        ClientRegistry.bindTileEntityRenderer(this, TSTileEntities.CONTROLLER_TILE_ENTITY, new ControllerTileEntityRenderer());

        // A single OnClientInput object is added to both the key and the mouse scroll lists, so
        // any state it holds is shared between the two kinds of input.
        OnClientInput onClientInput = new OnClientInput();
        // Client tick and render handlers are added only here, so they exist only where
        // clientSetup runs.
        EventRegistry.CLIENT_TICK_EVENTS.add(new OnClientTick());
        EventRegistry.KEY_INPUT_EVENTS.add(onClientInput);
        EventRegistry.MOUSE_SCROLL_EVENTS.add(onClientInput);
        EventRegistry.RENDER_WORLD_LAST_EVENTS.add(new OnRenderWorldLast());
        EventRegistry.RENDER_GAME_OVERLAY_TEXT_EVENTS.add(new OnRenderGameOverlay());

        // Registers the key named "settings" with null and the integer code 82 passed as given.
        ClientRegistry.registerKey(this, "settings", null, 82);

        // Runs last, after every item in TSItems has been registered during init.
        TSItems.registerItemModelPredicates();
    }

    /**
     * Returns null if no TrafficSimulator has been constructed yet.
     */
    public static TrafficSimulator getInstance() {
        return instance;
    }

    /**
     * Reads through the static instance, so it throws a NullPointerException before construction
     * and returns null before init has run.
     */
    public static TSCommonConfig getCommonConfig() {
        return instance.common_config;
    }

    /**
     * Returns null on a server, and on a client before init, because client_config is only set by
     * init on a client.
     */
    public static TSClientConfig getClientConfig() {
        return instance.client_config;
    }
}
