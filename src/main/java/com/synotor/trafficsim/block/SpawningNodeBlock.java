/*
 * Base block for traffic nodes that spawn vehicles, adding a redstone-driven powered flag and an
 * inspection report. Placement and neighbour changes copy the neighbour signal into the block
 * state, and neighborChanged also makes the matching simulation node inactive while powered.
 * getSpawningNodeInspectMessage finds the node at the position in the world's TrafficSimulation,
 * lists each setup problem, then puts a header in front with the block kind, the spawned count
 * against the per-spawner limit, and the number of problems.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.cmf.util.text.TextColor;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.NodeType;
import com.synotor.trafficsim.simulation.pathing.nodes.HomeNode;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.SpawningNode;

import java.util.ArrayList;
import java.util.List;

public abstract class SpawningNodeBlock extends DestinationBlock {

    public static List<String> getSpawningNodeInspectMessage(WrapperWorld world, BlockPos blockPos) {
        TrafficSimulation simulation = TrafficSimulation.get(world);
        List<String> messages = new ArrayList<>();
        // Nodes are looked up by block position; if no node is there or it is not a spawner, the
        // returned list is empty.
        Node node = simulation.getData().getAllNodes().get(blockPos);
        // The isSpawner check is what makes the cast to SpawningNode below valid.
        if (node != null && node.getType().isSpawner) {
            SpawningNode spawningNode = (SpawningNode) node;
            // Each check adds its own line on its own, so one spawner can report several problems
            // at once.
            if (spawningNode.getSpawnController().getSpawnIntervals().size() == 0)
                messages.add(new ColoredString(TextColor.RED).text(" > This spawner needs at least one spawning interval!").toMCString());
            if (spawningNode.getSpawnController().getSuitableSpawnInterval(simulation) == null)
                messages.add(new ColoredString(TextColor.YELLOW).text(" > This spawner doesn't have active spawning intervals!").toMCString());
            if (spawningNode.getVehiclesToSpawn(world).size() == 0)
                messages.add(new ColoredString(TextColor.RED).text(" > This spawner doesn't have any vehicles in it!").toMCString());
            if (!spawningNode.isActive())
                messages.add(new ColoredString(TextColor.YELLOW).text(" > This spawner is redstone powered and therefore not active!").toMCString());

            if (spawningNode.getType() == NodeType.HOME) {
                HomeNode homeNode = (HomeNode) spawningNode;
                // A home counts as routed only if generating a journey succeeds right now; a null
                // journey is reported as no route yet.
                if (homeNode.generateJourney(simulation) == null)
                    messages.add(new ColoredString(TextColor.RED).text(" > This home has not yet found a route!").toMCString());
            } else {
                // Other spawners probe for any random parking space or destination route starting
                // at this node, passing null as the first argument.
                if (simulation.getRoadNetwork().findRandomParkingSpaceOrDestinationRouteWithStart(null, spawningNode) == null)
                    messages.add(new ColoredString(TextColor.RED).text(" > This spawner has not yet found a route. Try '/trafficsim reload'!").toMCString());
            }

            // The count is taken before the ready line is added, so the ready line is never
            // counted as a problem: two problems give a red "Problems found: 2", none gives a
            // green "Problems found: 0" followed by the green ready line.
            int problemsFound = messages.size();
            if (messages.isEmpty()) messages.add(new ColoredString(TextColor.GREEN).text("This spawner is ready to spawn vehicles!").toMCString());
            // Inserting at index 0 in reverse order gives the final order: Inspected Block,
            // Spawned Vehicles, Problems found, then the problem or ready lines.
            messages.add(0, new ColoredString(problemsFound == 0 ? TextColor.GREEN : TextColor.RED).text("Problems found: " + problemsFound).toMCString());
            // Only the value is blue, for example "3/10" after the plain label when three vehicles
            // have been spawned and the config limit is 10.
            messages.add(0, new ColoredString("Spawned Vehicles: ").color(TextColor.BLUE).text(spawningNode.getNumberSpawnedVehicles() + "/" + CommonConfigValues.maxVehicleAmountPerSpawner).toMCString());
            messages.add(0, new ColoredString("Inspected Block: ").color(TextColor.BLUE).text("Spawner").toMCString());
        }
        return messages;
    }

    public SpawningNodeBlock() {
        // Spawning blocks start unpowered; the placement state below sets the real value.
        setDefaultPowered(false);
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // A block placed next to an active redstone signal starts powered, instead of waiting for
        // the first neighbour change.
        return super.getStateForPlacement(context).setPowered(context.world.hasNeighborSignal(context.position));
    }

    @Override
    public void neighborChanged(WrapperBlockState blockState, WrapperWorld world, BlockPos pos) {
        // Only the server updates the state and the simulation node, so the node's active flag is
        // changed in one place.
        if (world.isClientSide) return;
        boolean powered = world.hasNeighborSignal(pos);
        blockState = blockState.setPowered(powered);
        // The state is rewritten on every neighbour change, even when the power value stays the
        // same.
        world.setBlock(pos, blockState, 2);
        // If the simulation has no node here yet, only the block state changes.
        Node node = TrafficSimulation.get(world).getData().getAllNodes().get(pos);
        // Active is the inverse of powered, so a redstone signal stops this spawner, matching the
        // inspect warning about powered spawners.
        if (node != null && node instanceof SpawningNode)
            ((SpawningNode)node).setActive(!powered);
    }
}
