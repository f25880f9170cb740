/*
 * Six-value enum naming where a render is aimed, with NONE as an option.
 */
package com.synotor.cmf.client.render;

public enum RenderDestination {
  WORLD,
  SCREEN,
  TILE_ENTITY,
  ENTITY,
  GAME_OVERLAY,
  NONE
}
