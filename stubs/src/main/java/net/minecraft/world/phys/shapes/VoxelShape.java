// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.VoxelShape): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.AABB;

/** A block shape, kept as the union of its boxes (block-local coordinates, 0..1 for a full block). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("An empty shape has no bounds");
        AABB b = boxes.get(0);
        for (AABB a : boxes) b = b.m_82367_(a);
        return b;
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> l = new ArrayList<>();
        for (AABB a : boxes) l.add(a.move(x, y, z));
        return new VoxelShape(l);
    }

    /** Whether the shape covers the whole unit cube. */
    public boolean isFullBlock() {
        for (AABB a : boxes) {
            if (a.f_82288_ <= 0 && a.f_82289_ <= 0 && a.f_82290_ <= 0 && a.f_82291_ >= 1 && a.f_82292_ >= 1 && a.f_82293_ >= 1) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
