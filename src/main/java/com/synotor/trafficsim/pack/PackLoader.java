/*
 * Discovers content packs inside jar files in the game's mods folder and fills each pack with the
 * types its config files describe. loadPacks resets the static registry and asks a PackReader for
 * each jar's pack.txt. It keys each pack it finds by its id, then runs one config reader per
 * content folder over the jar's zip entries through readFilesInZipDirectory. Wheel configs are
 * read for every pack before any other folder of any pack. The getAll methods then merge one kind
 * of type from all registered packs into a fresh list, so they see only what the last loadPacks
 * call registered.
 */
package com.synotor.trafficsim.pack;

import com.synotor.cmf.util.FileUtil;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.sound.TSSoundProperties;
import com.synotor.trafficsim.pack.configreaders.AnimationConfigReader;
import com.synotor.trafficsim.pack.configreaders.BulbConfigReader;
import com.synotor.trafficsim.pack.configreaders.ControllerConfigReader;
import com.synotor.trafficsim.pack.configreaders.DisplayConfigReader;
import com.synotor.trafficsim.pack.configreaders.GateConfigReader;
import com.synotor.trafficsim.pack.configreaders.ImageConfigReader;
import com.synotor.trafficsim.pack.configreaders.PackFileReader;
import com.synotor.trafficsim.pack.configreaders.PackLineReader;
import com.synotor.trafficsim.pack.configreaders.PackReader;
import com.synotor.trafficsim.pack.configreaders.ProgramConfigReader;
import com.synotor.trafficsim.pack.configreaders.RoadConfigReader;
import com.synotor.trafficsim.pack.configreaders.RoadPaintConfigReader;
import com.synotor.trafficsim.pack.configreaders.SignConfigReader;
import com.synotor.trafficsim.pack.configreaders.SkinConfigReader;
import com.synotor.trafficsim.pack.configreaders.SpawnGroupConfigReader;
import com.synotor.trafficsim.pack.configreaders.SpeakerConfigReader;
import com.synotor.trafficsim.pack.configreaders.SymbolConfigReader;
import com.synotor.trafficsim.pack.configreaders.TSSoundPropertiesConfigReader;
import com.synotor.trafficsim.pack.configreaders.TrafficLightConfigReader;
import com.synotor.trafficsim.pack.configreaders.TrafficLightCycleConfigReader;
import com.synotor.trafficsim.pack.configreaders.VehicleConfigReader;
import com.synotor.trafficsim.pack.configreaders.WheelConfigReader;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.collision.BlockObstacleType;
import com.synotor.trafficsim.simulation.canvas.display.DisplayType;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.roads.RoadType;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaintType;
import com.synotor.trafficsim.simulation.signs.SymbolType;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.WheelType;
import com.synotor.trafficsim.tileentity.controller.ControllerType;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;
import com.synotor.trafficsim.tileentity.speaker.SpeakerType;
import com.synotor.trafficsim.util.math.MathUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nullable;

public class PackLoader {

    /**
     * Root folder inside each jar for pack.txt and for every content folder except skins; the
     * trailing slash makes paths built from it count as folder paths in readFilesInZipDirectory.
     */
    private static final String PACK_PATH = "assets/trafficsim/";
    /**
     * Set on each loadPacks call; when false, loadPackRest skips symbols, signs, sound properties
     * and pack assets.
     */
    private static boolean clientSideLoading;
    /**
     * Registry of loaded packs keyed by pack id; a later jar whose pack has the same id replaces
     * the earlier one, and which one survives depends on the order listFiles returns.
     */
    private static HashMap<String, Pack> packs = new HashMap<String, Pack>();

    public static void loadPacks(boolean clientSideLoading) {

        // Both the registry and PackSync are emptied first, so a reload starts from nothing rather
        // than merging with the previous load.
        packs.clear();
        PackSync.clear();
        PackLoader.clientSideLoading = clientSideLoading;

        String gameDirectory = FileUtil.getGameDirectory();
        File modDirectory = new File(gameDirectory, "mods");
        // Without a mods folder nothing is scanned and the just-cleared registry stays empty.
        if (!modDirectory.exists()) {
            return;
        }

        // Only .jar files are probed; a jar whose pack.txt read does not finish yields null and is
        // skipped.
        for (File modFile : modDirectory.listFiles()) {
            if (modFile.getName().endsWith(".jar")) {
                Pack pack = tryLoadPackFromFiles(modFile);
                if (pack != null) {
                    // The jar is stored on the pack because every later folder read goes back to
                    // it through getModFile.
                    pack.setModFile(modFile);
                    packs.put(pack.getId(), pack);
                }
            }
        }

        //wheels need to be loaded first
        for (Pack pack : packs.values()) {
            loadPackWheels(pack);
        }

        // Starts only after the wheel loop has finished for all packs, so every pack's wheels are
        // loaded before any other folder is read.
        for (Pack pack : packs.values()) {
            loadPackRest(pack);
        }

        System.out.println("Traffic Simulator - " + packs.size() + " packs loaded.");
    }

