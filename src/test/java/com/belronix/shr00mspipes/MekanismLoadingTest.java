package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;

/** The mod loaded with Mekanism present adds the gas pipes. */
class MekanismLoadingTest {

    @Test
    void registersGasPipesWithMekanism() {
        ModLoader.load(Dist.DEDICATED_SERVER, "mekanism");
        List<String> blocks = LoadingTest.ids(BuiltInRegistries.BLOCK);
        assertEquals(40, blocks.size());
        assertTrue(blocks.containsAll(List.of("basic_gas_pipe", "ultimate_clear_gas_pipe")));
    }
}
