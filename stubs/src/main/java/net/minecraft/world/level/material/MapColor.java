// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.MapColor): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.material;

/** Map colours of blocks. */
public class MapColor {
    private static final MapColor[] MATERIAL_COLORS = new MapColor[64];

    /** NONE */
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor SNOW = new MapColor(8, 16777215);
    public static final MapColor STONE = new MapColor(11, 7368816);
    /** COLOR_BLACK */
    public static final MapColor f_283927_ = new MapColor(29, 1644825);

    public final int col;
    public final int id;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        MATERIAL_COLORS[id] = this;
    }

    /** calculateRGBColor(Brightness): ABGR with the brightness applied, 0 for NONE */
    public int m_284280_(Brightness brightness) {
        if (this == f_283808_) return 0;
        int i = brightness.modifier;
        int r = (col >> 16 & 255) * i / 255;
        int g = (col >> 8 & 255) * i / 255;
        int b = (col & 255) * i / 255;
        return -16777216 | b << 16 | g << 8 | r;
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }
    }
}
