// Stand-in for Forge 47 (net.minecraftforge.fml.config.ModConfig): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.ModContainer;

/**
 * A mod's config file. Configs of a type are loaded from a folder (COMMON and CLIENT: config/ in the
 * game directory) by {@link #loadConfigs}: an absent file is written with the defaults, a present one
 * is read and corrected to the spec. The file config autosaves, so a value set is written at once.
 */
public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER;
    }

    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static final Map<Type, Path> LOADED_DIRS = new EnumMap<>(Type.class);

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;
    private final ModContainer container;
    private CommentedFileConfig configData;

    public ModConfig(final Type type, final IConfigSpec<?> spec, final ModContainer container, final String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        this.container = container;
    }

    public Type getType() {
        return type;
    }

    public String getModId() {
        return container.getModId();
    }

    /** The file this config was loaded from (null before loading). */
    public Path getFullPath() {
        return configData == null ? null : configData.getNioPath();
    }

    /** Called by ModContainer.addConfig: loads it at once when its type was already loaded. */
    public static synchronized void track(ModConfig config) {
        CONFIGS.add(config);
        Path dir = LOADED_DIRS.get(config.type);
        if (dir != null) config.load(dir);
    }

    /** Loads (or reloads from another folder) every config of this type. */
    public static synchronized void loadConfigs(Type type, Path configDir) {
        LOADED_DIRS.put(type, configDir);
        for (ModConfig c : new ArrayList<>(CONFIGS)) {
            if (c.type == type) c.load(configDir);
        }
    }

    public static synchronized List<ModConfig> getConfigs() {
        return new ArrayList<>(CONFIGS);
    }

    private void load(Path configDir) {
        if (configData != null) configData.close();
        Path file = configDir.resolve(fileName);
        try {
            java.nio.file.Files.createDirectories(file.getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .autosave()
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY)
                .writingMode(WritingMode.REPLACE)
                .build();
        data.load();
        if (!spec.isCorrect(data)) {
            spec.correct(data);
            data.save();
        }
        configData = data;
        spec.acceptConfig(data);
    }
}
