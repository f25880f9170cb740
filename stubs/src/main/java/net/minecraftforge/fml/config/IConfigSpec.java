// Stand-in for Forge 47 (net.minecraftforge.fml.config.IConfigSpec): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

/** A config's layout: takes the loaded data and corrects it to the spec. */
public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Makes the values read from and write to this data. */
    void acceptConfig(CommentedConfig data);

    boolean isCorrect(CommentedConfig commentedFileConfig);

    /** Fixes missing, mistyped or out-of-range values (and comments); returns how many entries changed. */
    int correct(CommentedConfig commentedFileConfig);
}
