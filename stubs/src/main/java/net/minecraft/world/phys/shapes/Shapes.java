// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.Shapes): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.AABB;

/** Shape factories. */
public class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(Collections.singletonList(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = new VoxelShape(Collections.emptyList());

    /** block() */
    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** empty() */
    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    /** create(AABB) */
    public static VoxelShape m_83064_(AABB box) {
        return m_83048_(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_);
    }

    /** box(x1, y1, z1, x2, y2, z2): a box shape, empty when it has no volume */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (!(x2 - x1 < 1.0E-7D) && !(y2 - y1 < 1.0E-7D) && !(z2 - z1 < 1.0E-7D)) {
            return new VoxelShape(Collections.singletonList(new AABB(x1, y1, z1, x2, y2, z2)));
        }
        return EMPTY;
    }

    /**
     * join(VoxelShape, VoxelShape, BooleanOp). The stand-in keeps shapes as box lists, so it joins by the union
     * (the operator the project passes, OR); other operators are not modelled.
     */
    public static VoxelShape m_83113_(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(true, false) && op.apply(false, true) && op.apply(true, true) && !op.apply(false, false)) {
            List<AABB> l = new ArrayList<>(a.toAabbs());
            l.addAll(b.toAabbs());
            return new VoxelShape(l);
        }
        throw new UnsupportedOperationException("The stand-in joins shapes only by union");
    }
}
