// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Minecraft); not the real game class.
package net.minecraft.client;

import com.mojang.blaze3d.audio.Library;
import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The game client: window (no real one; the game's default size), font, options, keyboard, the
 * level and player it shows, the screen open over it, the renderers, and the client tick.
 */
public class Minecraft {
    @Nullable
    private static Minecraft instance;

    public Path gameDirectory;
    /** font */
    public final Font f_91062_;
    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** options */
    public final Options f_91066_;
    /** keyboardHandler */
    public final KeyboardHandler f_91068_;
    /** gameMode */
    @Nullable
    public MultiPlayerGameMode f_91072_;
    /** level */
    @Nullable
    public ClientLevel f_91073_;
    /** player */
    @Nullable
    public LocalPlayer f_91074_;
    /** hitResult */
    @Nullable
    public HitResult f_91077_;
    /** screen */
    @Nullable
    public Screen f_91080_;

    private final Window window;
    private final TextureManager textureManager;
    private final RenderBuffers renderBuffers;
    private final BlockColors blockColors;
    private final BlockRenderDispatcher blockRenderer;
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final Library soundLibrary = new Library();
    private boolean pause;
    private float partialTick;

    public Minecraft(Path gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.window = new Window(854, 480);
        this.f_91062_ = new Font();
        this.f_91063_ = new GameRenderer();
        this.f_91066_ = new Options();
        this.f_91068_ = new KeyboardHandler();
        this.textureManager = new TextureManager();
        this.renderBuffers = new RenderBuffers();
        this.blockColors = new BlockColors();
        this.blockRenderer = new BlockRenderDispatcher();
        this.itemRenderer = new ItemRenderer();
        this.entityRenderDispatcher = new EntityRenderDispatcher(this.itemRenderer, this.blockRenderer, this.f_91062_);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(this.f_91062_, this.blockRenderer, this.itemRenderer, this.entityRenderDispatcher);
    }

    /**
     * The client of an earlier start in this process, moved to gameDirectory with no level, player or
     * screen: the game makes its client once per process, and the mods keep it (RenderSystem,
     * RenderSpecific) and register their key mappings in its options once.
     */
    public static Minecraft reuse(Path gameDirectory) {
        Minecraft minecraft = instance;
        minecraft.gameDirectory = gameDirectory;
        minecraft.f_91080_ = null;
        minecraft.f_91072_ = null;
        minecraft.f_91073_ = null;
        minecraft.f_91074_ = null;
        minecraft.f_91077_ = null;
        minecraft.pause = false;
        return minecraft;
    }

    /** getInstance: null before the client is made */
    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * Opens the sound device (OpenAL) as the game's sound engine does when it loads. A machine with
     * no sound device can use OpenAL Soft's null output (ALSOFT_DRIVERS=null).
     */
    public boolean openSound() {
        return this.soundLibrary.init();
    }

    public void closeSound() {
        this.soundLibrary.cleanup();
    }

    /**
     * Makes the block-entity and entity renderers from the registered providers, as the game does
     * when it (re)loads its resources after the mods are set up.
     */
    public void reloadRenderers() {
        this.entityRenderDispatcher.createRenderers();
        this.blockEntityRenderDispatcher.createRenderers();
    }

    /**
     * setScreen: the old screen is removed, key bindings are released, and the new screen is
     * initialised at the window's GUI size.
     */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && screen != old) {
            old.m_7861_();
        }
        this.f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.m_6575_(this, this.window.m_85445_(), this.window.m_85446_());
        }
        this.pause = this.f_91080_ != null && this.f_91080_.m_7043_();
    }

    /**
     * Forge popGuiLayer: closes the top GUI layer; with no layer pushed over the screen (the stand-in
     * pushes none), that is the screen itself.
     */
    public void popGuiLayer() {
        this.m_91152_(null);
    }

    /**
     * One client tick: ClientTickEvent START, the screen's tick, the level's tick (not while a pause
     * screen is open), ClientTickEvent END, then the network messages queued for the client.
     */
    public void tick() {
        this.pause = this.f_91080_ != null && this.f_91080_.m_7043_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (this.f_91080_ != null) {
            this.f_91080_.m_86600_();
        }
        if (this.f_91073_ != null && !this.pause) {
            this.f_91073_.tickClient();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        SimpleChannel.processPending(true);
    }

    /** isPaused */
    public boolean m_91104_() {
        return this.pause;
    }

    /** getFrameTime: the partial tick of the frame being drawn */
    public float m_91296_() {
        return this.partialTick;
    }

    /** getWindow */
    public Window m_91268_() {
        return this.window;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return this.textureManager;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return this.renderBuffers;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return this.blockRenderer;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return this.entityRenderDispatcher;
    }

    /** getBlockEntityRenderDispatcher */
    public BlockEntityRenderDispatcher m_167982_() {
        return this.blockEntityRenderDispatcher;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return this.itemRenderer;
    }

    /** getBlockColors */
    public BlockColors m_91298_() {
        return this.blockColors;
    }
}
