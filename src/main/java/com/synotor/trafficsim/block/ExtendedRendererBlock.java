/*
 * Lets a block supply an extended renderer, built either from a simulation, block state and
 * position, or from coded data plus the block's registry name.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.preview.Previewable;
import com.synotor.trafficsim.client.render.ExtendedRenderer;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;

import java.io.IOException;

import javax.annotation.Nullable;

public interface ExtendedRendererBlock extends Previewable {

    /**
     * Null means the block gets no renderer, so callers must check the result.
     */
    @Nullable
    ExtendedRenderer createExtendedRenderer(
            TrafficSimulation simulation,
            WrapperBlockState blockState,
            BlockPos blockPos
    );

    /**
     * Failures while reading from the coder surface as IOException.
     */
    ExtendedRenderer decodeExtendedRenderer(DataCoder coder, String blockRegistryName, BlockPos blockPos) throws IOException;
}
