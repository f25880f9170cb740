// Stand-in for Forge 47's mod loader (net.minecraftforge.fml.ModLoader): not the real thing. A plain re-creation of what the project needs.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mods, as Forge does before the game starts:
 * <ol>
 * <li>sets the game directory (FMLPaths) and the dist, and initialises the game's own registry
 * entries (the vanilla holder classes);</li>
 * <li>reads every META-INF/mods.toml on the classpath and finds, in the same classpath root, the
 * classes annotated {@link Mod} and {@link Mod.EventBusSubscriber};</li>
 * <li>constructs each mod, in mods.toml order, with FMLJavaModLoadingContext answering that mod's
 * bus, then registers that mod's event-bus subscriber classes (bus and dist respected);</li>
 * <li>fires {@link RegisterEvent} per registry (blocks, items, block-entity types, entity types,
 * creative mode tabs, others) on every mod bus;</li>
 * <li>loads the COMMON (and on the client CLIENT) configs from config/;</li>
 * <li>posts FMLCommonSetupEvent, then FMLClientSetupEvent (client) or FMLDedicatedServerSetupEvent,
 * each followed by the work the listeners enqueued.</li>
 * </ol>
 * The mods are loaded once per process; a later call only moves the game directory (and the config
 * files read) to the new folder.
 */
public class ModLoader {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String[] VANILLA_HOLDERS = {
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.entity.EntityType",
    };

    private static final List<FMLModContainer> MODS = new ArrayList<>();
    private static boolean loaded = false;

    public static synchronized void loadMods(Path gameDir, boolean client) {
        FMLPaths.loadAbsolutePaths(gameDir);
        if (loaded) {
            loadConfigs();
            return;
        }
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ClassLoader cl = classLoader();
        bootstrapVanilla(cl);

        ModList.get().add(new FMLModContainer(new ModInfo(null, "minecraft", "Minecraft", "1.20.1"), null));
        ModList.get().add(new FMLModContainer(new ModInfo(null, "forge", "Forge", "47.2.0"), null));

        Map<String, List<Class<?>>> subscribers = new LinkedHashMap<>();
        for (ModFileInfo file : readModFiles(cl)) {
            Map<String, Class<?>> modClasses = new LinkedHashMap<>();
            List<Class<?>> subscriberClasses = new ArrayList<>();
            scan(((ModFile) file.getFile()).getRoot(), cl, modClasses, subscriberClasses);
            String firstMod = file.getMods().isEmpty() ? "" : file.getMods().get(0).getModId();
            for (Class<?> c : subscriberClasses) {
                String modid = c.getAnnotation(Mod.EventBusSubscriber.class).modid();
                subscribers.computeIfAbsent(modid.isEmpty() ? firstMod : modid, k -> new ArrayList<>()).add(c);
            }
            for (var info : file.getMods()) {
                Class<?> modClass = modClasses.get(info.getModId());
                if (modClass == null) {
                    throw new IllegalStateException("The mod " + info.getModId() + " of " + file.getFile().getFilePath()
                            + " has no class annotated @Mod(\"" + info.getModId() + "\")");
                }
                FMLModContainer container = new FMLModContainer(info, modClass);
                ModList.get().add(container);
                MODS.add(container);
            }
        }

        for (FMLModContainer container : MODS) {
            container.constructMod();
            injectSubscribers(container, subscribers.getOrDefault(container.getModId(), Collections.emptyList()));
        }

        for (ForgeRegistry<?> registry : ForgeRegistries.inLoadOrder()) {
            for (FMLModContainer container : MODS) {
                container.acceptEvent(new RegisterEvent(registry));
            }
        }

        loadConfigs();

        List<Runnable> work = new ArrayList<>();
        for (FMLModContainer container : MODS) container.acceptEvent(new FMLCommonSetupEvent(container, work));
        ParallelDispatchEvent.runWork(work);
        for (FMLModContainer container : MODS) {
            container.acceptEvent(client ? new FMLClientSetupEvent(container, work) : new FMLDedicatedServerSetupEvent(container, work));
        }
        ParallelDispatchEvent.runWork(work);
        loaded = true;
    }

