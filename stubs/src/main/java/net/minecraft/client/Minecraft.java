// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft: the client's level, player, screen, window, font and input; the host drives its ticks and frames.
package net.minecraft.client;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    @Nullable
    public MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    // The host may point this elsewhere before use; by default the shr00mspipes.gameDir property or the working folder.
    public File gameDirectory = new File(System.getProperty("shr00mspipes.gameDir", "."));

    private final Window window = new Window(854, 480);
    private final MainTarget mainRenderTarget = new MainTarget(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(itemRenderer);
    private final Camera camera = new Camera();
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    @Nullable
    private Overlay overlay;
    @Nullable
    private IntegratedServer singleplayerServer;
    private volatile boolean running = true;

    private Minecraft() {
        window.setResizeListener(this::resizeDisplay);
    }

    // The window changed size: the frame buffer follows and the open screen lays itself out again.
    public void resizeDisplay() {
        mainRenderTarget.resize(window.getWidth(), window.getHeight(), false);
        if (screen != null) {
            screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    // Host-only: the client joins a level as the given player (null, null leaves it).
    public void setLevel(@Nullable ClientLevel level, @Nullable LocalPlayer player) {
        this.level = level;
        this.player = player;
        this.gameMode = level == null ? null : new MultiPlayerGameMode(this);
        particleEngine.setLevel(level);
    }

    // Host-only: the in-process server.
    public void setSingleplayerServer(@Nullable IntegratedServer server) {
        this.singleplayerServer = server;
    }

    @Nullable
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        TextureAtlas atlas;
        synchronized (atlases) {
            atlas = atlases.computeIfAbsent(location, TextureAtlas::new);
        }
        return atlas::getSprite;
    }

    @Nullable
    public Overlay getOverlay() {
        return overlay;
    }

    // Closes the old screen and opens the new one at the window's GUI size; in a world, no screen grabs the cursor.
    public void setScreen(@Nullable Screen guiScreen) {
        Screen old = screen;
        if (old != null && guiScreen != old) {
            old.removed();
        }
        screen = guiScreen;
        if (guiScreen != null) {
            mouseHandler.releaseMouse();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else if (level != null) {
            mouseHandler.grabMouse();
        }
    }

    // Asks the game loop to end.
    public void stop() {
        running = false;
    }

    // Host-only: false once stop() was called.
    public boolean isRunning() {
        return running;
    }

    // One client tick: ClientTickEvent.Pre, the open screen, the particles, ClientTickEvent.Post. The client
    // level's own tick (its block entities and LevelTickEvent) stays with the host, which pairs it with the server's.
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // Host-only: one frame. With a level and a player, the level stages are posted (RenderLevelStageEvent on the
    // game bus) with the camera at the player's eyes, the block entities drawn (camera-relative) before the
    // AFTER_BLOCK_ENTITIES stage and the level's buffers flushed; then the open screen draws into
    // the returned recording at the cursor's GUI position.
    public GuiGraphics renderFrame(float partialTick) {
        if (level != null && player != null) {
            camera.setPosition(player.position().add(0.0, 1.62, 0.0));
            DeltaTracker delta = runsNormally -> partialTick;
            for (RenderLevelStageEvent.Stage stage : new RenderLevelStageEvent.Stage[]{
                    RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                    RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_LEVEL}) {
                if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
                    renderBlockEntities(partialTick);
                }
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), delta, camera));
            }
            renderBuffers.bufferSource().endBatch();
        }
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        if (screen != null) {
            screen.render(graphics, (int) mouseHandler.guiX(), (int) mouseHandler.guiY(), partialTick);
        }
        graphics.flush();
        return graphics;
    }

    private void renderBlockEntities(float partialTick) {
        Vec3 view = camera.getPosition();
        for (BlockEntity blockEntity : level.blockEntities()) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            PoseStack poseStack = new PoseStack();
            BlockPos pos = blockEntity.getBlockPos();
            poseStack.translate(pos.getX() - view.x, pos.getY() - view.y, pos.getZ() - view.z);
            blockEntityRenderDispatcher.render(blockEntity, partialTick, poseStack, renderBuffers.bufferSource());
        }
    }

    // Host-only: the camera the last frame used.
    public Camera camera() {
        return camera;
    }
}
