package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.client.model.PipeGeometry;
import com.belronix.shr00mspipes.client.render.PipeBlockEntityRenderer;
import com.belronix.shr00mspipes.client.vfx.WindParticle;
import com.belronix.shr00mspipes.init.ModMenus;
import com.belronix.shr00mspipes.init.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What loading on the client dist registers, each used by the stand-in client the way the game uses it. */
class ClientSetupTest {
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    @Test
    void clientDistRegistersConfigScreenGeometryTintRendererScreenAndParticles() {
        var mod = ModLoader.get().container("shr00mspipes");
        IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(mod, null));
        assertSame(PipeGeometry.Loader.INSTANCE, MC.getModelManager().geometryLoaders().get(Shr00msPipes.id("pipe")));
        assertTrue(MenuScreens.getScreenFactory(ModMenus.ATTACHMENT.get()).isPresent());

        TestWorld w = new TestWorld();
        BlockPos pos = new BlockPos(2, 1, 0);
        w.place(pos, TestWorld.block("elite_clear_fluid_pipe"));
        assertInstanceOf(PipeBlockEntityRenderer.class,
                MC.getBlockEntityRenderDispatcher().getRenderer(w.client.getBlockEntity(pos)));

        w.client.addParticle(ModParticles.VACUUM_WIND.get(), 1, 2, 3, 4, 2, 3);
        assertInstanceOf(WindParticle.class, MC.particleEngine.particles().get(0));
    }

    @Test
    void tintIndexOneToSixteenGivesTheDyeColoursAndAnyOtherWhite() {
        BlockColors colours = MC.getBlockColors();
        for (String pipe : new String[]{"basic_item_pipe", "ultimate_universal_pipe", "improved_clear_fluid_pipe"}) {
            BlockState state = TestWorld.block(pipe).defaultBlockState();
            assertEquals(DyeColor.WHITE.getTextureDiffuseColor(), colours.getColor(state, null, null, 1));
            assertEquals(DyeColor.RED.getTextureDiffuseColor(), colours.getColor(state, null, null, 1 + DyeColor.RED.getId()));
            assertEquals(DyeColor.BLACK.getTextureDiffuseColor(), colours.getColor(state, null, null, 16));
            assertEquals(0xFFFFFFFF, colours.getColor(state, null, null, 0));
            assertEquals(0xFFFFFFFF, colours.getColor(state, null, null, 17));
        }
    }
}
