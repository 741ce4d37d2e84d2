/*
 * Loads the mod without Mekanism and checks that none of its Mekanism support appears: no gas
 * block ids, 30 pipe variants, no chemical-handler capability on a working universal pipe, and no
 * loaded class from the Mekanism compat package.
 */
package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.pipe.PipeVariant;

import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod without Mekanism: no gas pipes, no chemical capability, and no class of its Mekanism compat loaded. */
class MekanismAbsentTest {

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    @Test
    void withoutMekanismThereIsNoGasPipeNoChemicalHandlerAndNoCompatClassLoaded() {
        assertEquals(0, BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getPath().contains("gas")).count());
        assertEquals(30, PipeVariant.all().size());
        TestWorld w = new TestWorld();
        BlockPos pos = new BlockPos(0, 3, 0);
        // A universal pipe next to a clear fluid pipe, given a filter, a vacuum and an opened
        // screen, plus five ticks, exercises the pipe code before the class-loading check.
        w.place(pos, TestWorld.block("basic_universal_pipe"));
        w.place(pos.relative(Direction.EAST), TestWorld.block("basic_clear_fluid_pipe"));
        w.useSide(pos, Direction.WEST, new ItemStack(ModItems.attachment(PipeAttachments.FILTER).get()), false);
        w.useSide(pos, Direction.UP, new ItemStack(ModItems.attachment(PipeAttachments.VACUUM).get()), false);
        w.useSide(pos, Direction.WEST, ItemStack.EMPTY, false);
        w.tick(5);
        assertEquals(3, w.pipe(pos).getUnits().size());
        // The capability is built from Mekanism's id, so the query runs even though Mekanism
        // registered nothing. Null means no provider answers for the pipe.
        assertNull(w.level.getCapability(BlockCapability.createSided(
                ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class), pos, Direction.NORTH));
        // a package is defined in its class loader when its first class loads
        ClassLoader loader = Shr00msPipes.class.getClassLoader();
        // The flow package must be defined, which shows that getDefinedPackage sees the mod's
        // loaded packages. That makes the null for the compat package meaningful.
        assertNotNull(loader.getDefinedPackage("com.belronix.shr00mspipes.channel.flow"));
        assertNull(loader.getDefinedPackage("com.belronix.shr00mspipes.compat.mekanism"));
    }
}