    /** Posts an event on the bus of every mod, in load order. */
    public static void postModBusEvent(Event e) {
        for (FMLModContainer container : new ArrayList<>(MODS)) container.acceptEvent(e);
    }

    private static void loadConfigs() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        ModConfig.loadConfigs(ModConfig.Type.COMMON, configDir);
        if (FMLEnvironment.dist == Dist.CLIENT) ModConfig.loadConfigs(ModConfig.Type.CLIENT, configDir);
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ModLoader.class.getClassLoader();
    }

    /** Runs the static initialisers of the vanilla holder classes, which register the game's own entries. */
    private static void bootstrapVanilla(ClassLoader cl) {
        for (String name : VANILLA_HOLDERS) {
            try {
                Class.forName(name, true, cl);
            } catch (ClassNotFoundException e) {
                // this part of the game is not in the stand-in: nothing to register
            }
        }
    }

    private static void injectSubscribers(FMLModContainer container, List<Class<?>> classes) {
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            boolean onThisDist = false;
            for (Dist d : sub.value()) onThisDist |= d == FMLEnvironment.dist;
            if (!onThisDist) continue;
            if (sub.bus() == Mod.EventBusSubscriber.Bus.MOD) {
                container.getEventBus().register(c);
            } else {
                MinecraftForge.EVENT_BUS.register(c);
            }
        }
    }

    /** Every META-INF/mods.toml on the classpath, parsed, in classpath order. */
    private static List<ModFileInfo> readModFiles(ClassLoader cl) {
        List<ModFileInfo> files = new ArrayList<>();
        try {
            Enumeration<URL> urls = cl.getResources("META-INF/mods.toml");
            List<Path> seen = new ArrayList<>();
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                Path root = rootOf(url);
                if (seen.contains(root)) continue;
                seen.add(root);
                ModFileInfo info = new ModFileInfo(new ModFile(root));
                try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    Config toml = TomlFormat.instance().createParser().parse(reader);
                    List<?> mods = toml.getOrElse("mods", Collections.emptyList());
                    for (Object o : mods) {
                        UnmodifiableConfig mod = (UnmodifiableConfig) o;
                        String modId = mod.get("modId");
                        if (modId == null) throw new IllegalStateException("A [[mods]] entry without modId in " + url);
                        new ModInfo(info, modId, mod.get("displayName"), mod.getOrElse("version", "1"));
                    }
                }
                files.add(info);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (files.isEmpty()) throw new IllegalStateException("No META-INF/mods.toml on the classpath");
        return files;
    }

    /** The classpath root (folder or jar) the resource was found in. */
    private static Path rootOf(URL url) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                JarURLConnection conn = (JarURLConnection) url.openConnection();
                return Paths.get(conn.getJarFileURL().toURI());
            }
            // .../META-INF/mods.toml -> ...
            return Paths.get(url.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Finds the classes of a classpath root annotated @Mod or @Mod.EventBusSubscriber. */
    private static void scan(Path root, ClassLoader cl, Map<String, Class<?>> modClasses, List<Class<?>> subscriberClasses) {
        List<String> candidates = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (!rel.endsWith(".class") || rel.endsWith("module-info.class") || rel.endsWith("package-info.class")) continue;
                byte[] bytes = Files.readAllBytes(p);
                if (contains(bytes, MOD_DESC) || contains(bytes, SUBSCRIBER_DESC)) {
                    candidates.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Collections.sort(candidates);
        for (String name : candidates) {
            Class<?> c;
            try {
                c = Class.forName(name, false, cl);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) {
                Class<?> old = modClasses.put(mod.value(), c);
                if (old != null) throw new IllegalStateException("Two @Mod classes for " + mod.value() + ": " + old.getName() + ", " + c.getName());
            }
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscriberClasses.add(c);
        }
    }

    private static boolean contains(byte[] haystack, String needle) {
        byte[] n = needle.getBytes(StandardCharsets.UTF_8);
        outer:
        for (int i = 0; i <= haystack.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) {
                if (haystack[i + j] != n[j]) continue outer;
            }
            return true;
        }
        return false;
    }
}
