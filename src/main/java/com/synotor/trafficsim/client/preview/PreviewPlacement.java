/*
 * Holds where a preview is placed: the block position, an integer block rotation, an extra offset
 * transform, and whether the copy tool is replacing.
 */
package com.synotor.trafficsim.client.preview;

import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.util.math.Transform;

/**
 * Represents the placement of a Previewable
 */
public class PreviewPlacement {
    public final BlockPos blockPos;
    public final int blockRotation;
    public final Transform offset;
    public final boolean isCopyToolReplace;

    public PreviewPlacement(BlockPos blockPos, int blockRotation, Transform offset, boolean isCopyToolReplace) {
        this.blockPos = blockPos;
        this.blockRotation = blockRotation;
        this.offset = offset;
        this.isCopyToolReplace = isCopyToolReplace;
    }
}
