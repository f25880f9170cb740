/*
 * Adapts a WrapperBlock to the game's block class. Each game callback converts game types into
 * wrapper types (WrapperBlockState, WrapperWorld, com.synotor.cmf.util.BlockPos), forwards the
 * call to the wrapper and converts results back. Block-state properties are opt-in: a wrapper
 * default getter that returns non-null both adds the matching property during state definition and
 * sets its default value in the constructor. State definition runs inside the superclass
 * constructor, before the wrapperBlock field is assigned, so that step reads the wrapper from
 * BlockRegistry's shared list by a running index. Block entities are created by looking up a
 * registered type through the wrapper tile entity's name.
 */
package com.synotor.cmf.block;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.CustomTileEntity;
import com.synotor.cmf.tileentity.TileEntityRegistry;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.world.WrapperWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class CustomBlock extends Block implements EntityBlock {
    /**
     * The same property instances are used when defining states and when setting defaults; setting
     * a value for a property the definition lacks throws, so both places must stay in step.
     */
    public static final IntegerProperty ROTATION = BlockStateProperties.f_61390_;
    public static final DirectionProperty HORIZONTAL_FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    /**
     * PRESSED and EXTENDED_BASE are created here under their own names; the other constants reuse
     * shared BlockStateProperties entries.
     */
    public static final BooleanProperty PRESSED = BooleanProperty.m_61465_("pressed");
    public static final IntegerProperty POWER = BlockStateProperties.f_61426_;
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
    public static final BooleanProperty EXTENDED_BASE = BooleanProperty.m_61465_("extended_base");
    public static final BooleanProperty UP = BlockStateProperties.f_61366_;
    public static final BooleanProperty DOWN = BlockStateProperties.f_61367_;
    public static final BooleanProperty NORTH = BlockStateProperties.f_61368_;
    public static final BooleanProperty EAST = BlockStateProperties.f_61369_;
    public static final BooleanProperty SOUTH = BlockStateProperties.f_61370_;
    public static final BooleanProperty WEST = BlockStateProperties.f_61371_;

    /**
     * Still null while the superclass constructor runs, which is why state definition cannot read
     * it and the light-occlusion check tests for null.
     */
    private WrapperBlock wrapperBlock;
    public CustomBlock(BlockBehaviour.Properties props, WrapperBlock wrapperBlock) {
        super(props);
        this.wrapperBlock = wrapperBlock;
        // Hands this game block to the wrapper before the default state is computed.
        wrapperBlock.init(this);
        registerDefaultState();
    }
    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer,
                                     InteractionHand pHand, BlockHitResult pHit) {
        WrapperWorld wld = WrapperWorld.get(pLevel);
        // The wrapper only sees main-hand interactions; off-hand use falls back to the superclass
        // behaviour.
        if (pHand == InteractionHand.OFF_HAND)
            return super.m_6227_(
                pState, pLevel, pPos, pPlayer, pHand, pHit
            );
        // The wrapper's result object is converted back to the game's interaction result through
        // mc().
        return wrapperBlock.use(
                new WrapperBlockState(pState),
                wld,
                new com.synotor.cmf.util.BlockPos(pPos),
                wld.wrapPlayer(pPlayer)
        ).mc();
    }
    @Override
    public void m_5871_(ItemStack pStack, @Nullable BlockGetter pLevel, List<Component> pTooltip, TooltipFlag pFlag) {
        List<String> hoverText = wrapperBlock.getHoverText(new WrapperItemStack(pStack));
        // A null list adds no tooltip lines; each string becomes one literal text line.
        if (hoverText != null)
            for (String s : hoverText)
                pTooltip.add(Component.m_237113_(s));
    }

    /**
     * Starts from the block's base state and overrides only the properties whose getter is
     * non-null. The same getters decide which properties m_7926_ adds, so every value set here
     * exists. Example: if only getDefaultLit returns false, the state holds just LIT and the
     * default is lit=false.
     */
    private void registerDefaultState() {
        net.minecraft.world.level.block.state.BlockState defintion = f_49792_.m_61090_();
        if (wrapperBlock.getDefaultRotation() != null)
            defintion = defintion.m_61124_(ROTATION, wrapperBlock.getDefaultRotation());
        if (wrapperBlock.getDefaultDirection() != null)
            defintion = defintion.m_61124_(HORIZONTAL_FACING, wrapperBlock.getDefaultDirection().mc());
        if (wrapperBlock.getDefaultPowered() != null)
            defintion = defintion.m_61124_(POWERED, wrapperBlock.getDefaultPowered());
        if (wrapperBlock.getDefaultPressed() != null)
            defintion = defintion.m_61124_(PRESSED, wrapperBlock.getDefaultPressed());
        if (wrapperBlock.getDefaultLit() != null)
            defintion = defintion.m_61124_(LIT, wrapperBlock.getDefaultLit());
        if (wrapperBlock.getDefaultPower() != null)
            defintion = defintion.m_61124_(POWER, wrapperBlock.getDefaultPower());
        if (wrapperBlock.getDefaultUp() != null)
            defintion = defintion.m_61124_(UP, wrapperBlock.getDefaultUp());
        if (wrapperBlock.getDefaultDown() != null)
            defintion = defintion.m_61124_(DOWN, wrapperBlock.getDefaultDown());
        if (wrapperBlock.getDefaultNorth() != null)
            defintion = defintion.m_61124_(NORTH, wrapperBlock.getDefaultNorth());
        if (wrapperBlock.getDefaultEast() != null)
            defintion = defintion.m_61124_(EAST, wrapperBlock.getDefaultEast());
        if (wrapperBlock.getDefaultSouth() != null)
            defintion = defintion.m_61124_(SOUTH, wrapperBlock.getDefaultSouth());
        if (wrapperBlock.getDefaultWest() != null)
            defintion = defintion.m_61124_(WEST, wrapperBlock.getDefaultWest());
        if (wrapperBlock.getDefaultExtendedBase() != null)
            defintion = defintion.m_61124_(EXTENDED_BASE, wrapperBlock.getDefaultExtendedBase());
        // Stores the assembled state as this block's default.
        this.m_49959_(defintion);
    }
    @Override
    public void m_5707_(Level pLevel, BlockPos pPos, BlockState pState, Player pPlayer) {
        // The wrapper is notified before the superclass handling runs.
        WrapperWorld wrapperWorld = WrapperWorld.get(pLevel);
        wrapperBlock.onBlockBreak(
            wrapperWorld,
            new com.synotor.cmf.util.BlockPos(pPos),
            new WrapperBlockState(pState),
            wrapperWorld.wrapPlayer(pPlayer)
        );
        super.m_5707_(pLevel, pPos, pState, pPlayer);
    }
    @Override
    public void m_6807_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pOldState, boolean pMovedByPiston) {
        // Only the wrapper is called here; the superclass method is not invoked.
        wrapperBlock.onBlockPlace(
            new WrapperBlockState(pState),
                WrapperWorld.get(pLevel),
            new com.synotor.cmf.util.BlockPos(pPos)
        );
    }
    @Override
    public void m_7592_(Level pLevel, BlockPos pPos, Explosion pExplosion) {
        wrapperBlock.onExplode(
            WrapperWorld.get(pLevel),
            new com.synotor.cmf.util.BlockPos(pPos)
        );
    }
    @Override
    public void m_6861_(BlockState pState, Level pLevel, BlockPos pPos, Block pNeighborBlock, BlockPos pNeighborPos, boolean pMovedByPiston) {
        // The neighbour block and position are not passed to the wrapper, which only learns that
        // this block's neighbourhood changed.
        wrapperBlock.neighborChanged(
            new WrapperBlockState(pState),
            WrapperWorld.get(pLevel),
            new com.synotor.cmf.util.BlockPos(pPos)
        );
        super.m_6861_(pState, pLevel, pPos, pNeighborBlock, pNeighborPos, pMovedByPiston);
    }
    @Override
    public void m_213897_(BlockState pState, net.minecraft.server.level.ServerLevel pLevel, BlockPos pPos, net.minecraft.util.RandomSource pRandom) {
        // Only state, world and position reach the wrapper; the random source is dropped.
        wrapperBlock.tick(
            new WrapperBlockState(pState),
            WrapperWorld.get(pLevel),
            new com.synotor.cmf.util.BlockPos(pPos)
        );
    }
    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, @Nullable LivingEntity pPlacer, ItemStack pStack) {
        WrapperWorld wrapperWorld = WrapperWorld.get(pLevel);
        // The placer may be null and is passed to wrapEntity unchanged.
        wrapperBlock.setPlacedBy(wrapperWorld,
            new com.synotor.cmf.util.BlockPos(pPos),
            wrapperWorld.wrapEntity(pPlacer)
        );
    }
    @Override
    public boolean m_7357_(BlockState pState, BlockGetter pLevel, BlockPos pPos, PathComputationType pType) {
        // The answer comes from the wrapper alone, regardless of state or path type.
        return wrapperBlock.isPathfindable();
    }
    @javax.annotation.Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState blockState) {
        // No block entity is made when the wrapper declines for this state or returns no tile
        // entity. Otherwise the wrapper tile entity's name selects the registered type, and that
        // type builds the new entity at this position.
        if (!wrapperBlock.hasTileEntity(new WrapperBlockState(blockState))) return null;
        WrapperTileEntity wrapperTileEntity = wrapperBlock.createTileEntity();
        if (wrapperTileEntity == null) return null;
        return TileEntityRegistry.TYPES.get(wrapperTileEntity.getName()).get().m_155264_(pos, blockState);
    }
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState,
                                                                  BlockEntityType<T> blockEntityType) {
        // The same ticker is returned for every entity type and side; entities that are not
        // CustomTileEntity are skipped, and the rest forward the tick to their wrapper tile
        // entity.
        return (level1, pos, state1, blockEntity) -> {
            if (!(blockEntity instanceof CustomTileEntity)) return;
           ((CustomTileEntity) blockEntity).getWrapperTileEntity().tick();
        };
    }
    @SuppressWarnings("unchecked,rawtypes")
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The index starts at -1, so the first call reads element 0 and the third CustomBlock
        // built reads element 2. This holds only while this method runs once per block, in the
        // order blocks were added to STATE_DEF_BLOCKS. The local variable shadows the
        // still-unassigned field.
        BlockRegistry.STATE_DEF_INDEX++;
        WrapperBlock wrapperBlock = BlockRegistry.STATE_DEF_BLOCKS.get(BlockRegistry.STATE_DEF_INDEX);
        // Each property is added only when the wrapper supplies a default, mirroring
        // registerDefaultState.
        if (wrapperBlock.getDefaultRotation() != null)
            builder.m_61104_(new Property[]{ROTATION});
        if (wrapperBlock.getDefaultDirection() != null)
            builder.m_61104_(new Property[]{HORIZONTAL_FACING});
        if (wrapperBlock.getDefaultPowered() != null)
            builder.m_61104_(new Property[]{POWERED});
        if (wrapperBlock.getDefaultPressed() != null)
            builder.m_61104_(new Property[]{PRESSED});
        if (wrapperBlock.getDefaultLit() != null)
            builder.m_61104_(new Property[]{LIT});
        if (wrapperBlock.getDefaultPower() != null)
            builder.m_61104_(new Property[]{POWER});
        if (wrapperBlock.getDefaultUp() != null)
            builder.m_61104_(new Property[]{UP});
        if (wrapperBlock.getDefaultDown() != null)
            builder.m_61104_(new Property[]{DOWN});
        if (wrapperBlock.getDefaultNorth() != null)
            builder.m_61104_(new Property[]{NORTH});
        if (wrapperBlock.getDefaultEast() != null)
            builder.m_61104_(new Property[]{EAST});
        if (wrapperBlock.getDefaultSouth() != null)
            builder.m_61104_(new Property[]{SOUTH});
        if (wrapperBlock.getDefaultWest() != null)
            builder.m_61104_(new Property[]{WEST});
        if (wrapperBlock.getDefaultExtendedBase() != null)
            builder.m_61104_(new Property[]{EXTENDED_BASE});
    }
    @Override
    public float m_7749_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        // A null from the wrapper means it has no preference, so the superclass value is used; the
        // same rule applies to skylight below.
        return wrapperBlock.getShadeBrightness() != null ? wrapperBlock.getShadeBrightness() : super.m_7749_(pState, pLevel, pPos);
    }
    @Override
    public boolean m_7420_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        return wrapperBlock.propagatesSkylightDown() != null ? wrapperBlock.propagatesSkylightDown() : super.m_7420_(pState, pLevel, pPos);
    }
    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // The shape always comes from the wrapper; self() unwraps it to the game's VoxelShape, and
        // the collision context is ignored.
        return wrapperBlock.getShape(
            new WrapperBlockState(pState),
            new com.synotor.cmf.util.BlockPos(pPos)
        ).self();
    }
    @Override
    public RenderShape m_7514_(BlockState state) {
        // Invisible wrappers render nothing; otherwise the superclass render shape is used.
        return wrapperBlock.isInvisible() ? RenderShape.INVISIBLE : super.m_7514_(state);
    }
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The placement state comes from the wrapper, given a wrapped copy of the placement
        // context.
        return wrapperBlock.getStateForPlacement(WrapperItemUseContext.of(context)).self();
    }

    @Override
    public boolean m_7923_(BlockState blockState) {
        // The null check covers calls made before the constructor assigns the field, falling back
        // to the superclass answer.
        return wrapperBlock != null ? wrapperBlock.useShapeForLightOcclusion() : super.m_7923_(blockState);
    }
    public int m_6378_(BlockState pState, BlockGetter pLevel, BlockPos pPos, Direction pDirection) {
        // Signal strength comes from the wrapper, the same on every side, because the direction is
        // not passed on.
        return wrapperBlock.getSignal(new WrapperBlockState(pState), new com.synotor.cmf.util.BlockPos(pPos));
    }
    public boolean m_7899_(BlockState pState) {
        return wrapperBlock.isSignalSource();
    }

    public WrapperBlock getWrapperBlock() {
        return wrapperBlock;
    }
}
