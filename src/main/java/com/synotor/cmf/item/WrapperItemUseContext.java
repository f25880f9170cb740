/*
 * Holds one item use, with each value converted from the raw context into the program's wrapper
 * types; the fields are final, so it is built once and then read, for example by
 * WrapperItem.useOn.
 */
package com.synotor.cmf.item;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.world.WrapperWorld;

import net.minecraft.world.item.context.UseOnContext;

public class WrapperItemUseContext {

    public final WrapperPlayer player;
    public final WrapperWorld world;
    public final WrapperItemStack itemInHand;
    /**
     * The float that the context's m_7074_ returns.
     */
    public final float rotation;
    public final WrapperDirection direction;
    public final BlockPos position;
    public final Vector3d precisePosition;
    public final WrapperDirection clickedFace;

    /**
     * The world wrapper is fetched first because the player is wrapped through it; both directions
     * go through WrapperDirection.of, and the two positions go through BlockPos and Vector3d.
     */
    public static WrapperItemUseContext of(UseOnContext ctx) {
        final var wrapperWorld = WrapperWorld.get(ctx.m_43725_());

        return new WrapperItemUseContext(wrapperWorld.wrapPlayer(ctx.m_43723_()),
                wrapperWorld,
                new WrapperItemStack(ctx.m_43722_()),
                ctx.m_7074_(),
                WrapperDirection.of(ctx.m_8125_()),
                new BlockPos(ctx.m_8083_()),
                new Vector3d(ctx.m_43720_()),
                WrapperDirection.of(ctx.m_43719_()));
    }

    public WrapperItemUseContext(WrapperPlayer player, WrapperWorld world, WrapperItemStack itemInHand, float rotation, WrapperDirection direction, BlockPos position, Vector3d precisePosition, WrapperDirection clickedFace) {
        this.player = player;
        this.world = world;
        this.itemInHand = itemInHand;
        this.rotation = rotation;
        this.direction = direction;
        this.position = position;
        this.precisePosition = precisePosition;
        this.clickedFace = clickedFace;
    }
}
