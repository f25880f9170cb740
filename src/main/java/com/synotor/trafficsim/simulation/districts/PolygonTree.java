/*
 * Holds one outline's vertices and the trees of outlines directly inside it, so
 * DistrictArea.triangulate can tell outer shapes from holes.
 */
package com.synotor.trafficsim.simulation.districts;

import com.synotor.cmf.util.Vector3d;

import java.util.List;

class PolygonTree {
    List<Vector3d> vertices;
    List<PolygonTree> children;
    final DistrictArea districtArea;

    PolygonTree(DistrictArea districtArea, List vertices, List children) {
        this.districtArea = districtArea;
        this.vertices = vertices;
        this.children = children;
    }
}
