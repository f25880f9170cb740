package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.CustomTileEntity;
import com.synotor.cmf.tileentity.TileEntityRegistry;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.simulation.signs.SignData;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Rendering: a legacy pole sign is drawn from the sign data of its name. In its own class
 * (own JVM), because loaded sign data stays for the whole process.
 */
class PoleSignJobsTest {

    @Test
    void poleSignIsDrawnOnceAPackDefinesItsSignData(@TempDir Path dir) throws IOException {
        DeviceJobsTest.writePoleWorld(dir);
        String without = Game.run(dir, "tick 2", "render");
        Game.installPack(dir, "testpack");
        // the mods are loaded once per JVM, so the pack comes in through a content reload
        String with = Game.run(dir, "/trafficsim reloadcontent", "tick 2", "render");

        Matcher bare = Pattern.compile("block entity trafficsim:pole \\(\\w+\\): (\\d+) vertices").matcher(without);
        Matcher signed = Pattern.compile("block entity trafficsim:pole \\(\\w+\\): (\\d+) vertices").matcher(with);
        assertTrue(bare.find() && signed.find(), without + with);
        // the pack's sign "stop" (its image and rectangles) and the attachment's own text label
        assertTrue(Integer.parseInt(signed.group(1)) > Integer.parseInt(bare.group(1)), without + with);
        assertFalse(without.contains("block entity text \"STOP\""), without);
        assertTrue(with.contains("block entity text \"STOP\""), with);
    }

    /** A sign saved in the old size-based format, every pixel the palette's red (index 4), is read back red. */
    @Test
    void signInTheOldSizeFormatKeepsItsPaletteColours() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putString("name", "old");
        nbt.putByte("size", (byte) 1);
        byte[] pixels = new byte[16 * 16];
        Arrays.fill(pixels, (byte) 4);
        nbt.putByteArray("pixels", pixels);
        assertEquals(SignData.SIGN_COLORS[4].getRGBInt(), SignData.of(nbt).getColorAt(3, 5));
    }

    /** A block entity whose wrapper class has no no-argument constructor cannot be made: the failure shows at creation. */
    @Test
    void blockEntityWhoseWrapperCannotBeInstantiatedFailsAtCreation() {
        TileEntityRegistry.TYPES.put("no_default_constructor", () -> new BlockEntityType<CustomTileEntity>(null, Set.of(), null));
        WrapperTileEntity wrapper = new NoDefaultConstructorTileEntity(null);
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new CustomTileEntity(wrapper, new net.minecraft.core.BlockPos(0, 64, 0), null));
        assertTrue(e.getMessage().contains(NoDefaultConstructorTileEntity.class.getName()), e.getMessage());
    }

    public static class NoDefaultConstructorTileEntity extends WrapperTileEntity {
        public NoDefaultConstructorTileEntity(BlockEntity tileEntity) {
            super(tileEntity);
        }

        @Override
        public String getName() {
            return "no_default_constructor";
        }
    }
}
