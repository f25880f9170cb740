package com.synotor.trafficsim.client.preview;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.ObjectRenderer;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.block.PoleBlock;
import com.synotor.trafficsim.block.TSBlocks;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.model.Models;
import com.synotor.trafficsim.client.render.ControllerTileEntityRenderer;
import com.synotor.trafficsim.client.render.CrossingGateTileEntityRenderer;
import com.synotor.trafficsim.client.render.DisplayTileEntityRenderer;
import com.synotor.trafficsim.client.render.ExtendedRenderer;
import com.synotor.trafficsim.client.render.NodeTileEntityRenderer;
import com.synotor.trafficsim.client.render.ObstacleTileEntityRenderer;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.render.RoadSegmentRenderer;
import com.synotor.trafficsim.client.render.SignTileEntityRenderer;
import com.synotor.trafficsim.client.render.SpeakerTileEntityRenderer;
import com.synotor.trafficsim.client.render.TrafficLightTileEntityRenderer;
import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.event.OnRenderWorldLast;
import com.synotor.trafficsim.item.ItemCopyTool;
import com.synotor.trafficsim.item.ItemRoadSegment;
import com.synotor.trafficsim.item.ItemSign;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.RoadSegmentProperties;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperCrossingGate;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperSpeaker;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DisplayDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ObstacleBlockObstacleDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SignDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperControllerDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperCrossingGateDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperSpeakerDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public final class PlacementHelper {

  /**
   * Passed as the light value to every preview renderer in this class.
   */
  public static final int MAX_BRIGHTNESS = 15728840;

  /**
   * Creates a {@link PlaceState} which has offset and block rotation, and which also checks if the
   * preview node should flip.
   *
   * @return PlaceState
   */
  public PlaceState createNodePlaceState() {
    // Reads flipPreviewNode at creation time, so each call reflects the current toggle.
    return new PlaceState()
        .setFlip(flipPreviewNode)
        .setHasOffset(true)
        .setHasBlockRotation(true);
  }

  /**
   * Creates a {@link PlaceState} which has both offset and block rotation, and uses block rotation
   * together with the offset.
   *
   * @return PlaceState
   */
  public PlaceState createOffsetBlockRotationPlaceState() {
    return new PlaceState().setHasOffset(true).setHasBlockRotation(true)
        .setUseBlockRotationWithOffset(true);
  }

  /**
   * Creates an empty {@link PlaceState}, which does nothing.
   *
   * @return PlaceState
   */
  public PlaceState createEmptyPlaceState() {
    return new PlaceState();
  }

  /**
   * Creates a flipped stuck to block place state.
   *
   * @param stickToBlockDistance The distance along the clicked face of the block from the block
   *                             position to be stuck to the block.
   * @return PlaceState
   */
  public PlaceState createStuckToBlockPlaceStateFlipped(float stickToBlockDistance) {
    return this.createStuckToBlockPlaceState(stickToBlockDistance).setFlip(true);
  }

  /**
   * Creates a normal stuck to block place state.
   *
   * @param stickToBlockDistance The distance along the clicked face of the block from the block
   *                             position to be stuck to the block.
   * @return PlaceState
   */
  public PlaceState createStuckToBlockPlaceState(float stickToBlockDistance) {
    return new PlaceState()
        .setHasOffset(true)
        .setHasBlockRotation(true)
        .setStickToBlock(true, stickToBlockDistance)
        .setUseBlockRotationWithOffset(true);
  }

  /**
   * Used to create the transparency effect in previews.
   *
   * @return float 0-1
   */
  public static float getPreviewAlpha() {
    // Builds a triangle wave over a 30-tick cycle. With breakpoint 14, a remainder of 0..14 is
    // kept and 15..29 is folded to 29 - r. A remainder of 22 becomes 14 - (22 - 15) = 7, giving
    // alpha 7 / 14 = 0.5.
    float maxAlpha = 1f;
    final int interval = 30; // in ticks
    final int breakpoint = (interval / 2) - 1;
    int r = OnClientTick.getTickerRemainder(interval);
    if (r > breakpoint) {
      // Folds the descending half of the cycle so the alpha fades back out. A remainder of 15 maps
      // to 14 (full alpha) and 29 maps to 0.
      r = breakpoint - (r - breakpoint - 1);
    }
    // The result stays within 0..1 only while the remainder is within 0..interval-1.
    return (float) r / breakpoint * maxAlpha;
  }

  /**
   * Null until a node has been placed. Auto-connect is skipped while it is null.
   */
  private BlockPos lastPlacedNode;
  private boolean autoConnectToLastNode = false;
  private boolean flipPreviewNode = false;
  private float globalXRotation = 0;

  public PlacementHelper() {
  }

  private PreviewPlacement blockRenderPreview;
  private final SchematicPlacementHelper schematicPlacementHelper = new SchematicPlacementHelper();
  /**
   * Refreshed every tick, and null when the held item has nothing to preview.
   */
  private Tuple2d<Previewable, TSDataObject> currentPreviewable;
  /**
   * The extended renderers last sent by the server, replaced as a whole on each update.
   */
  private List<ExtendedRenderer> extendedRenderers = new ArrayList<>();

  /**
   * The internal tick method, called every client tick.
   */
  public void tick() {
    this.currentPreviewable = Previewable.getHeldPreviewable(ClientHelper.getPlayer());
    if (this.currentPreviewable != null) {
      // Uses the empty state, so only the position and the replace flag of this placement are
      // meaningful. shouldBlockHide relies on exactly those.
      this.blockRenderPreview = getCurrentPlaceLocation(this.createEmptyPlaceState());
    } else {
      this.blockRenderPreview = null;
    }
    this.schematicPlacementHelper.tick();
  }

  /**
   * Creates a temporary road segment from two modifiable nodes.
   * <p>
   * If properties is null, the road segment is created dynamically using the road segment
   * properties derived from the inbound and outbound road segments of the two nodes.
   *
   * @param firstNode              The first node cloneable  (has offset and yaw)
   * @param firstNodeInboundRoads  The road segments inbound to the first node.
   * @param secondNode             The second node location (has yaw)
   * @param secondNodeOffset       The second node offset (x, y, z)
   * @param properties             The road segment properties or null
   * @return RoadSegment
   */
  public RoadSegment createTempRoadSegment(NodeDataObject firstNode,
      List<RoadSegment> firstNodeInboundRoads, Location secondNode, Vector3d secondNodeOffset,
      @Nullable RoadSegmentProperties properties) {
    // The first node gets its inbound roads attached. The dynamic path below derives properties
    // from the in and out segments of these nodes.
    Node n1 = new Node(firstNode.getPosition().getX(), firstNode.getPosition().getY(),
        firstNode.getPosition().getZ(), firstNode.getOffset());
    for (RoadSegment inbound : firstNodeInboundRoads) {
      n1.addAdjacentRoadSegment(inbound);
    }
    // The second location is floored to a block position. Its rotation is carried as yaw only
    // inside the offset transform.
    Node n2 = new Node(MathHelper.floor(secondNode.x), MathHelper.floor(secondNode.y),
        MathHelper.floor(secondNode.z),
        new Transform((float) secondNodeOffset.x, (float) secondNodeOffset.y,
            (float) secondNodeOffset.z, 0, secondNode.getYaw(), 0));
    if (properties != null) {
      // The properties are already given, so no dynamic creation is needed.
      return RoadSegment.create(n1, n2, properties);
    }
    // Index 0 and 1 are the inbound and outbound segments handed to roadSegmentPropertiesFrom in
    // that order.
    RoadSegment[] inOutRoadSegments = ItemRoadSegment.getInOutRoadSegments(n1, n2);
    return RoadSegment.createDynamically(n1, n2,
        RoadSegment.roadSegmentPropertiesFrom(inOutRoadSegments[0], inOutRoadSegments[1]));
  }

  /**
   * Gets the current preview rotation, used for node placing and turning for the bounding box, etc.
   *
   * @param state The current place state.
   * @return float yaw in the range 0-360
   */
  private float getPreviewRotation(PlaceState state) {
    WrapperPlayer player = ClientHelper.getPlayer();
    // Sneaking gives a free yaw taken directly from the player. Otherwise the yaw snaps to a block
    // rotation step. Flip turns either result by 180.
    if (player.isShiftKeyDown() && state.hasOffset) {
      return MathUtil.yawTo360(player.getYRot() - (state.flip ? 180 : 0));
    }
    // Normalizes the player rotation to a block rotation.
    return MathUtil
        .yawTo360(TrafficNodeBlock.blockRotationToYaw(getPreviewBlockRotation(state)));
  }

  /**
   * Gets the block rotation for a place state
   *
   * @param state The place state
   * @return int representing the block rotation
   */
  private int getPreviewBlockRotation(PlaceState state) {
    // Used for model, rotation from forward.
    if (!state.hasBlockRotation) {
      // States without block rotation always face forward (rotation 0).
      return 0;
    }
    return WrapperBlock
        .getBlockRotationFrom(MathUtil.yawTo360(ClientHelper.getPlayer().getYRot() - (state.flip
            ? 180
            : 0)));
  }

  /**
   * Returns the precise placement location of the given block and state or <code>null</code>
   * if it is not valid.
   *
   * @param state             The place state.
   * @param blockLookedAt     The block that is being looked at.
   * @param blockLookedAtPrec Where on the block that we are looking at.
   * @param lookedAtFace      The face of the block that we are looking at.
   * @return PreviewPlacement
   */
  public PreviewPlacement getPlaceLocation(PlaceState state, BlockPos blockLookedAt,
      Vector3d blockLookedAtPrec, WrapperDirection lookedAtFace) {
    WrapperPlayer player = ClientHelper.getPlayer();
    WrapperBlockState blockLookedAtState = player.getWorld().getBlockState(blockLookedAt);
    boolean isCopyToolReplace = isCopyToolReplace(blockLookedAtState.getBlock());
    // We default to the clicked block
    BlockPos pos;
    // A copy-tool replace targets the looked-at block itself and skips the replaceability check.
    if (isCopyToolReplace) {
      pos = blockLookedAt;
    } else {
      // If the block clicked is replaceable we set it to the clicked position,
      // otherwise we set it to the position one relative to the clicked position
      // using the clicked face.
      pos =
          blockLookedAtState.isReplaceable() ? blockLookedAt : blockLookedAt.relative(lookedAtFace);
      // If the position that we have chosen is not replaceable, we return null as it is not a valid place location.
      if (!player.getWorld().getBlockState(pos).isReplaceable()) {
        return null;
      }
    }

    Vector3d offset = new Vector3d(0, 0, 0);
    // Top and bottom faces skip sticking. With sneak and an offset-capable state they fall through
    // to the free-offset branch below.
    if (state.stickToBlock && lookedAtFace != WrapperDirection.UP
        && lookedAtFace != WrapperDirection.DOWN) { // TODO: Handle attachments on the top/bottom of
      // blocks.
      // Offsets the offset to the block we are looking at.
      Vector3d offsetVec;
      if (blockLookedAtState.getBlock() instanceof PoleBlock) {
        float placeRot = this.getPreviewRotation(state);
        // Folds the yaw to its distance from the nearest multiple of 90, in 0..45. 30 and 60 both
        // give 30, and 45 stays 45.
        double placeRotNorm =
            placeRot % 90 > 45 ? 90 - (placeRot % 90) : placeRot % 90;
        // The attachment moves outward as the yaw turns away from the pole's axes. It is 0.135 at
        // 0°, 0.135 + (30 / 45) * 0.059 ≈ 0.174 at 30°, and 0.194 at 45°.
        double distFromCenter = 0.135 + (((placeRotNorm) / 45) * 0.059);
        Vector3d otherBlockCenter =
            new Vector3d(blockLookedAt.getX() + 0.5, blockLookedAt.getY(),
                blockLookedAt.getZ() + 0.5);
        // Pushes the point out from the pole centre along the preview facing. The base direction
        // is -Z, rotated by 360 - placeRot.
        Vector3d offsetLoc = otherBlockCenter.add(
            new Vector3d(0, 0, -1).multiply(distFromCenter)
                .rotateY((float) Math.toRadians(360 - placeRot)));
        // The offset is relative to the centre of pos, which can be the neighbour of the pole, not
        // the pole itself. Y is dropped here and set from the hit height below.
        offsetVec = new Vector3d(offsetLoc.x - (pos.getX() + 0.5f), 0,
            offsetLoc.z - (pos.getZ() + 0.5F));
      } else {
        // Keeps the horizontal hit point relative to the centre of pos. It then moves
        // stickToBlockDistance along the clicked face's normal. Only side faces reach here, so the
        // step vector has no Y part.
        offsetVec = new Vector3d(blockLookedAtPrec.x - (pos.getX() + 0.5F), 0,
            blockLookedAtPrec.z - (pos.getZ() + 0.5F))
            .add(new Vector3d(lookedAtFace.getStepX(), 0, lookedAtFace.getStepZ()).normalize()
                .multiply(state.stickToBlockDistance));
      }
      offset.x = (float) offsetVec.x;
      offset.z = (float) offsetVec.z;
      // Fraction of the looked-at block's height where it was hit. The offset snaps to the lower,
      // middle or upper third of the block.
      double yDist = blockLookedAtPrec.y - blockLookedAt.getY();
      if (player.isShiftKeyDown()) {
      }
      // If the distance is on the bottom 1/3 of the block
      if (yDist <= 0.33) {
        offset.y = -1 / 3f;
      } else if (yDist > 0.66) { // offset is on top 1/3 of the block
        offset.y = 1 / 3f;
      }
    } else if (player.isShiftKeyDown() && state.hasOffset) {
      // Free placement while sneaking. X and Z are measured from the block centre and Y from the
      // block floor.
      offset =
          new Vector3d(blockLookedAtPrec.x - pos.getX() - 0.5, blockLookedAtPrec.y - pos.getY(),
              blockLookedAtPrec.z - pos.getZ() - 0.5);
      // When the bottom face is hit and pos is the block below, the hit Y equals pos.y + 1. This
      // brings the vertical offset back down by one block.
      if (lookedAtFace == WrapperDirection.DOWN) {
        offset.y -= 1;
      }
    }
    float yRot = 0;
    float xRot = 0;
    int blockRot;
    // A replace keeps the existing block's rotation and applies no yaw or global X rotation. The
    // copied offset is merged in later by the caller.
    if (isCopyToolReplace) {
      // Blocks without a default rotation always use rotation 0.
      blockRot = blockLookedAtState.getBlock().getDefaultRotation() != null ?
          blockLookedAtState.getRotation() : 0;
    } else {
      xRot = this.globalXRotation;
      yRot = this.getPreviewRotation(state);
      blockRot = this.getPreviewBlockRotation(state);
      // The transform then holds only the yaw left over after the block rotation, negated and
      // normalized to 0..360. The block rotation itself is carried separately in blockRot.
      if (state.useBlockRotationWithOffset) {
        yRot -= TrafficNodeBlock.blockRotationToYaw(blockRot);
        yRot = MathUtil.yawTo360(yRot * -1);
      }
    }
    return new PreviewPlacement(pos, blockRot,
        new Transform((float) offset.x, (float) offset.y, (float) offset.z, xRot, yRot, 0),
        isCopyToolReplace);
  }

  /**
   * Creates a preview placement from what the player is looking at.
   *
   * @return PreviewPlacement
   * @see PlacementHelper#getPlaceLocation(PlaceState, BlockPos, Vector3d, WrapperDirection)
   */
  public PreviewPlacement getCurrentPlaceLocation(PlaceState state) {
    Tuple3d<BlockPos, Vector3d, WrapperDirection> lookTuple = ClientHelper.getBlockLookedAt();
    // Returns null when nothing is looked at, the same as for an invalid spot.
    return lookTuple.getFirst() == null ? null
        : getPlaceLocation(state, lookTuple.getFirst(), lookTuple.getSecond(), lookTuple.getThird());
  }

  /**
   * Whether the player holds the copy tool with a copied block of the same type as the block
   * looked at, so that the looked at block gets replaced.
   *
   * @return boolean
   */
  public boolean isCopyToolReplace(WrapperBlock blockLookedAt) {
    WrapperPlayer player = ClientHelper.getPlayer();
    WrapperItemStack heldItemStack = player.getMainHandItem();
    if (!(heldItemStack.getItem() instanceof ItemCopyTool)) {
      return false;
    }
    // currentPreviewable is refreshed in tick, so this compares against the item held at the last
    // client tick.
    if (this.currentPreviewable == null) {
      return false;
    }
    if (this.currentPreviewable.getFirst() instanceof WrapperBlock) {
      // A replace needs the copied block and the looked-at block to share a registry name. Any
      // non-block previewable never replaces.
      return ((WrapperBlock) this.currentPreviewable.getFirst()).getRegistryName()
          .equals(blockLookedAt.getRegistryName());
    } else {
      return false;
    }
  }

  /**
   * Renders the Traffic Node preview. This includes positioning it on the grid, rotating it, road
   * segment previews.
   */
  public void tryRenderNodePreview(Renderer renderer, @Nullable TSDataObject copyData) {
    // Check if block exists
    Tuple3d<BlockPos, Vector3d, WrapperDirection> lookTuple = ClientHelper.getBlockLookedAt();
    BlockPos blockLookedAt = lookTuple.getFirst();
    if (blockLookedAt == null) {
      return;
    }

    // Get the location the preview should be placed
    PreviewPlacement placeLoc = ClientData.getPlacementHelper().getPlaceLocation(this.createNodePlaceState(),
        blockLookedAt, lookTuple.getSecond(), lookTuple.getThird());

    // Check if place location is valid.
    if (placeLoc == null) {
      return;
    }
    // The looked-at offset is merged with the copied node's offset. The copied offset exists only
    // when the copy data is a node.
    SMTransform offset = ItemCopyTool.mergeOffsets(
        placeLoc.offset,
        copyData instanceof NodeDataObject ? ((NodeDataObject) copyData).offset.toTransform() : null,
        ClientHelper.getPlayer().isShiftKeyDown(), placeLoc.isCopyToolReplace);
    // Create location for road segment
    Location nodePreviewLocation = new Location(
        placeLoc.blockPos.getX(), placeLoc.blockPos.getY(), placeLoc.blockPos.getZ(),
        offset.yRotation);

    // Create offset for node
    Vector3d nodePreviewOffset = new Vector3d(offset.xOffset, offset.yOffset, offset.zOffset);
    RoadSegment roadSegmentToRender = null;
    // Check if last place node exists and auto connect is enabled.
    if (this.isAutoConnectToLastNode() && this.lastPlacedNode != null) {
      WrapperTileEntity tileEntity = ClientHelper.getWorld().getBlockEntity(this.lastPlacedNode);
      if (tileEntity != null) {
        if (tileEntity instanceof NodeTileEntity) {
          NodeTileEntity nodeTileEntity = (NodeTileEntity) tileEntity;
          NodeDataObject nodeDataObject =nodeTileEntity.getNodeDataObject();
          // A node tile entity without data falls back to a node at its block with zero offset.
          // Its yaw comes from the block rotation.
          if (nodeDataObject == null) {
            nodeDataObject = new NodeDataObject(
                    new Node(this.lastPlacedNode.getX(), this.lastPlacedNode.getY(), this.lastPlacedNode.getZ(), 
                      new Transform(0, 0, 0, 0, 
                        TrafficNodeBlock.blockRotationToYaw(nodeTileEntity.getBlockState().getRotation()), 0)));
          }
          // Change offsets into nodes for intersection calculations.
          roadSegmentToRender = ClientData.getPlacementHelper().createTempRoadSegment(nodeDataObject,
              nodeTileEntity.getOrCreateClientSideInboundRoadSegments(), nodePreviewLocation,
              nodePreviewOffset, null);
        }
      }
    }
    // The extra 0.5 on X and Z centres the model in the block. Y stays at the block floor plus
    // offset.
    Vector3d secondNodePos =
        nodePreviewLocation.add(nodePreviewOffset).add(.5, 0, .5);

    // Now with the node location and offset calculated, we can render it.
    RenderSystem.push(renderer);
    RenderSystem.translate(renderer, secondNodePos);
    // Turns the node model to face the placement yaw. The model's forward axis is opposite to the
    // yaw direction, hence the extra 180.
    RenderSystem.rotateDegreesY(renderer, -nodePreviewLocation.getYaw() - 180);
    // Alpha never drops below 0.5, so the node preview stays visible through the whole fade cycle.
    ObjectRenderer.renderRawModel(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF,
        RenderProperties.of(new Color4f(1, 1, 1, Math.max(.5f, getPreviewAlpha())),
            new WrapperResourceLocation("trafficsim", "textures/block/traffic_node.png")),
        Models.NODE);
    RenderSystem.pop(renderer);

    // Render the road segment if not null
    if (roadSegmentToRender != null) {
      this.tryRenderPreviewRoadSegment(renderer, roadSegmentToRender);

      // Renders the connector preview connection indicator for unconnected nodes.
      OnRenderWorldLast.renderPosConnectorConnectionIndicator(
          renderer,
          new ArrayList<>(Arrays.asList(roadSegmentToRender.getFirstNode())),
          1f, 75);
    }
  }

  /**
   * Renders the road segment preview for road segment connectors.
   */
  public void tryRenderRoadSegmentConnectorPreview(Renderer renderer) {
    Tuple3d<BlockPos, Vector3d, WrapperDirection> lookTuple = ClientHelper.getBlockLookedAt();
    BlockPos blockLookedAt = lookTuple.getFirst();
    if (blockLookedAt == null) {
      return;
    }
    WrapperWorld world = ClientHelper.getWorld();
    WrapperBlockState blockStateLookedAt = world.getBlockState(blockLookedAt);
    WrapperItemStack itemStack = ClientHelper.getPlayer().getMainHandItem();
    if (itemStack == null) {
      return;
    }
    WrapperCompountNBT tag = itemStack.getTag();
    if (tag == null) {
      return;
    }
    // As long as we have a first point clicked.
    if ((tag != null && tag.getLongArray("clicked_positions").length > 0)
        && (blockStateLookedAt.getBlock() instanceof TrafficNodeBlock)) {
      NodeDataObject nodeLookedAt = ((NodeTileEntity) world.getBlockEntity(blockLookedAt))
          .getNodeDataObject();
      WrapperTileEntity tileEntity = world.getBlockEntity(
          BlockPos.of(tag.getLongArray("clicked_positions")[0]));
      if (tileEntity != null && tileEntity instanceof NodeTileEntity
          && ((NodeTileEntity) tileEntity).getNodeDataObject() != null) {
        RoadSegmentProperties properties = ItemRoadSegment.getRoadSegmentPropertiesFromItemStack(
            itemStack);
        Location secondNode;
        Vector3d offset;
        // A looked-at node without data falls back to the block rotation and zero offset.
        if (nodeLookedAt == null) {
          secondNode =
              new Location(
                  blockLookedAt.getX(),
                  blockLookedAt.getY(),
                  blockLookedAt.getZ(),
                  TrafficNodeBlock.blockRotationToYaw(blockStateLookedAt.getRotation()),
                  0);
          offset = new Vector3d(0, 0, 0);
        } else {
            offset = nodeLookedAt.getOffset().offsetToVector();
            secondNode =
              new Location(
                  blockLookedAt.getX(),
                  blockLookedAt.getY(),
                  blockLookedAt.getZ(),
                  nodeLookedAt.offset.yRotation,
                  0);
        }
        // Properties come from the held item, so this segment is not derived dynamically.
        this.tryRenderPreviewRoadSegment(renderer, ClientData.getPlacementHelper().createTempRoadSegment(
            ((NodeTileEntity) tileEntity).getNodeDataObject(),
            ((NodeTileEntity) tileEntity).getOrCreateClientSideInboundRoadSegments(), secondNode,
            offset, properties));
      }
    }
  }

  /**
   * Tries to render the preview of a road segment, including details such as the center and text
   * when close enough.
   *
   * @param renderer    The renderer to use.
   * @param roadSegment The road segment preview.
   */
  private void tryRenderPreviewRoadSegment(Renderer renderer, RoadSegment roadSegment) {
    // Prevent cases where one node is on top of each other.
    if (roadSegment.getFirstNode().getX() != roadSegment.getSecondNode().getX()
        || roadSegment.getFirstNode().getZ() != roadSegment.getSecondNode().getZ()) {
      // The maximum distance between the two junctions to render the road segment preview.
      if (roadSegment.getFirstNode().getJunction()
          .distanceTo(roadSegment.getSecondNode().getJunction()) <= 75) {
        WrapperPlayer player = ClientHelper.getPlayer();
        boolean renderDetails =
            RoadSegmentRenderer.shouldDetailsRender(roadSegment, player.getX(), player.getZ());
        RenderUtil.renderRoadSegment(roadSegment, renderer, vec -> vec,
            new RoadSegmentRenderer.Properties()
                .setRenderCenter(renderDetails)
                .setRenderText(renderDetails));
        // Road surfaces are drawn only when the properties name a road type. Otherwise only the
        // segment lines are drawn.
        if (roadSegment.getProperties().getRoadType() != null) {
          NodeTileEntityRenderer.renderRoads(renderer,
              new ArrayList<>(Arrays.asList(roadSegment)));
        }
      }
    }
  }


  /**
   * Renders a sign preview.
   *
   * @param renderer The renderer to use.
   * @param copyData The canvas to render if it's a sign to use.
   */
  public void tryRenderSignPreview(Renderer renderer, @Nullable TSDataObject copyData) {
    WrapperItemStack itemStack = ClientHelper.getPlayer().getMainHandItem();
    if (itemStack == null) {
      return;
    }
    // Copied sign data takes priority over the canvas stored on the held item.
    TSCanvas canvas =
        copyData instanceof SignDataObject ? ((SignDataObject) copyData).canvas.toCanvas()
            : ItemSign.getCanvasFromItemStack(itemStack);
    if (canvas == null) {
      return;
    }
    renderPreviewAtBlock(renderer,
        TSBlocks.SIGN.getPlaceState(),
        copyData instanceof SignDataObject ? ((SignDataObject) copyData).offset.toTransform() :
            null,
        offset -> offset.yRotation -= 180,
        () -> {
          SignTileEntityRenderer.renderSign(renderer, canvas, 1, MAX_BRIGHTNESS,
              1);
        });
  }

  /**
   * Renders a TLC Traffic Light preview.
   * @param renderer The renderer for rendering.
   * @param copyData The copied traffic light data to render.
   */
  public void tryRenderTrafficLightPreview(Renderer renderer, @Nullable TSDataObject copyData) {
    if (!(copyData instanceof TrafficLightDataObject)) {
      return;
    }
    TrafficLight trafficLight = ((TrafficLightDataObject) copyData).createTrafficLightIfAbsent();
    // Copied traffic lights without a type are not previewed. The same null-type rule is applied
    // to gates, speakers, controllers and displays below.
    if (trafficLight.getType() == null) {
      return;
    }
    renderPreviewAtBlock(renderer,
        TSBlocks.TRAFFIC_LIGHT.getPlaceState(),
        trafficLight.getOffset(),
        offset -> offset.yRotation -= 180,
        () -> {
          TrafficLightTileEntityRenderer.renderTrafficLight(
              renderer, trafficLight,
              bulb -> 1f, MAX_BRIGHTNESS,
              trafficLight.getOffset().mirroredVertically);
        });
  }

  public void tryRenderDetectorPreview(Renderer renderer, @Nullable TSDataObject copyData) {
    // With the 30-tick cycle, alpha falls below 0.15 for remainders 0..2 and 27..29. 2 / 14 ≈
    // 0.143, while 3 / 14 ≈ 0.214. The preview therefore blinks off for 6 of every 30 ticks.
    if (getPreviewAlpha() < 0.15f) { // Don't render when it is too transparent
      return;
    }
    renderBlockPreview(renderer, TSBlocks.DETECTOR);
  }

  public void tryRenderCrossingGatePreview(Renderer renderer, @Nullable TSDataObject copyData) {
    if (!(copyData instanceof WrapperCrossingGateDataObject)) {
      return;
    }
    WrapperCrossingGate crossingGate = ((WrapperCrossingGateDataObject) copyData).toTLCControllable();
    if (crossingGate.getCrossingGateType() == null) {
      return;
    }
    renderPreviewAtBlock(renderer,
        TSBlocks.CROSSING_GATE.getPlaceState(),
        crossingGate.getOffset(),
        offset -> offset.yRotation -= 180,
        () -> {
          CrossingGateTileEntityRenderer.renderCrossingGate(
              renderer, crossingGate.getCrossingGateType(),
              crossingGate.getCrossingGateType().getArmProperties(),
              0f, MAX_BRIGHTNESS,
              true);
        });
  }

  public void tryRenderSpeakerPreview(Renderer renderer, @Nullable TSDataObject copyData) {
    if (!(copyData instanceof WrapperSpeakerDataObject)) {
      return;
    }
    WrapperSpeaker speaker = ((WrapperSpeakerDataObject) copyData).toTLCControllable();
    if (speaker.getSpeakerType() == null) {
      return;
    }
    renderPreviewAtBlock(renderer,
        TSBlocks.CROSSING_GATE.getPlaceState(),
        speaker.getOffset(),
        offset -> offset.yRotation -= 180,
        () -> {
          SpeakerTileEntityRenderer.renderSpeaker(renderer, speaker.getSpeakerType(), MAX_BRIGHTNESS);
        });
  }

  public void tryRenderObstaclePreview(Renderer renderer, @Nullable TSDataObject copyData) {
    if (!(copyData instanceof ObstacleBlockObstacleDataObject)) {
      return;
    }
    ObstacleBlockObstacle obstacle = ((ObstacleBlockObstacleDataObject) copyData).toObstacleBlockObstacle();
    if (obstacle.getType() == null) {
      return;
    }
    renderPreviewAtBlock(renderer,
        createOffsetBlockRotationPlaceState(),
        obstacle.getOffset(),
        offset -> offset.yRotation -= 180,
        () -> {
          ObstacleTileEntityRenderer.renderBlockObstacleModel(renderer, obstacle, MAX_BRIGHTNESS);
        });
  }

  public void tryRenderControllerPreview(Renderer renderer, @Nullable TSDataObject copyData) {
    if (!(copyData instanceof WrapperControllerDataObject)) {
      return;
    }
    WrapperController controller = ((WrapperControllerDataObject) copyData).toTLCControllable();
    if (controller.getControllerType() == null) {
      return;
    }
    renderPreviewAtBlock(renderer,
        TSBlocks.CONTROLLER.getPlaceState(),
        controller.getOffset(),
        offset -> offset.yRotation -= 180,
        () -> {
          ControllerTileEntityRenderer.renderController(
              renderer, controller, MAX_BRIGHTNESS, 1f);
        });
  }

  public void tryRenderDisplayPreview(Renderer renderer, @Nullable TSDataObject copyData) {
    if (!(copyData instanceof DisplayDataObject)) {
      return;
    }
    DisplayDataObject dataObject = (DisplayDataObject) copyData;
    if (dataObject.displayType == null) {
      return;
    }
    renderPreviewAtBlock(renderer,
        TSBlocks.DISPLAY.getPlaceState(),
        dataObject.offset.toTransform(),
        offset -> offset.yRotation -= 180,
        () -> {
          DisplayTileEntityRenderer.renderDisplay(renderer,
              dataObject.displayType, dataObject.canvasMap,
              true, MAX_BRIGHTNESS, 1f);
        });
  }

  public void tryRenderTrafficLightControllerPreview(Renderer renderer) {
    renderBlockPreview(renderer, TSBlocks.TRAFFIC_LIGHT_CONTROL_BOX);
  }

  private void renderBlockPreview(Renderer renderer, WrapperBlock block) {
    // Same blink cutoff as the detector preview, applied to every plain block preview.
    if (getPreviewAlpha() < 0.15f) { // Don't render when it is too transparent
      return;
    }
    PreviewPlacement placeLoc = getCurrentPlaceLocation(this.createEmptyPlaceState());

    if (placeLoc == null) {
      return;
    }

    WrapperBlockState blockState = block.getDefaultBlockState();
    // Only directional blocks get a facing, taken from the player's yaw.
    if (block.getDefaultDirection() != null) {
      blockState.setDirection(WrapperDirection.fromYRot(ClientHelper.getPlayer().getYRot()));
    }
    RenderSystem.push(renderer);
    RenderSystem.translate(renderer, placeLoc.blockPos.getX(), placeLoc.blockPos.getY(),
        placeLoc.blockPos.getZ());

    RenderSpecific.renderBlock(renderer, RenderProperties.of(),
        RenderMode.TRANSPARENT_DEPTH_TEXTURE,
        blockState, false);

    RenderSystem.pop(renderer);
  }


  /**
   * Order matters here. The offsets are merged, then the modifier is applied, then the result is
   * used inside the push/pop pair. onRender draws in block-local space after both transforms.
   */
  private void renderPreviewAtBlock(Renderer renderer, PlaceState placeState,
      @Nullable Transform copyOffset, @Nullable Consumer<SMTransform> offsetModifier,
      Runnable onRender) {
    PreviewPlacement placeLoc = getCurrentPlaceLocation(placeState);
    if (placeLoc == null) {
      return;
    }
    SMTransform offset = ItemCopyTool.mergeOffsets(placeLoc.offset, copyOffset,
        ClientHelper.getPlayer().isShiftKeyDown(), placeLoc.isCopyToolReplace);
    // Every caller in this class passes a modifier that turns the yaw by 180 before rendering.
    if (offsetModifier != null) {
      offsetModifier.accept(offset);
    }
    RenderSystem.push(renderer);
    RenderSystem.translate(renderer, placeLoc.blockPos.getX(), placeLoc.blockPos.getY(),
        placeLoc.blockPos.getZ());
    // The block rotation is applied as a negative yaw alongside the merged offset. This undoes the
    // sign flip stored by getPlaceLocation.
    RenderUtil.applySMTransformToBlock(renderer, offset,
        -TrafficNodeBlock.blockRotationToYaw(placeLoc.blockRotation));
    onRender.run();

    RenderSystem.pop(renderer);
  }


  public boolean shouldBlockHide(BlockPos pos) {
    // Hides the real block at the spot where the copy tool would replace it. The preview would
    // otherwise be drawn inside it. This is false until tick has run with a previewable held.
    return this.blockRenderPreview != null && this.blockRenderPreview.isCopyToolReplace
        && this.blockRenderPreview.blockPos.equals(pos);
  }

  /**
   * The last placed Traffic Node
   *
   * @return BlockPos
   */
  public BlockPos getLastPlacedNode() {
    return lastPlacedNode;
  }

  /**
   * Sets the last placed Traffic Node.
   *
   * @param lastPlacedNode The last placed Traffic Node
   */
  public void setLastPlacedNode(BlockPos lastPlacedNode) {
    this.lastPlacedNode = lastPlacedNode;
  }

  /**
   * Auto connect to last Traffic Node Enabled/Disabled.
   *
   * @return boolean
   */
  public boolean isAutoConnectToLastNode() {
    return autoConnectToLastNode;
  }

  /**
   * Sets the state of auto connect to last placed node
   *
   * @param autoConnectToLastNode Connect to the last node enabled/disabled
   */
  public void setAutoConnectToLastNode(boolean autoConnectToLastNode) {
    this.autoConnectToLastNode = autoConnectToLastNode;
  }

  /**
   * Whether the preview Traffic Node is flipped.
   *
   * @return boolean
   */
  public boolean isFlipPreviewNode() {
    return flipPreviewNode;
  }

  /**
   * Sets whether the preview Traffic Node will flip
   *
   * @param flipPreviewNode Enabled/disabled
   */
  public void setFlipPreviewNode(boolean flipPreviewNode) {
    this.flipPreviewNode = flipPreviewNode;
  }

  /**
   * Gets the X rotation of the node preview.
   *
   * @return float
   */
  public float getGlobalXRotation() {
    return globalXRotation;
  }

  /**
   * Sets the rotation of the node preview on the X axis.
   *
   * @param globalXRotation The X rotation (in degrees).
   */
  public void setGlobalXRotation(float globalXRotation) {
    this.globalXRotation = globalXRotation;
  }

  public Tuple2d<Previewable, TSDataObject> getCurrentPreviewable() {
    return this.currentPreviewable;
  }

  public void setExtendedRenderers(List<ExtendedRenderer> extendedRenderers) {
    this.extendedRenderers = extendedRenderers;
  }

  /**
   * The schematic selection and placement state, ticked together with this helper.
   */
  public SchematicPlacementHelper getSchematicPlacementHelper() {
    return this.schematicPlacementHelper;
  }
}
