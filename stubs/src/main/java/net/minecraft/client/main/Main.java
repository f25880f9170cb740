// Stand-in for Minecraft 1.20.1 (net.minecraft.client.main.Main, the game's start); not the real game class.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/**
 * The start of the stand-in game: loads the mods (client side), opens the sound device, starts the
 * integrated server with one player logged in, then reads console lines (the player's hands,
 * keyboard and eyes) until "quit" or the end of input, stops the server and exits.
 * <p>
 * Console lines: {@code /<command>}, {@code hold <item> [count]}, {@code use [x y z [face]]},
 * {@code attack x y z}, {@code sneak on|off}, {@code walk forward|back|left|right on|off}, {@code tp x y z [yaw pitch]}, {@code tick [n]},
 * {@code blocks [r]}, {@code entities}, {@code save} act on the world (through {@link WorldActions});
 * {@code key <name>}, {@code scroll <delta>}, {@code screen}, {@code click <n> | click <x> <y> [ticks]},
 * {@code type <n> <text>}, {@code press <key>}, {@code close} and {@code render} are the client's;
 * {@code quit} ends.
 */
public class Main {
    /** The game's default render distance, in chunks. */
    private static final int RENDER_DISTANCE_CHUNKS = 12;
    /** The game's default field of view, in degrees. */
    private static final float FOV = 70.0F;

    private final Minecraft minecraft;
    private double mouseX = -1.0D;
    private double mouseY = -1.0D;

