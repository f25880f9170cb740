/*
 * Wraps a single VoxelShape, built from a bounding box, taken as is, or made by the static
 * factories, and hands it back through self(); join folds several wrapped shapes into one new
 * wrapper.
 */
package com.synotor.cmf.util.shapes;

import com.synotor.cmf.util.AxisAlignedBB;

import java.util.HashSet;

import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WrapperVoxelShape {

    public WrapperVoxelShape(AxisAlignedBB bb) {
        instance = Shapes.m_83064_(bb.self());
    }

    public WrapperVoxelShape(VoxelShape shape) {
        instance = shape;
    }

    private VoxelShape instance;

    public VoxelShape self() {
        return instance;
    }

    public static WrapperVoxelShape getBox() {
        return new WrapperVoxelShape(Shapes.m_83144_());
    }

    public static WrapperVoxelShape empty() {
        return new WrapperVoxelShape(Shapes.m_83040_());
    }

    /**
     * Coordinates are given in sixteenths and each is divided by 16 before the Shapes call, so
     * box(0, 0, 0, 16, 8, 16) passes 0, 0, 0, 1, 0.5, 1.
     */
    public static WrapperVoxelShape box(double pX1, double pY1, double pZ1, double pX2, double pY2, double pZ2) {
        return new WrapperVoxelShape(Shapes.m_83048_(pX1 / 16, pY1 / 16, pZ1 / 16, pX2 / 16, pY2 / 16, pZ2 / 16));
    }

    /**
     * The shapes are first put in a HashSet, which drops repeats, then reduced pairwise with the
     * given BooleanOp in whatever order the set yields. With no arguments the reduce result is an
     * empty Optional, and get throws NoSuchElementException.
     */
    public static WrapperVoxelShape join(WrapperVoxelShape... shapes) {
        HashSet<VoxelShape> voxelShapes = new HashSet<>();

        for (WrapperVoxelShape wrapperVoxelShape : shapes) {
            voxelShapes.add(wrapperVoxelShape.self());
        }
        VoxelShape joinedShape = voxelShapes.stream()
                .reduce((v1, v2) -> Shapes.m_83113_(v1, v2, BooleanOp.f_82695_)).get();

        return new WrapperVoxelShape(joinedShape);
    }
}
