/*
 * Tests that loading on the client registers the config screen factory, the pipe geometry loader,
 * the attachment menu screen, the pipe block entity renderer, the wind particle and the pipe tint
 * colours. It then bakes pipe models and checks their quads against live block entity state. Quads
 * are read by ticking the test world once and passing the client pipe's model data to getQuads.
 * They are then counted by sprite path and tint index, so connections, dye, attachments and
 * centres show up as changes in those counts.
 */
package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.client.model.PipeBakedModel;
import com.belronix.shr00mspipes.client.model.PipeGeometry;
import com.belronix.shr00mspipes.client.render.PipeBlockEntityRenderer;
import com.belronix.shr00mspipes.client.vfx.WindParticle;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.init.ModMenus;
import com.belronix.shr00mspipes.init.ModParticles;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What loading on the client dist registers, each used by the stand-in client the way the game uses it, and the
 * pipe block models (generated JSON with loader shr00mspipes:pipe) baked through the registered geometry loader.
 */
class ClientSetupTest {
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * One random source is shared by every getQuads and getRenderTypes call in these tests.
     */
    static final RandomSource RANDOM = RandomSource.create();
    /**
     * JUnit builds a new instance for each test method, so each test starts with its own empty
     * world.
     */
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(2, 1, 0);

    @BeforeAll
    static void load() {
        // Runs once before any test, so registries and the model manager are filled before they
        // are queried.
        TestWorld.load();
    }

    @Test
    void clientDistRegistersConfigScreenGeometryTintRendererScreenAndParticles() {
        var mod = ModLoader.get().container("shr00mspipes");
        // orElseThrow fails the test outright if no config screen factory is registered; the
        // factory is then asked for a screen with a null parent.
        IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(mod, null));
        // assertSame requires the loader registered under the pipe id to be the INSTANCE singleton
        // itself, not just an equal loader.
        assertSame(PipeGeometry.Loader.INSTANCE, MC.getModelManager().geometryLoaders().get(Shr00msPipes.id("pipe")));
        assertTrue(MenuScreens.getScreenFactory(ModMenus.ATTACHMENT.get()).isPresent());

        w.place(pos, TestWorld.block("elite_clear_fluid_pipe"));
        // The renderer is looked up from the client level's block entity, so the placement must
        // already be visible on the client.
        assertInstanceOf(PipeBlockEntityRenderer.class,
                MC.getBlockEntityRenderDispatcher().getRenderer(w.client.getBlockEntity(pos)));

