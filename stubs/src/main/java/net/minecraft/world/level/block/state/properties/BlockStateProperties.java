// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.BlockStateProperties): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The game's shared block-state properties the project names. */
public class BlockStateProperties {
    /** ROTATION_16 (0..15) */
    public static final IntegerProperty f_61390_ = IntegerProperty.create("rotation", 0, 15);
    /** HORIZONTAL_FACING */
    public static final DirectionProperty f_61374_ = DirectionProperty.create("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    /** POWERED */
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    /** POWER (0..15) */
    public static final IntegerProperty f_61426_ = IntegerProperty.create("power", 0, 15);
    /** LIT */
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    /** UP */
    public static final BooleanProperty f_61366_ = BooleanProperty.m_61465_("up");
    /** DOWN */
    public static final BooleanProperty f_61367_ = BooleanProperty.m_61465_("down");
    /** NORTH */
    public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("north");
    /** EAST */
    public static final BooleanProperty f_61369_ = BooleanProperty.m_61465_("east");
    /** SOUTH */
    public static final BooleanProperty f_61370_ = BooleanProperty.m_61465_("south");
    /** WEST */
    public static final BooleanProperty f_61371_ = BooleanProperty.m_61465_("west");
    /** LAYERS (1..8), of snow */
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);
}