    private Main(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Only --gameDir is read here, and the game runs the console before this method ends the
     * process with System.exit. The game's own main parses many launch options, builds the client
     * and stays in its render loop.
     */
    public static void main(String[] args) {
        Path gameDir = Paths.get("run");
        for (int i = 0; i < args.length; i++) {
            if ("--gameDir".equals(args[i]) && i + 1 < args.length) {
                gameDir = Paths.get(args[++i]);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int status = run(gameDir, in, System.out);
        System.exit(status);
    }

    /**
     * Starts the game in gameDir, runs the console lines read from in, and stops; everything printed
     * goes to out. Answers the exit status (0).
     */
    public static int run(Path gameDir, BufferedReader in, PrintStream out) {
        PrintStream previousOut = System.out;
        System.setOut(out);
        try {
            boolean newClient = Minecraft.m_91087_() == null;
            Minecraft minecraft = newClient ? new Minecraft(gameDir) : Minecraft.reuse(gameDir);
            ModLoader.loadMods(gameDir, true);
            minecraft.reloadRenderers();
            // The sound engine belongs to the client, so it too is opened once per process and closed when the process ends.
            if (newClient && minecraft.openSound()) {
                Runtime.getRuntime().addShutdownHook(new Thread(minecraft::closeSound));
            }
            // The game starts an integrated server only when a world is opened from its menus.
            // Here one starts at launch, and a player named Dev is logged in before any console
            // line runs.
            IntegratedServer server = new IntegratedServer(gameDir);
            server.startServer();
            server.loginPlayer("Dev");
            SimpleChannel.processPending(false);
            SimpleChannel.processPending(true);
            Main console = new Main(minecraft);
            String line;
            // The game takes its input from the window on each frame. Here the only input is these
            // console lines, and each line is handled in full before the next is read.
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                try {
                    console.runLine(line);
                    SimpleChannel.processPending(false);
                    SimpleChannel.processPending(true);
                } catch (Exception e) {
                    System.out.println("Error in \"" + line + "\": " + e);
                    e.printStackTrace(System.out);
                }
            }
            server.stopServer();
            return 0;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            System.out.flush();
            System.setOut(previousOut);
        }
    }

    private void runLine(String line) {
        if (line.startsWith("/")) {
            WorldActions.command(line);
            return;
        }
        String[] words = line.split("\\s+");
        String verb = words[0].toLowerCase(Locale.ROOT);
        switch (verb) {
            case "hold" -> WorldActions.hold(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            case "use" -> {
                if (words.length == 1) {
                    this.aimAtNothing();
                    WorldActions.use();
                } else {
                    Direction face = words.length > 4 ? Direction.byName(words[4].toLowerCase(Locale.ROOT)) : Direction.UP;
                    if (face == null) {
                        System.out.println("Unknown face: " + words[4]);
                        return;
                    }
                    int x = Integer.parseInt(words[1]);
                    int y = Integer.parseInt(words[2]);
                    int z = Integer.parseInt(words[3]);
                    this.aimAt(x, y, z, face);
                    WorldActions.use(x, y, z, face);
                }
            }
            case "attack" -> {
                int x = Integer.parseInt(words[1]);
                int y = Integer.parseInt(words[2]);
                int z = Integer.parseInt(words[3]);
                this.aimAt(x, y, z, Direction.UP);
                WorldActions.attack(x, y, z);
            }
            case "sneak" -> WorldActions.sneak(words.length < 2 || words[1].equalsIgnoreCase("on"));
            case "walk" -> WorldActions.walk(words[1].toLowerCase(Locale.ROOT), words.length < 3 || words[2].equalsIgnoreCase("on"));
            case "tp" -> {
                LocalPlayer player = this.minecraft.f_91074_;
                float yaw = words.length > 4 ? Float.parseFloat(words[4]) : (player != null ? player.m_146908_() : 0.0F);
                float pitch = words.length > 5 ? Float.parseFloat(words[5]) : (player != null ? player.m_146909_() : 0.0F);
                WorldActions.tp(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), yaw, pitch);
            }
            case "tick" -> WorldActions.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "blocks" -> WorldActions.blocks(words.length > 1 ? Integer.parseInt(words[1]) : 8);
            case "entities" -> WorldActions.entities();
            case "save" -> WorldActions.save();
            case "key" -> this.key(words[1]);
            case "scroll" -> this.scroll(Double.parseDouble(words[1]));
            case "screen" -> this.printScreen();
            case "click", "rightclick" -> this.click(words);
            case "type" -> {
                String[] parts = line.split("\\s+", 3);
                this.type(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
            }
            case "press" -> this.press(words[1]);
            case "close" -> this.close();
            case "render" -> this.render();
            default -> System.out.println("Unknown console line: " + line);
        }
    }

    // ---------------------------------------------------------------- aim

    /** The client's hit result: the face of the block the console's use / attack aims at (at the face's centre). */
    private void aimAt(int x, int y, int z, Direction face) {
        Vec3 location = new Vec3(x + 0.5D + face.getStepX() * 0.5D, y + 0.5D + face.getStepY() * 0.5D, z + 0.5D + face.getStepZ() * 0.5D);
        this.minecraft.f_91077_ = new BlockHitResult(location, face, new BlockPos(x, y, z), false);
    }

    /**
     * The client's hit result when using into the air: a miss at the end of the player's reach along
     * its look (4.5 blocks, 5 in creative), facing the way the look mostly goes, as the game picks it.
     */
    private void aimAtNothing() {
        LocalPlayer player = this.minecraft.f_91074_;
        if (player == null) {
            return;
        }
        double reach = player.m_7500_() ? 5.0D : 4.5D;
        Vec3 look = player.m_20154_();
        Vec3 location = new Vec3(player.m_20185_() + look.f_82479_ * reach, player.m_20188_() + look.f_82480_ * reach, player.m_20189_() + look.f_82481_ * reach);
        Direction nearest = Direction.UP;
        double best = Double.NEGATIVE_INFINITY;
        for (Direction direction : Direction.values()) {
            double dot = look.f_82479_ * direction.getStepX() + look.f_82480_ * direction.getStepY() + look.f_82481_ * direction.getStepZ();
            if (dot > best) {
                best = dot;
                nearest = direction;
            }
        }
        BlockPos pos = new BlockPos(Mth.m_14107_(location.f_82479_), Mth.m_14107_(location.f_82480_), Mth.m_14107_(location.f_82481_));
        this.minecraft.f_91077_ = BlockHitResult.miss(location, nearest, pos);
    }

    // ---------------------------------------------------------------- keyboard and mouse

    /**
     * One key event as the game's keyboard handler takes it: the open screen first (a press it
     * handles goes no further); with no screen the key bindings on that key are held / released
     * (a press also counts a click); then InputEvent.Key on the Forge bus.
     */
    private void keyboardKey(int keyCode, int action, int modifiers) {
        Screen screen = this.minecraft.f_91080_;
        // The scan code is always 0 here, where the game passes the one GLFW reports. A release
        // with a screen open also reaches no screen method here, whereas the game calls the
        // screen's keyReleased.
        if (screen != null && action != 0 && screen.m_7933_(keyCode, 0, modifiers)) {
            return;
        }
        // With no screen open, the game also handles its own keys at this point, such as Escape
        // opening the pause menu and the F3 combinations. This only sets and clicks the key
        // bindings bound to the code.
        if (this.minecraft.f_91080_ == null) {
            if (action == 0) {
                KeyMapping.set(keyCode, false);
            } else {
                KeyMapping.set(keyCode, true);
                KeyMapping.click(keyCode);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, action, modifiers));
    }

    /** key <name>: presses and releases the key of a key binding ("settings" finds key.trafficsim.settings). */
    private void key(String name) {
        KeyMapping mapping = KeyMapping.byName(name);
        if (mapping == null) {
            for (KeyMapping candidate : KeyMapping.all()) {
                if (candidate.m_90860_().endsWith("." + name)) {
                    mapping = candidate;
                    break;
                }
            }
        }
        if (mapping == null) {
            System.out.println("No key binding named " + name);
            return;
        }
        this.keyboardKey(mapping.getKeyCode(), 1, 0);
        this.keyboardKey(mapping.getKeyCode(), 0, 0);
        Screen screen = this.minecraft.f_91080_;
        System.out.println("Pressed " + mapping.m_90860_() + (screen != null ? "; screen open: " + describeScreen(screen) : ""));
    }

    /** press <key>: a key on the keyboard (names like enter, escape, tab, up, a, ctrl+a, shift+tab). */
    private void press(String spec) {
        String[] parts = spec.toLowerCase(Locale.ROOT).split("\\+");
        boolean control = false;
        boolean shift = false;
        boolean alt = false;
        for (int i = 0; i < parts.length - 1; i++) {
            switch (parts[i]) {
                case "ctrl", "control" -> control = true;
                case "shift" -> shift = true;
                case "alt" -> alt = true;
                default -> {
                    System.out.println("Unknown modifier: " + parts[i]);
                    return;
                }
            }
        }
        int keyCode = keyCode(parts[parts.length - 1]);
        if (keyCode < 0) {
            System.out.println("Unknown key: " + parts[parts.length - 1]);
            return;
        }
        int modifiers = (shift ? 1 : 0) | (control ? 2 : 0) | (alt ? 4 : 0);
        Screen.setModifierKeys(control, shift, alt);
        try {
            this.keyboardKey(keyCode, 1, modifiers);
            this.keyboardKey(keyCode, 0, modifiers);
        } finally {
            Screen.setModifierKeys(false, false, false);
        }
        Screen screen = this.minecraft.f_91080_;
        System.out.println("Pressed " + spec + (screen != null ? "; screen open: " + describeScreen(screen) : "; no screen open"));
    }

    /** GLFW key codes by name. */
    private static int keyCode(String name) {
        if (name.length() == 1) {
            char c = Character.toUpperCase(name.charAt(0));
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                return c;
            }
        }
        return switch (name) {
            case "space" -> 32;
            case "escape", "esc" -> 256;
            case "enter", "return" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "insert" -> 260;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "pageup" -> 266;
            case "pagedown" -> 267;
            case "home" -> 268;
            case "end" -> 269;
            default -> -1;
        };
    }

    /**
     * scroll <delta>: the mouse wheel. With a screen open the screen takes it; otherwise the Forge
     * MouseScrollingEvent is posted and, not cancelled, the hotbar selection moves.
     */
    private void scroll(double delta) {
        Screen screen = this.minecraft.f_91080_;
        if (screen != null) {
            boolean handled = screen.m_6050_(this.mouseX, this.mouseY, delta);
            System.out.println("Scrolled " + delta + " on the screen" + (handled ? "" : " (not handled)"));
            return;
        }
        double centreX = this.minecraft.m_91268_().m_85445_() / 2.0D;
        double centreY = this.minecraft.m_91268_().m_85446_() / 2.0D;
        InputEvent.MouseScrollingEvent event = new InputEvent.MouseScrollingEvent(delta, false, false, false, centreX, centreY);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            System.out.println("Scroll " + delta + " cancelled");
            return;
        }
        // In spectator mode the game sends the wheel to the spectator menu or to the flying speed.
        // Here the hotbar slot moves in every game mode.
        LocalPlayer player = this.minecraft.f_91074_;
        if (player != null) {
            var inventory = player.m_150109_();
            int step = (int) Math.signum(delta);
            inventory.f_35977_ = Math.floorMod(inventory.f_35977_ - step, 9);
            // The game sends the new slot to the server (ServerboundSetCarriedItemPacket).
            var server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
            var serverPlayer = server == null ? null : server.m_6846_().getPlayer(player.m_20148_());
            // Here the slot is written straight into the server player's inventory rather than
            // travelling as a packet.
            if (serverPlayer != null) serverPlayer.m_150109_().f_35977_ = inventory.f_35977_;
            System.out.println("Scrolled " + delta + "; selected hotbar slot " + inventory.f_35977_);
        }
    }

    // ---------------------------------------------------------------- screens

    private Screen openScreen() {
        Screen screen = this.minecraft.f_91080_;
        if (screen == null) {
            System.out.println("No screen open");
        }
        return screen;
    }

    private static String describeScreen(Screen screen) {
        return className(screen) + " \"" + screen.m_96636_().getString() + "\"";
    }

    /** The simple class name; for an anonymous class, its binary name without the package. */
    private static String className(Object object) {
        Class<?> type = object.getClass();
        if (!type.getSimpleName().isEmpty()) {
            return type.getSimpleName();
        }
        String name = type.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** screen: the open screen, its widgets numbered with kind, box and text, and the strings one render draws. */
    private void printScreen() {
        Screen screen = this.openScreen();
        if (screen == null) {
            return;
        }
        System.out.println("Screen " + describeScreen(screen) + " " + screen.f_96543_ + "x" + screen.f_96544_ + (screen.m_7043_() ? " (pauses the game)" : ""));
        List<? extends GuiEventListener> children = screen.m_6702_();
        for (int i = 0; i < children.size(); i++) {
            System.out.println("  #" + i + " " + describeWidget(children.get(i), screen.m_7222_() == children.get(i)));
        }
        List<Font.DrawnString> drawn = this.renderScreen(screen);
        System.out.println("  drawn:");
        for (Font.DrawnString string : drawn) {
            if (!string.text().isEmpty()) {
                System.out.println("    (" + Math.round(string.x()) + ", " + Math.round(string.y()) + ") \"" + string.text() + "\"");
            }
        }
    }

    private static String kind(GuiEventListener child) {
        if (child instanceof Button) {
            return "button";
        } else if (child instanceof EditBox) {
            return "text field";
        } else if (child instanceof AbstractSliderButton) {
            return "slider";
        } else if (child instanceof AbstractSelectionList<?>) {
            return "list";
        } else if (child instanceof AbstractWidget) {
            return "widget";
        }
        return "element";
    }

    private static String describeWidget(GuiEventListener child, boolean focused) {
        StringBuilder builder = new StringBuilder();
        builder.append(kind(child)).append(' ').append(className(child));
        if (child instanceof AbstractWidget widget) {
            builder.append(" [x=").append(widget.m_252754_()).append(" y=").append(widget.m_252907_())
                    .append(" w=").append(widget.m_5711_()).append(" h=").append(widget.m_93694_()).append(']');
            if (child instanceof EditBox editBox) {
                builder.append(" value=\"").append(editBox.m_94155_()).append("\" cursor=").append(editBox.m_94207_());
            } else {
                builder.append(" \"").append(widget.m_6035_().getString()).append('"');
            }
            if (!widget.f_93623_) {
                builder.append(" inactive");
            }
            if (!widget.f_93624_) {
                builder.append(" hidden");
            }
        } else if (child instanceof AbstractSelectionList<?> list) {
            builder.append(" [x=").append(list.getLeft()).append(" y=").append(list.getTop())
                    .append(" w=").append(list.getRight() - list.getLeft()).append(" h=").append(list.getBottom() - list.getTop()).append(']');
            int selected = list.m_93511_() == null ? -1 : list.m_6702_().indexOf(list.m_93511_());
            builder.append(" entries=").append(list.m_6702_().size()).append(" selected=").append(selected)
                    .append(" scroll=").append(list.m_93517_()).append('/').append(list.m_93518_());
        }
        if (focused) {
            builder.append(" focused");
        }
        return builder.toString();
    }

    /** Draws the screen once (mouse where it was last clicked) and answers the strings drawn. */
    private List<Font.DrawnString> renderScreen(Screen screen) {
        Font font = this.minecraft.f_91062_;
        font.clearDrawnStrings();
        GuiGraphics graphics = new GuiGraphics(this.minecraft, MultiBufferSource.m_109898_(new BufferBuilder(256)));
        screen.m_88315_(graphics, (int) this.mouseX, (int) this.mouseY, this.minecraft.m_91296_());
        graphics.m_280262_();
        List<Font.DrawnString> drawn = font.drawnStrings();
        font.clearDrawnStrings();
        return drawn;
    }

    private GuiEventListener widget(Screen screen, int index) {
        List<? extends GuiEventListener> children = screen.m_6702_();
        if (index < 0 || index >= children.size()) {
            System.out.println("No widget #" + index + " (the screen has " + children.size() + ")");
            return null;
        }
        return children.get(index);
    }

    private static double[] centre(GuiEventListener child) {
        if (child instanceof AbstractWidget widget) {
            return new double[] {widget.m_252754_() + widget.m_5711_() / 2.0D, widget.m_252907_() + widget.m_93694_() / 2.0D};
        } else if (child instanceof AbstractSelectionList<?> list) {
            return new double[] {(list.getLeft() + list.getRight()) / 2.0D, (list.getTop() + list.getBottom()) / 2.0D};
        }
        return null;
    }

    /** click <n> | click <x> <y> [ticks]: a left click (press and release) on widget n's centre or at a point, held for ticks; rightclick: the right button. */
    private void click(String[] words) {
        Screen screen = this.openScreen();
        if (screen == null) {
            return;
        }
        double x;
        double y;
        String target;
        if (words.length >= 3) {
            x = Double.parseDouble(words[1]);
            y = Double.parseDouble(words[2]);
            target = "(" + words[1] + ", " + words[2] + ")";
        } else {
            int index = Integer.parseInt(words[1]);
            GuiEventListener child = this.widget(screen, index);
            if (child == null) {
                return;
            }
            double[] centre = centre(child);
            if (centre == null) {
                System.out.println("Widget #" + index + " has no box to click");
                return;
            }
            x = centre[0];
            y = centre[1];
            target = "#" + index + " at (" + Math.round(x) + ", " + Math.round(y) + ")";
        }
        this.mouseX = x;
        this.mouseY = y;
        // The pointer moves there first, so the game draws a frame with the mouse over the target before the press.
        this.renderScreen(screen);
        // rightclick: the same with the right mouse button (button 1).
        int button = words[0].equalsIgnoreCase("rightclick") ? 1 : 0;
        boolean handled = screen.m_6375_(x, y, button);
        // click <x> <y> <ticks>: the button stays down while that many game ticks pass.
        if (words.length >= 4) {
            WorldActions.tick(Integer.parseInt(words[3]));
        }
        Screen current = this.minecraft.f_91080_;
        if (current != null) {
            current.m_6348_(x, y, button);
        }
        current = this.minecraft.f_91080_;
        System.out.println("Clicked " + target + (handled ? "" : " (nothing there took it)") + (current == null ? "; screen closed" : current != screen ? "; screen now " + describeScreen(current) : ""));
    }

    /** type <n> <text>: focuses widget n and types the text into the screen, character by character. */
    private void type(int index, String text) {
        Screen screen = this.openScreen();
        if (screen == null) {
            return;
        }
        GuiEventListener child = this.widget(screen, index);
        if (child == null) {
            return;
        }
        screen.m_7522_(child);
        for (char c : text.toCharArray()) {
            screen.m_5534_(c, 0);
        }
        System.out.println("Typed into #" + index + ": " + describeWidget(child, screen.m_7222_() == child));
    }

    /** close: closes the open screen as the game does (its onClose). */
    private void close() {
        Screen screen = this.openScreen();
        if (screen == null) {
            return;
        }
        screen.m_7379_();
        Screen current = this.minecraft.f_91080_;
        System.out.println(current == null ? "Screen closed" : "Screen still open: " + describeScreen(current));
    }

    // ---------------------------------------------------------------- rendering

    /**
     * render: one frame from the player's eyes: every block entity of the client level (within the
     * render distance) through its registered renderer, every entity through its renderer, the
     * level-stage listeners, the HUD overlay listeners and the open screen, each with consumers that
     * count the vertices they get. Prints the counts per renderer.
     */
    private void render() {
        // The game draws a frame on every pass of its loop. Here a frame is drawn only for this
        // console line, into buffers that count vertices.
        ClientLevel level = this.minecraft.f_91073_;
        LocalPlayer player = this.minecraft.f_91074_;
        if (level == null || player == null) {
            System.out.println("No level to render");
            return;
        }
        float partialTick = this.minecraft.m_91296_();
        Camera camera = this.minecraft.f_91063_.m_109153_();
        camera.m_90575_(level, player, false, false, partialTick);
        Vec3 cameraPos = camera.m_90583_();

        PoseStack poseStack = new PoseStack();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
        Matrix4f modelView = new Matrix4f(poseStack.m_85850_().m_252922_());
        float aspect = (float) this.minecraft.m_91268_().m_85445_() / (float) this.minecraft.m_91268_().m_85446_();
        Matrix4f projection = new Matrix4f().setPerspective(FOV * ((float) Math.PI / 180F), aspect, 0.05F, RENDER_DISTANCE_CHUNKS * 16 * 4.0F);
        Frustum frustum = new Frustum(modelView, projection);
        frustum.m_113002_(cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_);

        Map<String, int[]> counts = new LinkedHashMap<>();

        EntityRenderDispatcher entityDispatcher = this.minecraft.m_91290_();
        for (Entity entity : level.m_104735_()) {
            EntityRenderer<? super Entity> renderer = entityDispatcher.m_114382_(entity);
            if (renderer == null || entity == player || !entityDispatcher.m_114397_(entity, frustum, cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_)) {
                continue;
            }
            double x = entity.f_19790_ + (entity.m_20185_() - entity.f_19790_) * partialTick - cameraPos.f_82479_;
            double y = entity.f_19791_ + (entity.m_20186_() - entity.f_19791_) * partialTick - cameraPos.f_82480_;
            double z = entity.f_19792_ + (entity.m_20189_() - entity.f_19792_) * partialTick - cameraPos.f_82481_;
            float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
            int light = LevelRenderer.m_109541_(level, entity.m_20183_());
            long before = BufferBuilder.totalVertices();
            MultiBufferSource.BufferSource buffer = MultiBufferSource.m_109898_(new BufferBuilder(256));
            entityDispatcher.m_114384_(entity, x, y, z, yaw, partialTick, poseStack, buffer, light);
            buffer.m_109911_();
            String label = "entity " + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) + " (" + className(renderer) + ")";
            add(counts, label, BufferBuilder.totalVertices() - before);
        }

        BlockEntityRenderDispatcher blockEntityDispatcher = this.minecraft.m_167982_();
        this.minecraft.f_91062_.clearDrawnStrings();
        int centreChunkX = Mth.m_14107_(cameraPos.f_82479_) >> 4;
        int centreChunkZ = Mth.m_14107_(cameraPos.f_82481_) >> 4;
        List<BlockEntity> blockEntities = new ArrayList<>();
        for (LevelChunk chunk : level.loadedChunks()) {
            if (Math.abs(chunk.getPos().x - centreChunkX) <= RENDER_DISTANCE_CHUNKS && Math.abs(chunk.getPos().z - centreChunkZ) <= RENDER_DISTANCE_CHUNKS) {
                blockEntities.addAll(chunk.m_62954_().values());
            }
        }
        for (BlockEntity blockEntity : blockEntities) {
            BlockEntityRenderer<BlockEntity> renderer = blockEntityDispatcher.m_112265_(blockEntity);
            if (renderer == null) {
                continue;
            }
            long before = BufferBuilder.totalVertices();
            MultiBufferSource.BufferSource buffer = MultiBufferSource.m_109898_(new BufferBuilder(256));
            boolean drawn = blockEntityDispatcher.m_112267_(blockEntity, partialTick, poseStack, buffer, cameraPos);
            buffer.m_109911_();
            if (drawn) {
                ResourceLocation type = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(blockEntity.getType());
                add(counts, "block entity " + type + " (" + className(renderer) + ")", BufferBuilder.totalVertices() - before);
            }
        }
        // the text the block-entity renderers drew (signs, displays) is read back like the overlay's
        List<Font.DrawnString> blockEntityStrings = this.minecraft.f_91062_.drawnStrings();

        long before = BufferBuilder.totalVertices();
        MultiBufferSource.BufferSource levelBuffer = this.minecraft.m_91269_().m_110104_();
        // Forge posts RenderLevelStageEvent for each stage of a frame. Only AFTER_TRIPWIRE_BLOCKS
        // is posted here, with a new LevelRenderer and a render tick of 0.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, new LevelRenderer(), poseStack, projection, 0, partialTick, camera, frustum));
        levelBuffer.m_109911_();
        add(counts, "level stage " + RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, BufferBuilder.totalVertices() - before);

        Font font = this.minecraft.f_91062_;
        font.clearDrawnStrings();
        before = BufferBuilder.totalVertices();
        GuiGraphics graphics = new GuiGraphics(this.minecraft, MultiBufferSource.m_109898_(new BufferBuilder(256)));
        // Forge's GUI posts Pre and Post around every vanilla overlay it draws. Here only the
        // DEBUG_TEXT overlay's pair is posted, and nothing of the overlay itself is drawn between
        // them.
        if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(this.minecraft.m_91268_(), graphics, partialTick, VanillaGuiOverlay.DEBUG_TEXT.type()))) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(this.minecraft.m_91268_(), graphics, partialTick, VanillaGuiOverlay.DEBUG_TEXT.type()));
        }
        graphics.m_280262_();
        add(counts, "overlay " + VanillaGuiOverlay.DEBUG_TEXT.type().id(), BufferBuilder.totalVertices() - before);
        List<Font.DrawnString> overlayStrings = font.drawnStrings();
        font.clearDrawnStrings();

        Screen screen = this.minecraft.f_91080_;
        if (screen != null) {
            before = BufferBuilder.totalVertices();
            this.renderScreen(screen);
            add(counts, "screen " + describeScreen(screen), BufferBuilder.totalVertices() - before);
        }

        System.out.println("Rendered a frame from (" + String.format(Locale.ROOT, "%.2f, %.2f, %.2f", cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_)
                + ") looking yaw " + camera.m_90590_() + " pitch " + camera.m_90589_());
        for (Map.Entry<String, int[]> entry : counts.entrySet()) {
            int[] count = entry.getValue();
            System.out.println("  " + entry.getKey() + ": " + count[1] + " vertices" + (count[0] > 1 ? " (" + count[0] + " drawn)" : ""));
        }
        for (Font.DrawnString string : blockEntityStrings) {
            if (!string.text().isEmpty()) {
                System.out.println("  block entity text \"" + string.text() + "\"");
            }
        }
        for (Font.DrawnString string : overlayStrings) {
            if (string.text().isEmpty()) {
                continue;
            }
            System.out.println("  overlay text (" + Math.round(string.x()) + ", " + Math.round(string.y()) + ") \"" + string.text() + "\"");
        }
    }

    private static void add(Map<String, int[]> counts, String label, long vertices) {
        int[] count = counts.computeIfAbsent(label, key -> new int[2]);
        count[0]++;
        count[1] += (int) vertices;
    }
}
