// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.LevelResource): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.storage;

/** A folder or file inside the world folder. */
public class LevelResource {
    /** ROOT: the world folder itself (resolves to "<world>/.") */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
