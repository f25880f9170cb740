/*
 * Wraps a game Block so the mod's block classes can be written against project types. The held
 * instance backs the state, registry and item queries, while hooks such as use, tick and getShape
 * return fixed defaults that a subclass can override. Lookups return a CustomBlock's own wrapper,
 * so its overrides are the ones reached, and a fresh wrapper for any other block. The instance
 * comes from the constructor or is replaced later by init, and methods that read it need it set
 * first.
 */
package com.synotor.cmf.block;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.shapes.WrapperVoxelShape;
import com.synotor.cmf.world.WrapperWorld;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraftforge.registries.ForgeRegistries;

public class WrapperBlock {
    /**
     * Requires exactly one ':' in the name. "minecraft:stone" splits into two parts and is looked
     * up, while "stone" (one part) or "a:b:c" (three parts) returns null at once, as does a name
     * the registry returns null for. Each non-custom result is a new object, so compare results
     * with is() rather than ==.
     */
    public static WrapperBlock byRegistryName(String str) {
        var strSplit = str.split(":");
        if (strSplit.length != 2) {
            return null;
        }
        var block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(strSplit[0], strSplit[1]));
        if (block == null) {
            return null;
        }
        if (block instanceof CustomBlock) {
            return ((CustomBlock) block).getWrapperBlock();
        } else {
            return new WrapperBlock(block);
        }
    }
    /**
     * Maps a yaw in degrees onto 16 steps, adding 0.5 before the floor to round to the nearest
     * step, and & 15 keeps the result in 0..15. For example, 90 gives 270 * 16 / 360 = 12, plus
     * 0.5, which floors to 12. An input of 180 gives 16.5, which floors to 16 and is masked to 0,
     * the same step that -180 gives.
     */
    public static int getBlockRotationFrom(float rotation) {
        return Integer.valueOf(MathHelper.floor((double)((180.0F + rotation) * 16.0F / 360.0F) + 0.5D) & 15);
    }

    /**
     * Stores the given object itself, not a copy, and returns this for chaining, typed as the
     * caller's block class.
     */
    @SuppressWarnings("unchecked")
    public <T extends WrapperBlock> T with(WrapperBlockProperties properties) {
        // The cast is unchecked, so if T is not this object's class, the ClassCastException
        // appears where the caller assigns the result, not here.
        wrapperBlockProperties = properties;
        return (T) this;
    }

    /**
     * Optional presets: each stays null until its protected setter runs. The setters take
     * primitives, so none can be set back to null afterwards.
     */
    private Integer defaultRotation = null;
    private WrapperDirection defaultDirection = null;
    private Boolean defaultPowered = null;
    private Boolean defaultPressed = null;
    private Integer defaultPower = null;
    private Boolean defaultLit = null;
    private Boolean defaultUp = null;
    private Boolean defaultDown = null;
    private Boolean defaultNorth = null;
    private Boolean defaultEast = null;
    private Boolean defaultSouth = null;
    private Boolean defaultWest = null;
    private Boolean extendedBase = null;

    /**
     * Read by getDefaultBlockState, anyBlockState, isSlabBlock, isContainerBlock, getRegistryName,
     * getItem, is and self, so it must be set before any of these run.
     */
    private Block instance;
    public WrapperBlockProperties wrapperBlockProperties;

    public WrapperBlock(Block block) {
        instance = block;
    }

    /**
     * Rebinds this wrapper to a CustomBlock, dropping whatever block it held before.
     */
    public void init(CustomBlock block) {
        instance = block;
    }

    public boolean hasTileEntity(WrapperBlockState state) {
        return false;
    }

    @Nullable
    public WrapperTileEntity createTileEntity() {
        return null;
    }

    public void onBlockBreak(WrapperWorld world, BlockPos blockPos, WrapperBlockState blockState, WrapperPlayer player) {

    }

    public void onBlockPlace(WrapperBlockState blockState, WrapperWorld world, BlockPos pos) {

    }

    public void onExplode(WrapperWorld world, BlockPos pos) {

    }

    public WrapperActionResult use(WrapperBlockState state, WrapperWorld world, BlockPos pos, WrapperPlayer player) {
        return WrapperActionResult.PASS;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    public List<String> getHoverText(WrapperItemStack item) {
        return null;
    }

    public void neighborChanged(WrapperBlockState state, WrapperWorld world, BlockPos pos) {

    }

    /**
     * A tick scheduled with WrapperWorld.scheduleTick; server side only.
     */
    public void tick(WrapperBlockState state, WrapperWorld world, BlockPos pos) {

    }

    public void setPlacedBy(WrapperWorld world, BlockPos pos, @Nullable WrapperEntity wrapperEntity) {

    }

    public boolean isPathfindable() {
        return true;
    }

    public WrapperVoxelShape getShape(WrapperBlockState state, BlockPos pos) {
        return WrapperVoxelShape.getBox();
    }

    public boolean isInvisible() {
        return false;
    }

    /**
     * Declared nullable, so an override may return null, although this default never does.
     */
    @Nullable
    public Float getShadeBrightness() {
        return 1.0F;
    }

    @Nullable
    public Boolean propagatesSkylightDown() {
        return true;
    }

    public boolean useShapeForLightOcclusion() {
        return false;
    }

    /**
     * Each call wraps a new WrapperBlockState, so editing one through its setters leaves later
     * results untouched.
     */
    public WrapperBlockState getDefaultBlockState() {
        return new WrapperBlockState(instance.m_49966_());
    }

    public WrapperBlockState anyBlockState() {
        return new WrapperBlockState(instance.m_49965_().m_61090_());
    }

    /**
     * The default ignores the context and places the same state that getDefaultBlockState gives.
     */
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        return getDefaultBlockState();
    }

    public boolean isSlabBlock() {
        return instance instanceof SlabBlock;
    }

    /**
     * True for the game's blocks that keep a block entity, which is where containers such as
     * chests hold their items. The mod's own blocks are not among them.
     */
    public boolean isContainerBlock() {
        return instance instanceof BaseEntityBlock;
    }

    public int getSignal(WrapperBlockState blockState, BlockPos blockPos) {
        return 0;
    }

    public boolean isSignalSource() {
        return false;
    }

    /**
     * The getters return the boxed preset or null, and unboxing a null into an int or boolean
     * throws NullPointerException.
     */
    public Integer getDefaultRotation() {
        return defaultRotation;
    }

    protected void setDefaultRotation(int defaultRotation) {
        this.defaultRotation = defaultRotation;
    }

    public WrapperDirection getDefaultDirection() {
        return defaultDirection;
    }

    protected void setDefaultDirection(WrapperDirection defaultDirection) {
        this.defaultDirection = defaultDirection;
    }

    public Boolean getDefaultLit() {
        return defaultLit;
    }

    protected void setDefaultLit(boolean defaultLit) {
        this.defaultLit = defaultLit;
    }

    public Boolean getDefaultPowered() {
        return defaultPowered;
    }

    protected void setDefaultPowered(boolean defaultPowered) {
        this.defaultPowered = defaultPowered;
    }

    public Integer getDefaultPower() {
        return defaultPower;
    }

    protected void setDefaultPower(int defaultPower) {
        this.defaultPower = defaultPower;
    }

    public Boolean getDefaultPressed() {
        return defaultPressed;
    }

    protected void setDefaultPressed(boolean defaultPressed) {
        this.defaultPressed = defaultPressed;
    }

    public Boolean getDefaultUp() {
        return defaultUp;
    }

    protected void setDefaultUp(boolean defaultUp) {
        this.defaultUp = defaultUp;
    }

    public Boolean getDefaultDown() {
        return defaultDown;
    }

    protected void setDefaultDown(boolean defaultDown) {
        this.defaultDown = defaultDown;
    }

    public Boolean getDefaultNorth() {
        return defaultNorth;
    }

    protected void setDefaultNorth(boolean defaultNorth) {
        this.defaultNorth = defaultNorth;
    }

    public Boolean getDefaultEast() {
        return defaultEast;
    }

    protected void setDefaultEast(boolean defaultEast) {
        this.defaultEast = defaultEast;
    }

    public Boolean getDefaultSouth() {
        return defaultSouth;
    }

    protected void setDefaultSouth(boolean defaultSouth) {
        this.defaultSouth = defaultSouth;
    }

    public Boolean getDefaultWest() {
        return defaultWest;
    }

    protected void setDefaultWest(boolean defaultWest) {
        this.defaultWest = defaultWest;
    }

    public Boolean getDefaultExtendedBase() {
        return extendedBase;
    }

    protected void setDefaultExtendedBase(boolean extendedBase) {
        this.extendedBase = extendedBase;
    }

    /**
     * Joins the two parts of the block's registry key with ':', the form that byRegistryName
     * accepts.
     */
    public String getRegistryName() {
        ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(instance);
        return rl.m_135827_() + ":" + rl.m_135815_();
    }

    public WrapperItem getItem() {
        return new WrapperItem(this.self().m_5456_());
    }

    /**
     * Compares the wrapped Block objects by reference, so two separate wrappers of one block match
     * here. A null argument throws NullPointerException.
     */
    public boolean is(WrapperBlock block) {
        return this.instance == block.self();
    }

    public Block self() {
        return instance;
    }
}
