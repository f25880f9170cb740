/*
 * Builds one RoadPaintType from a line-based pack file. beginRead creates it for the pack,
 * readLine sets name, id, textures, render layer and a paint design, and endRead adds it to the
 * pack only if it is valid. Design lines come in two forms: 'design' gives a compact line design
 * of one or two segments, and 'paintDesign' lists every segment as comma-separated numbers. LINE
 * and BEZIER share the segment parsing and differ only in the class built, while IMAGE takes two
 * numbers. A failing line is printed as a PackArgumentLoadingException and skipped.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.roads.paint.BezierDesign;
import com.synotor.trafficsim.simulation.roads.paint.ImageDesign;
import com.synotor.trafficsim.simulation.roads.paint.LineDesign;
import com.synotor.trafficsim.simulation.roads.paint.PaintDesign;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaintType;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

public class RoadPaintConfigReader extends SyncedPackReader {

    private RoadPaintType paintType;

    private Pack pack;
    public RoadPaintConfigReader(Pack pack) {this.pack = pack;}

    @Override
    public void readLine(String fileName, String line) {
        super.readLine(fileName, line);

        String[] split = PackLineReader.splitLine(line);

        if (split == null) {
            return;

        }

        String property = split[0];
        String rest = PackLineReader.valueAfterKey(line, property);

        try {
            switch (property) {
                case "name":
                    paintType.name = rest;
                    break;
                case "id":
                    paintType.identifier = split[1];
                    break;
                case "texture":{
                    // Each token after the key becomes one texture slot, in order, and the word
                    // 'null' (any case) leaves that slot null. For example, 'texture a null b'
                    // gives three slots with the middle one empty. A later texture line replaces
                    // the whole array.
                    TSTexture[] textures = new TSTexture[split.length - 1];
                    for (int i = 1; i < split.length; i++) {
                        textures[i - 1] = split[i].equalsIgnoreCase("null") ? null : TSTexture.build(pack, split[i]);
                    }
                    paintType.textures = textures;
                    break;
                }
                case "renderLayer":
                    paintType.renderLayer = Float.valueOf(split[1]);
                    break;
                case "design": case "paintDesign": {
                    String designName = split[1];
                    // Design names are compared case-insensitively with the PaintDesign.Type
                    // names, and a name that matches none leaves the current design unchanged.
                    boolean isLine = designName.equalsIgnoreCase(PaintDesign.Type.LINE.toString());
                    boolean isImage = designName.equalsIgnoreCase(PaintDesign.Type.IMAGE.toString());
                    boolean isBezier = designName.equalsIgnoreCase(PaintDesign.Type.BEZIER.toString());

                    if (isLine || isBezier) {
                        LineDesign.Segment[] segments;

                        if (property.equals("design")) {
                            //design <designId> <leftU> <rightU> <divider>

                            if (Float.parseFloat(split[4]) > 0) {

                                segments = new LineDesign.Segment[] {
                                        new LineDesign.Segment(
                                                Double.parseDouble(split[2]), 1, Double.parseDouble(split[3]),
                                                false, true
                                        ),
                                        new LineDesign.Segment(
                                                Double.parseDouble(split[2]), 1, Double.parseDouble(split[4]),
                                                false, true
                                        )
                                };
                            } else {
                                segments = new LineDesign.Segment[] {
                                        new LineDesign.Segment(
                                                Double.parseDouble(split[2]), 1, 1,
                                                false, true
                                        )
                                };
                            }

                        } else {
                            //paintDesign <designId> <vL0,vL1,offset,repeatU,repeatV> ... <vLn,vLn1,offset,repeatU,repeatV>
                            segments = new LineDesign.Segment[split.length - 2];

                            for (int i = 2; i < split.length; i++) {
                                String[] segSplit = split[i].split(",");

                                boolean repeatU = false;
                                boolean repeatV = true;
                                // With exactly five values both repeat flags are parsed; any other
                                // count keeps repeatU false and repeatV true, the same flags the
                                // 'design' form uses. For example, '0,1,0.5' gives (0, 1, 0.5,
                                // false, true). Fewer than three values throws.
                                if (segSplit.length == 5) {
                                    repeatU = Boolean.parseBoolean(segSplit[3]);
                                    repeatV = Boolean.parseBoolean(segSplit[4]);
                                }
                                segments[i - 2] = new LineDesign.Segment(
                                        Double.parseDouble(segSplit[0]),
                                        Double.parseDouble(segSplit[1]),
                                        Double.parseDouble(segSplit[2]),
                                        repeatU, repeatV
                                );

                            }
                        }

                        // Both design classes take the same segment array; only the class differs.
                        paintType.design = isBezier ? new BezierDesign(segments) : new LineDesign(segments);

                    } else if (isImage) {
                        // Format is 'design image <a> <b>'. The two numbers are passed to
                        // ImageDesign in that order.
                        paintType.design = new ImageDesign(
                                Double.parseDouble(split[2]), Double.parseDouble(split[3])
                        );
                    }
                    break;
                }
            }
        } catch (Exception e) {
            new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
        }

    }

    @Override
    public void beginRead() {
        paintType = new RoadPaintType(pack.getId());
    }

    @Override
    public void endRead() {
        if (paintType.isValid()) {
            pack.addRoadPaintType(paintType);
        }
    }

    @Override
    public boolean isFinished() {
        // Always false; this reader never reports itself finished.
        return false;
    }
}