    /**
     * Reads every entry in path or below it whose name ends with the extension; path must end with
     * a slash to act as a folder, e.g. "assets/trafficsim/wheels/" matches
     * "assets/trafficsim/wheels/a/b.txt".
     */
    public static void readFilesInZipDirectoryIncludeSubfolders(File modFile, String path, String fileExtenstion, PackLineReader lineReader) {
        readFilesInZipDirectory(modFile, path, fileExtenstion, lineReader, true);
    }

    /**
     * Reads only the entry whose full name equals path, such as PACK_PATH + "pack.txt", with no
     * extension filter.
     */
    public static void readFileInZipDirectory(File modFile, String path, PackLineReader lineReader) {
        readFilesInZipDirectory(modFile, path, null, lineReader, false);
    }

    /**
     * Opens the jar as a zip, walks its entries in zip order and hands each matching file to
     * lineReader, stopping once the reader reports it is finished. Any exception, including one
     * thrown by the reader, is printed and ends the scan, leaving what was read so far in place.
     */
    private static void readFilesInZipDirectory(File modFile, String path, @Nullable String fileExtenstion, PackLineReader lineReader, boolean includeSubfolders) {
        try {
            try (ZipFile zip = new ZipFile(modFile)) {
                Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
                while (zipFileEntries.hasMoreElements()) {
                    ZipEntry entry = zipFileEntries.nextElement();
                    // The file name is the part after the last slash and zipPath the folder part
                    // before it; for "assets/trafficsim/vehicles/car.txt" that is "car.txt" and
                    // "assets/trafficsim/vehicles/".
                    String[] zipEntryPath = entry.getName().split("/");
                    String currentEntryName = zipEntryPath[zipEntryPath.length - 1];

                    String zipPath = entry.getName().substring(0, entry.getName().length() - currentEntryName.length());

                    // An empty path or one ending in a slash is treated as a folder to scan; any
                    // other path names one exact entry.
                    boolean isDirectoryPath = path.isEmpty() || path.endsWith("/");

                    // For an exact-entry path this test always passes and the name check below
                    // decides; for a folder, subfolders match by prefix when includeSubfolders is
                    // set, otherwise the folder must be equal.
                    boolean isCorrectFolder = !isDirectoryPath || (includeSubfolders ? zipPath.startsWith(path) : (zipPath.equals(path)));

                    // Directory entries are skipped even when their names match.
                    if (isCorrectFolder
                            && (fileExtenstion == null || entry.getName().endsWith(fileExtenstion))
                            && (isDirectoryPath || path.equals(entry.getName())) && !entry.isDirectory()) {

                        BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));

                        // A PackFileReader gets the raw byte stream once per file; other readers
                        // get the file as UTF-8 lines.
                        if (lineReader instanceof PackFileReader) {
                            ((PackFileReader) lineReader).read(currentEntryName, is);
                        } else {
                            BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                            // beginRead and endRead are called around every single file, not once
                            // per scan, and each line arrives with its file name.
                            lineReader.beginRead();
                            for (String line = r.readLine(); line != null; line = r.readLine()) {
                                lineReader.readLine(currentEntryName, line);
                            }
                            lineReader.endRead();

                            r.close();
                        }

                        // Checked after each matching file; a finished reader ends the scan early,
                        // and try-with-resources still closes the zip.
                        if (lineReader.isFinished()) {
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadPackWheels(Pack pack) {
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "wheels/", ".txt", new WheelConfigReader(pack));
    }

    /**
     * Folders are read one after another in this order, each with a fresh reader bound to the
     * pack, so each reader runs after every folder listed above it for this pack.
     */
    private static void loadPackRest(Pack pack) {
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "vehicles/", ".txt", new VehicleConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "gates/", ".txt", new GateConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "controllers/", ".txt", new ControllerConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "speakers/", ".txt", new SpeakerConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "displays/", ".txt", new DisplayConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "trafficlights/", ".txt", new TrafficLightConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "bulbs/", ".txt", new BulbConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "images/", ".txt", new ImageConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "spawngroups/", ".json", new SpawnGroupConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "programs/", ".json", new ProgramConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "tsanimations/", ".json", new AnimationConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "trafficlightcycles/", ".json", new TrafficLightCycleConfigReader(pack));
        // Skins are the only folder outside PACK_PATH: .png files under the pack's own asset
        // namespace, assets/<pack id>/textures/skin/.
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), "assets/" + pack.getId() + "/textures/skin/", ".png", new SkinConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "roads/", ".txt", new RoadConfigReader(pack));
        readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "roadpaint/", ".txt", new RoadPaintConfigReader(pack));