        // The arguments are position 1, 2, 3 and velocity 4, 2, 3; the engine holds no other
        // particles, so the first one must come from the registered wind provider.
        w.client.addParticle(ModParticles.VACUUM_WIND.get(), 1, 2, 3, 4, 2, 3);
        assertInstanceOf(WindParticle.class, MC.particleEngine.particles().get(0));
    }

    @Test
    void tintIndexOneToSixteenGivesTheDyeColoursAndAnyOtherWhite() {
        BlockColors colours = MC.getBlockColors();
        for (String pipe : new String[]{"basic_item_pipe", "ultimate_clear_fluid_pipe"}) {
            BlockState state = TestWorld.block(pipe).defaultBlockState();
            // Index i from 1 to 16 maps to the dye whose id is i - 1: 1 gives white (id 0), 1 +
            // red's id gives red, and 16 gives black. Indices 0 and 17 fall outside that range and
            // give opaque white. The level and position are null, so the colour depends only on
            // the state and the index.
            assertEquals(List.of(DyeColor.WHITE.getTextureDiffuseColor(), DyeColor.RED.getTextureDiffuseColor(),
                    DyeColor.BLACK.getTextureDiffuseColor(), 0xFFFFFFFF, 0xFFFFFFFF),
                    IntStream.of(1, 1 + DyeColor.RED.getId(), 16, 0, 17).mapToObj(i -> colours.getColor(state, null, null, i)).toList());
        }
    }

    static BakedModel model(String pipe) {
        // Models are fetched from the model manager by the id block/<pipe>, which is the generated
        // JSON that names the pipe loader.
        return MC.getModelManager().getModel(Shr00msPipes.id("block/" + pipe));
    }

    /** The quads the chunk renderer gets for the client's pipe at pos. */
    List<BakedQuad> clientQuads(BakedModel model) {
        // One tick lets server-side changes reach the client before its model data is read.
        w.tick(1);
        PipeBlockEntity pipe = (PipeBlockEntity) w.client.getBlockEntity(pos);
        // A null side asks for the unculled quads, and a null render type asks for every layer at
        // once.
        return model.getQuads(w.client.getBlockState(pos), null, RANDOM, pipe.getModelData(), null);
    }

    /** The client's quads, counted by sprite and tint index. */
    Map<String, Integer> quads(BakedModel model) {
        Map<String, Integer> counts = new TreeMap<>();
        for (BakedQuad quad : clientQuads(model)) {
            // Keys look like "<sprite path>#<tint>", where -1 is the untinted case; merging with
            // Integer::sum turns repeated keys into counts.
            counts.merge(quad.getSprite().contents().name().getPath() + "#" + quad.getTintIndex(), 1, Integer::sum);
        }
        return counts;
    }

    @Test
    void quadsFollowConnectionsDyeAttachmentsAndTheCentre() {
        BakedModel model = model("basic_item_pipe");
        assertInstanceOf(PipeBakedModel.class, model);
        w.place(pos, TestWorld.block("basic_item_pipe"));
        // The JSON's base texture is drawn through its block/duct/joined/ counterpart.
        Map<String, Integer> alone = quads(model);
        // With no neighbours, the lone pipe is exactly six untinted joined quads, one per face of
        // a closed node.
        assertEquals(Map.of("block/duct/joined/basic_item#-1", 6), alone);

        w.place(pos.relative(Direction.NORTH), Blocks.CHEST);
        Map<String, Integer> chest = quads(model);
        // The chest to the north must add quads drawn with the connection sprite.
        assertTrue(chest.getOrDefault("block/duct/connection/basic_item#-1", 0) > 0, chest.toString());

        w.place(pos.relative(Direction.EAST), TestWorld.block("basic_item_pipe"));
        Map<String, Integer> pipe = quads(model);
        // A neighbouring pipe adds more joined-sprite quads than the chest did, since pipe-to-pipe
        // joins use the joined texture.
        assertTrue(pipe.get("block/duct/joined/basic_item#-1") > chest.get("block/duct/joined/basic_item#-1"));

        // Red dye: the overlay takes tint index 1 + the dye's id.
        w.useCentre(pos, Direction.UP, new ItemStack(Items.RED_DYE), false);
        Map<String, Integer> dyed = quads(model);
        // This is the same index-to-dye mapping that the tint test checks, so red's overlay is
        // coloured red by the block colour handler.
        assertTrue(dyed.containsKey("block/duct/joined/dye_overlay#" + (1 + DyeColor.RED.getId())), dyed.toString());

        // Only totals are compared for attachments and centres, because their sprite names are not
        // checked; each fitting must add at least one quad.
        int before = total(dyed);
        w.useSide(pos, Direction.UP, new ItemStack(ModItems.attachment(PipeAttachments.FILTER).get()), false);
        int filtered = total(quads(model));
        assertTrue(filtered > before);
        w.useCentre(pos, Direction.UP, new ItemStack(ModItems.attachment(PipeAttachments.DISTRIBUTOR).get()), false);
        assertTrue(total(quads(model)) > filtered);

        // A one-way guard flipped inward (state 1) is drawn from its tile's top band.
        w.useSide(pos, Direction.DOWN, new ItemStack(ModItems.attachment(PipeAttachments.ONE_WAY_GUARD).get()), false);
        w.useSide(pos, Direction.DOWN, new ItemStack(ModItems.WRENCH.get()), false);
        List<BakedQuad> guard = clientQuads(model).stream()
                .filter(quad -> quad.getSprite().contents().name().getPath().endsWith("/one_way_guard")).toList();
        assertFalse(guard.isEmpty());
        for (BakedQuad quad : guard) {
            // In the block vertex layout, element 5 of each stride is the V texture coordinate.
            // Every guard vertex must lie at or above the sprite's half-height V, which keeps the
            // quad inside the upper half of its tile.
            for (int v = 0; v < 4; v++) assertTrue(Float.intBitsToFloat(quad.getVertices()[v * BakedQuad.VERTEX_STRIDE + 5]) <= quad.getSprite().getV(0.5F));
        }
    }

    static int total(Map<String, Integer> counts) {
        // Sums the counts over every sprite and tint key.
        return counts.values().stream().mapToInt(Integer::intValue).sum();
    }

    @Test
    void translucentInnerLiningHasItsOwnLayerAndTheItemFormIsAStraightRun() {
        PipeBakedModel model = (PipeBakedModel) model("improved_clear_item_pipe");
        w.place(pos, TestWorld.block("improved_clear_item_pipe"));
        BlockState state = w.client.getBlockState(pos);
        // A clear pipe needs both layers, cutout then translucent, in that order.
        assertEquals(List.of(RenderType.cutout(), RenderType.translucent()), model.getRenderTypes(state, RANDOM, ModelData.EMPTY).asList());
        // No block state: the item form, a tube open east and west that reaches the block's edge.
        List<BakedQuad> item = model.getQuads(null, null, RANDOM, ModelData.EMPTY, null);
        assertFalse(model.getQuads(null, null, RANDOM, ModelData.EMPTY, RenderType.translucent()).isEmpty());
        // The null-layer item quads equal in number the cutout and translucent lists together, so
        // those two layers cover the whole item model.
        assertEquals(item.size(), model.getQuads(null, null, RANDOM, ModelData.EMPTY, RenderType.cutout()).size()
                + model.getQuads(null, null, RANDOM, ModelData.EMPTY, RenderType.translucent()).size());
        // The model has no solid layer and no face-culled quads; everything comes through the
        // unculled list.
        assertTrue(model.getQuads(null, null, RANDOM, ModelData.EMPTY, RenderType.solid()).isEmpty());
        assertTrue(model.getQuads(null, Direction.UP, RANDOM, ModelData.EMPTY, null).isEmpty());
        // maxX reads element 0 of each vertex, the x coordinate. The item form reaches x = 1.0,
        // the block edge, while a placed lone pipe stays below 0.9.
        assertEquals(1.0F, maxX(item), 1.0E-4F);
        assertTrue(maxX(model.getQuads(state, null, RANDOM, ModelData.EMPTY, null)) < 0.9F, "a lone pipe is a closed node");
    }

    static float maxX(List<BakedQuad> quads) {
        // Starting at 0 means an empty quad list yields 0 rather than negative infinity.
        float max = 0;
        for (BakedQuad quad : quads) {
            for (int v = 0; v < 4; v++) max = Math.max(max, Float.intBitsToFloat(quad.getVertices()[v * BakedQuad.VERTEX_STRIDE]));
        }
        return max;
    }
}
