// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.BooleanOp): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.phys.shapes;

/** How two shapes combine. */
public interface BooleanOp {
    /** OR */
    BooleanOp f_82695_ = (a, b) -> a || b;
    BooleanOp AND = (a, b) -> a && b;

    boolean apply(boolean a, boolean b);
}