        // These readers and PackAssetLoader run only when loadPacks was called with true.
        if (clientSideLoading) {
            readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "symbols/", ".txt", new SymbolConfigReader(pack));
            readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "signs/", ".txt", new SignConfigReader(pack));
            readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), PACK_PATH + "soundproperties/", ".txt", new TSSoundPropertiesConfigReader(pack));
            PackAssetLoader.loadPackAssets(pack);
        }
    }

    /**
     * Returns the pack PackReader built from the jar's pack.txt, or null when the reader did not
     * finish, which includes a jar without that entry.
     */
    @Nullable
    private static Pack tryLoadPackFromFiles(File modFile) {
        PackReader packReader = new PackReader();
        readFileInZipDirectory(modFile, PACK_PATH + "pack.txt", packReader);
        if (packReader.isFinished()) {
            return packReader.currentPack;
        }
        return null;
    }

    /**
     * Picks one skin per seat position, each drawn independently from all packs' skins, so seats
     * can share a skin; with no skins loaded the array keeps only nulls.
     */
    public static TSTexture[] getRandomSkins(VehicleType vehicleType) {
        TSTexture[] skins = new TSTexture[vehicleType.seatPositions.length];
        List<TSTexture> allSkins = getAllSkins();
        if (allSkins.isEmpty()) {
            return skins;
        }

        for (int i = 0; i < skins.length; i++) {
            skins[i] = allSkins.get(MathUtil.randomInt(allSkins.size() - 1, 0));
        }
        return skins;
    }

    @Nullable
    public static Pack getPack(String name) {
        return packs.get(name);
    }

    /**
     * Returns the HashMap's live values view, not a copy, so it changes when loadPacks clears and
     * refills the registry.
     */
    public static Collection<Pack> getAllPacks() {
        return packs.values();
    }

    /**
     * This and each getAll method below build a new list of one kind of type from every pack,
     * ordered by the registry's HashMap iteration, which has no fixed order.
     */
    public static List<VehicleType> getAllVehicleTypes() {
        return new PackCollector<VehicleType>().getCollection((pack) -> pack.getVehicleTypes());
    }

    public static List<WheelType> getAllWheelTypes() {
        return new PackCollector<WheelType>().getCollection((pack) -> pack.getWheelTypes());
    }

    public static List<CrossingGateType> getAllCrossingGates() {
        return new PackCollector<CrossingGateType>().getCollection((pack) -> pack.getCrossingGates());
    }

    public static List<SpeakerType> getAllSpeakerTypes() {
        return new PackCollector<SpeakerType>().getCollection((pack) -> pack.getSpeakerTypes());
    }

    public static List<DisplayType> getAllDisplayTypes() {
        return new PackCollector<DisplayType>().getCollection((pack) -> pack.getDisplayTypes());
    }

    public static List<BlockObstacleType> getAllBlockObstacleTypes() {
        return new PackCollector<BlockObstacleType>().getCollection((pack) -> pack.getBlockObstacleTypes());
    }

    public static List<TrafficLightType> getAllTrafficLightTypes() {
        return new PackCollector<TrafficLightType>().getCollection((pack) -> pack.getTrafficLightTypes());
    }

    public static List<TSTexture> getAllSkins() {
        return new PackCollector<TSTexture>().getCollection((pack) -> pack.getSkins());
    }

    public static List<SymbolType> getAllSymbols() {
        return new PackCollector<SymbolType>().getCollection((pack) -> pack.getSymbols());
    }

    public static List<RoadType> getAllRoadTypes() {
        return new PackCollector<RoadType>().getCollection((pack) -> pack.getRoadTypes());
    }

    public static List<RoadPaintType> getAllRoadPaintTypes() {
        return new PackCollector<RoadPaintType>().getCollection((pack) -> pack.getRoadPaintTypes());
    }

    public static List<TSFixedImage> getAllTSImages() {
        return new PackCollector<TSFixedImage>().getCollection((pack) -> pack.getImages());
    }

    public static List<ControllerType> getAllControllers() {
        return new PackCollector<ControllerType>().getCollection((pack) -> pack.getControllers());
    }

    public static List<TSSoundProperties> getAllSoundProperties() {
        return new PackCollector<TSSoundProperties>().getCollection((pack) -> pack.getSoundProperties());
    }

    public static List<TrafficLightCycle> getAllTrafficLightCycles() {
        return new PackCollector<TrafficLightCycle>().getCollection((pack) -> pack.getTrafficLightCycles());
    }

    public static List<Program> getAllPrograms() {
        return new PackCollector<Program>().getCollection((pack) -> pack.getPrograms());
    }

    public static List<Animation> getAllAnimations() {
        return new PackCollector<Animation>().getCollection((pack) -> pack.getAnimations());
    }

    public static List<SpawningGroup> getAllSpawnGroups() {
        return new PackCollector<SpawningGroup>().getCollection((pack) -> pack.getSpawnGroups());
    }

    /**
     * Concatenates the collection that f extracts from each registered pack into a new ArrayList;
     * an empty registry gives an empty list.
     */
    private static final class PackCollector<T> {
        List<T> getCollection(final Function<Pack, Collection<T>> f) {
            final List<T> result = new ArrayList<T>();
            for (Pack pack : PackLoader.getAllPacks()) {
                result.addAll(f.apply(pack));
            }
            return result;
        }
    }

}
