// Stand-in for Minecraft 1.20.1 (net.minecraft.client.main.WorldActions): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The console's actions on the world (the player's hands and eyes). Each acts as the game would, client side
 * first where the game does so, then lets the server's changes reach the client, and prints what it did.
 */
public final class WorldActions {
    private WorldActions() {
    }

    @Nullable
    private static IntegratedServer server() {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        return s instanceof IntegratedServer ? (IntegratedServer) s : null;
    }

    @Nullable
    private static ServerPlayer serverPlayer() {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (s == null || local == null) return null;
        return s.m_6846_().getPlayer(local.m_20148_());
    }

    private static boolean ready() {
        if (server() == null || serverPlayer() == null || Minecraft.m_91087_().f_91074_ == null) {
            System.out.println("No player in the world");
            return false;
        }
        return true;
    }

    private static void sync() {
        IntegratedServer s = server();
        if (s != null) s.syncClient();
    }

    /** hold <item id> [count]: the stack goes into the selected hotbar slot (main hand), as /give then select. */
    public static void hold(String itemId, int count) {
        if (!ready()) return;
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            System.out.println("Unknown item: " + itemId);
            return;
        }
        ServerPlayer player = serverPlayer();
        // minecraft:air empties the main hand (an empty stack).
        ItemStack stack = item == Items.AIR ? ItemStack.f_41583_ : new ItemStack(item, count);
        player.m_150109_().f_35974_.set(player.m_150109_().f_35977_, stack);
        sync();
        System.out.println(item == Items.AIR ? "Holding nothing" : "Holding " + count + " " + id);
    }

    private static String result(InteractionResult client, InteractionResult server) {
        return "client " + client + ", server " + server;
    }

    /** use <x> <y> <z> [face]: right-click on the block's face with what is held (main hand, then off hand). */
    public static void use(int x, int y, int z, Direction face) {
        if (!ready()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        MultiPlayerGameMode gameMode = mc.f_91072_;
        BlockPos pos = new BlockPos(x, y, z);
        Vec3 location = new Vec3(x + 0.5D + face.getStepX() * 0.5D, y + 0.5D + face.getStepY() * 0.5D, z + 0.5D + face.getStepZ() * 0.5D);
        BlockHitResult hit = new BlockHitResult(location, face, pos, false);
        // The player looks at that face (the game's Minecraft.hitResult).
        mc.f_91077_ = hit;
        List<String> steps = new ArrayList<>();
        // As the game's startUseItem: each hand on the block, then its item into the air; the client's result decides.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            InteractionResult r = gameMode.useItemOn(player, hand, hit);
            sync();
            steps.add(hand + ": " + result(r, gameMode.lastServerResult()));
            if (r.consumesAction() || r == InteractionResult.FAIL) break;
            if (!stack.m_41619_()) {
                InteractionResult r2 = gameMode.useItem(player, hand);
                sync();
                steps.add(hand + " (item): " + result(r2, gameMode.lastServerResult()));
                if (r2.consumesAction()) break;
            }
        }
        System.out.println("use " + x + " " + y + " " + z + " " + face + ": " + (steps.isEmpty() ? "PASS" : String.join("; ", steps)));
    }

    /** use: right-click into the air with what is held (RightClickEmpty for an empty hand). */
    public static void use() {
        if (!ready()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // The player looks into the air (the game's miss result, at reach distance).
        Vec3 eye = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
        Vec3 end = eye.add(player.m_20154_().scale(4.5D));
        mc.f_91077_ = BlockHitResult.miss(end, Direction.fromYRot(player.m_146908_()), BlockPos.containing(end.f_82479_, end.f_82480_, end.f_82481_));
        List<String> steps = new ArrayList<>();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41619_()) {
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(player, hand));
                continue;
            }
            InteractionResult r = mc.f_91072_.useItem(player, hand);
            sync();
            steps.add(hand + ": " + result(r, mc.f_91072_.lastServerResult()));
            if (r.consumesAction()) break;
        }
        System.out.println("use: " + (steps.isEmpty() ? "PASS" : String.join("; ", steps)));
    }

    /** attack <x> <y> <z>: left-click on the block (its top face). */
    public static void attack(int x, int y, int z) {
        if (!ready()) return;
        Minecraft mc = Minecraft.m_91087_();
        BlockPos pos = new BlockPos(x, y, z);
        BlockState before = serverPlayer().m_9236_().m_8055_(pos);
        mc.f_91077_ = new BlockHitResult(new Vec3(x + 0.5D, y + 1.0D, z + 0.5D), Direction.UP, pos, false);
        mc.f_91072_.startDestroyBlock(pos, Direction.UP);
        sync();
        boolean broken = mc.f_91072_.lastServerResult().consumesAction();
        System.out.println("attack " + x + " " + y + " " + z + ": " + (broken ? "broke " + before : "not broken"));
    }

    /** sneak on|off */
    public static void sneak(boolean on) {
        if (!ready()) return;
        serverPlayer().m_20260_(on);
        Minecraft.m_91087_().f_91074_.m_20260_(on);
        // the sneak key itself is held too, as the keyboard does (mods read the key mapping)
        Minecraft.m_91087_().f_91066_.f_92090_.m_7249_(on);
        System.out.println(on ? "Sneaking" : "Not sneaking");
    }

    /** walk forward|back|left|right on|off: holds or releases that movement key (mods read the key mapping). */
    public static void walk(String direction, boolean on) {
        if (!ready()) return;
        Options options = Minecraft.m_91087_().f_91066_;
        KeyMapping key = switch (direction) {
            case "forward" -> options.f_92085_;
            case "back" -> options.f_92087_;
            case "left" -> options.f_92086_;
            case "right" -> options.f_92088_;
            default -> null;
        };
        if (key == null) {
            System.out.println("Unknown direction: " + direction);
            return;
        }
        key.m_7249_(on);
        System.out.println((on ? "Walking " : "Not walking ") + direction);
    }

    /** tp <x> <y> <z> [yaw pitch]: moves the player on both sides. */
    public static void tp(double x, double y, double z, float yaw, float pitch) {
        if (!ready()) return;
        serverPlayer().m_7678_(x, y, z, yaw, pitch);
        Minecraft.m_91087_().f_91074_.m_7678_(x, y, z, yaw, pitch);
        sync();
        pick();
        System.out.println(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f", serverPlayer().m_7755_().getString(), x, y, z));
    }

    /**
     * After the player moved or turned: the block it now looks at, as the game's GameRenderer.pick finds it (the
     * nearest face of a non-air block's shape along the look from the eyes, up to the reach: 4.5 blocks, 5 in
     * creative), or a miss at the reach.
     */
    private static void pick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (player == null || level == null) return;
        double reach = player.m_7500_() ? 5.0D : 4.5D;
        Vec3 eye = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
        Vec3 end = eye.add(player.m_20154_().scale(reach));
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int x = (int) Math.floor(Math.min(eye.f_82479_, end.f_82479_)); x <= (int) Math.floor(Math.max(eye.f_82479_, end.f_82479_)); ++x) {
            for (int y = (int) Math.floor(Math.min(eye.f_82480_, end.f_82480_)); y <= (int) Math.floor(Math.max(eye.f_82480_, end.f_82480_)); ++y) {
                for (int z = (int) Math.floor(Math.min(eye.f_82481_, end.f_82481_)); z <= (int) Math.floor(Math.max(eye.f_82481_, end.f_82481_)); ++z) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    for (AABB box : state.getShape(level, pos).move(x, y, z).toAabbs()) {
                        Vec3 hit = box.clip(eye, end).orElse(null);
                        if (hit == null || eye.distanceToSqr(hit) >= bestDistance) continue;
                        bestDistance = eye.distanceToSqr(hit);
                        best = new BlockHitResult(hit, face(box, hit), pos, false);
                    }
                }
            }
        }
        mc.f_91077_ = best != null ? best : BlockHitResult.miss(end, Direction.orderedByNearest(player.m_146908_(), player.m_146909_())[0], BlockPos.containing(end.f_82479_, end.f_82480_, end.f_82481_));
    }

    /** The face of the box that the point lies on. */
    private static Direction face(AABB box, Vec3 hit) {
        double e = 1.0E-6D;
        if (Math.abs(hit.f_82480_ - box.f_82292_) < e) return Direction.UP;
        if (Math.abs(hit.f_82480_ - box.f_82289_) < e) return Direction.DOWN;
        if (Math.abs(hit.f_82479_ - box.f_82288_) < e) return Direction.WEST;
        if (Math.abs(hit.f_82479_ - box.f_82291_) < e) return Direction.EAST;
        if (Math.abs(hit.f_82481_ - box.f_82290_) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }

    /** tick [n]: n game ticks, each a server tick then a client tick. */
    public static void tick(int n) {
        IntegratedServer s = server();
        if (s == null) {
            System.out.println("No server running");
            return;
        }
        for (int i = 0; i < n; ++i) {
            s.tickServer();
            Minecraft.m_91087_().tick();
        }
        System.out.println("Ticked " + n + (n == 1 ? " time" : " times") + " (game time " + s.m_129783_().m_46467_() + ")");
    }

    /**
     * blocks [r]: the blocks within r (in each axis) of the player that differ from the flat stone ground (the ground,
     * stone up to y=63, is not listed), with their state and block entity on the server and on the client.
     */
    public static void blocks(int r) {
        if (!ready()) return;
        ServerPlayer player = serverPlayer();
        ServerLevel level = (ServerLevel) player.m_9236_();
        ClientLevel client = Minecraft.m_91087_().f_91073_;
        BlockPos center = player.m_20183_();
        List<BlockPos> found = new ArrayList<>();
        for (LevelChunk chunk : level.loadedChunks()) {
            for (Map.Entry<BlockPos, BlockState> e : chunk.getChangedStates().entrySet()) {
                BlockPos p = e.getKey();
                if (Math.abs(p.getX() - center.getX()) <= r && Math.abs(p.getY() - center.getY()) <= r && Math.abs(p.getZ() - center.getZ()) <= r
                        && !e.getValue().m_60795_()) {
                    found.add(p);
                }
            }
        }
        found.sort(Comparator.comparingInt((BlockPos p) -> p.getY()).thenComparingInt(p -> p.getZ()).thenComparingInt(p -> p.getX()));
        System.out.println(found.size() + " block(s) within " + r + " of " + center.getX() + " " + center.getY() + " " + center.getZ()
                + " (ground of minecraft:stone up to y=63 not listed)");
        for (BlockPos p : found) {
            BlockState state = level.m_8055_(p);
            StringBuilder sb = new StringBuilder();
            sb.append(p.getX()).append(' ').append(p.getY()).append(' ').append(p.getZ()).append(' ').append(describe(state));
            BlockEntity be = level.m_7702_(p);
            if (be != null) sb.append(" block entity ").append(BlockEntityType.getKey(be.getType()));
            if (client != null) {
                BlockState cs = client.m_8055_(p);
                sb.append(" | client: ").append(cs == state ? "same" : describe(cs));
                BlockEntity cbe = client.m_7702_(p);
                if (cbe != null) sb.append(" block entity ").append(BlockEntityType.getKey(cbe.getType()));
                else if (be != null) sb.append(" no block entity");
            }
            System.out.println(sb);
        }
    }

    private static String describe(BlockState state) {
        String s = state.toString();
        ResourceLocation id = state.m_60734_().registryName();
        int i = s.indexOf('[');
        return (id == null ? s : id.toString()) + (i >= 0 ? s.substring(i) : "");
    }

    /** entities: the server level's entities (id, type, position), with whether the client has its copy. */
    public static void entities() {
        IntegratedServer s = server();
        if (s == null) {
            System.out.println("No server running");
            return;
        }
        ServerLevel level = s.m_129783_();
        ClientLevel client = Minecraft.m_91087_().f_91073_;
        List<Entity> all = level.allEntities();
        System.out.println(all.size() + " entit" + (all.size() == 1 ? "y" : "ies"));
        for (Entity e : all) {
            Entity copy = client == null ? null : client.m_6815_(e.m_19879_());
            System.out.println(String.format(Locale.ROOT, "%d %s %.2f %.2f %.2f%s%s", e.m_19879_(), EntityType.getKey(e.m_6095_()), e.m_20185_(), e.m_20186_(),
                    e.m_20189_(), e.m_20202_() != null ? " riding " + e.m_20202_().m_19879_() : "",
                    copy == null ? " (no client copy)" : String.format(Locale.ROOT, " | client %.2f %.2f %.2f", copy.m_20185_(), copy.m_20186_(), copy.m_20189_())));
        }
    }

    /** save: saves the world now. */
    public static void save() {
        IntegratedServer s = server();
        if (s == null) {
            System.out.println("No server running");
            return;
        }
        System.out.println("Saving the game (this may take a moment!)");
        s.saveAll();
        System.out.println("Saved the game");
    }

    /** /command: run as the player (op level 4); its feedback is the player's chat. */
    public static void command(String line) {
        if (!ready()) return;
        ServerPlayer player = serverPlayer();
        server().m_129892_().m_230957_(CommandSourceStack.forPlayer(player), line);
        sync();
    }
}
