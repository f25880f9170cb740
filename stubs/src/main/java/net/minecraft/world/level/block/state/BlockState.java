// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.BlockState): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block.state;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with property values; immutable and canonical (setValue returns another instance). */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        super(owner, values, definition);
    }

    /** getBlock() */
    public Block m_60734_() {
        return owner;
    }

    public Block getBlock() {
        return owner;
    }

    /** is(Block) */
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    /** isAir() */
    public boolean m_60795_() {
        return owner.properties().isAir;
    }

    /** canOcclude() */
    public boolean m_60815_() {
        return owner.properties().canOcclude;
    }

    /** canBeReplaced() */
    public boolean m_247087_() {
        return owner.properties().replaceable;
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    /** isSolid(): forced, or a collision shape big enough (the game's legacy rule) */
    public boolean m_280296_() {
        if (owner.properties().forceSolidOn) return true;
        if (owner.properties().forceSolidOff) return false;
        // Worked out again on every call from the collision shape at BlockPos.ZERO in an empty
        // getter, whereas the game works this out once, when the state's cache is built, and then
        // reads the stored flag.
        VoxelShape shape = getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        if (shape.isEmpty()) return false;
        AABB box = shape.bounds();
        return box.getSize() >= 0.7291666666666666D || box.getYsize() >= 1.0D;
    }

    /** getMapColor(BlockGetter, BlockPos) */
    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return owner.properties().mapColor.apply(this);
    }

    /** Forge: getLightEmission(BlockGetter, BlockPos) */
    public int getLightEmission(BlockGetter level, BlockPos pos) {
        // Reads the properties' light function directly, so a block's own override of Forge's
        // per-position light hook is never asked here, unlike Forge, which goes through the block.
        return owner.properties().lightEmission.applyAsInt(this);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return owner.m_5940_(this, level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos).isFullBlock();
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return owner.properties().isRedstoneConductor.test(this, level, pos);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.m_6378_(this, level, pos, direction);
    }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.m_6376_(this, level, pos, direction);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.m_6807_(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void neighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        owner.m_6861_(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
        return owner instanceof EntityBlock ? ((EntityBlock) owner).m_142354_(level, this, type) : null;
    }
}
