/*
 * Forge entry point that hosts a list of sub-mods, picks a side-specific proxy and, in its
 * constructor, attaches every per-mod deferred register to the mod event bus. The order matters:
 * proxy.init runs each Mod's init first, so anything those calls put into the registry maps is
 * present when the loops below read them. Block items are then created from
 * BlockRegistry.BLOCK_ITEMS. Later lifecycle events pass through the same proxy, which walks the
 * shared static mods list.
 */
package com.synotor.cmf;

import com.synotor.cmf.block.BlockRegistry;
import com.synotor.cmf.entity.EntityRegistry;
import com.synotor.cmf.event.CMFEvents;
import com.synotor.cmf.item.ItemGroup;
import com.synotor.cmf.item.ItemRegistry;
import com.synotor.cmf.network.Network;
import com.synotor.cmf.tileentity.TileEntityRegistry;
import com.synotor.cmf.world.ServerProxy;
import com.synotor.trafficsim.TrafficSimulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

import org.apache.maven.artifact.versioning.ArtifactVersion;

@net.minecraftforge.fml.common.Mod(CommonModFoundation.MOD_ID)
public class CommonModFoundation {
    
    public static final String MOD_ID = "commonmodfoundation";
    /**
     * Contract each hosted sub-mod implements; getModId keys its entries in the registry maps, and
     * the hooks are driven by the proxy during construction, common setup and client setup.
     */
    public static abstract class Mod {
        public abstract String getModId();
        public abstract void init(boolean client);
        public abstract void commonSetup(boolean client);
        public abstract void clientSetup();
    }
    /**
     * Built in the static initializer, so the proxy exists before the constructor runs;
     * DistExecutor builds ClientProxy on the client and ServerProxy otherwise.
     */
    private static CommonProxy proxy = DistExecutor.runForDist(() -> ClientProxy::new, () -> ServerProxy::new);
    /**
     * Insertion order is the order in which every proxy hook visits the mods.
     */
    private static ArrayList<Mod> mods = new ArrayList<>();
    public CommonModFoundation() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Added before proxy.init so it receives init and gets its block items created; a mod
        // added through registerMod after this constructor misses both steps.
        mods.add(new TrafficSimulator());
        proxy.init();

        for (DeferredRegister<Block> reg : BlockRegistry.BLOCKS.values())
            reg.register(eventBus);
        for (DeferredRegister<Item> itm : ItemRegistry.ITEMS.values())
            itm.register(eventBus);
        for (Mod _mod : mods) {
            List<BlockRegistry.BlockItemDef> list = BlockRegistry.BLOCK_ITEMS.get(
                    _mod.getModId());
            // Null when the mod asked for no block items.
            if (list == null) continue;
            for (BlockRegistry.BlockItemDef bid : list)
                ItemRegistry.registerBlockItem(_mod, bid.name, bid.block, bid.addToCreativeTab);
        }
        for (DeferredRegister<BlockEntityType<?>> tile : TileEntityRegistry.TILE_ENTITIES.values())
            tile.register(eventBus);
        for (DeferredRegister<EntityType<?>> et : EntityRegistry.ENTITY_TYPES_MAP.values())
            et.register(eventBus);
        ItemGroup.TABS.register(eventBus);
        proxy.setup();

        // Register the setup methods for modloading
        eventBus.addListener(this::commonSetup);
        // Registered on every side, but the loader fires the client setup event only on the
        // client.
        eventBus.addListener(this::clientSetup);
        // These two go on the game event bus, unlike the lifecycle listeners above, which use the
        // mod bus.
        MinecraftForge.EVENT_BUS.register(new CMFEvents());
        MinecraftForge.EVENT_BUS.register(this);
    }

    public void commonSetup(FMLCommonSetupEvent event) {
        // Networking is set up before any Mod's commonSetup hook runs.
        Network.init();
        proxy.commonSetup();
    }
    private void clientSetup(final FMLClientSetupEvent event) {
        proxy.clientSetup();
        // The work is queued to run on the main thread after the parallel setup phase, rather than
        // inside this handler.
        event.enqueueWork(ItemRegistry::registerItemModelPredicates);
    }
    public static boolean isModLoaded(String id) {
        return ModList.get().isLoaded(id);
    }
    public static String getModVersion(String id) {
        Optional<? extends ModContainer> container = ModList.get().getModContainerById(id);
        // Returns null when no mod with that id is loaded.
        if (container.isEmpty()) return null;
        ArtifactVersion version = container.get().getModInfo().getVersion();
        // Keeps only the three numeric parts, e.g. 1.4.2-beta gives "1.4.2", and a version of 2.1
        // gives "2.1.0" because Maven reports a missing incremental part as 0.
        return version.getMajorVersion() + "." + version.getMinorVersion() + "." + version.getIncrementalVersion();
    }
    /**
     * Returns the live list itself, so callers that change it change which mods the proxy visits.
     */
    public static ArrayList<Mod> getMods() {
        return mods;
    }
    public static void registerMod(Mod mod) {
        mods.add(mod);
    }
}
