/*
 * Defines the copy-and-paste contract for blocks with extra simulation data, and extends
 * Previewable so placement previews can be drawn. createCopyData captures the data, decodeCopyData
 * reads it back from a DataStreamCoder, and applyCopyData writes it into the block at the paste
 * position.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.preview.Previewable;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.function.Function;

public interface CopyableBlock extends Previewable {

    /**
     * The implementations in these files return null when the position holds nothing to copy.
     */
    TSDataObject createCopyData(TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos);

    TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException;

    /**
     * Returns whether the data was applied. offsetModifier maps the stored offset to the paste
     * target.
     */
    boolean applyCopyData(TSDataObject data, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier);

}
