/*
 * Runs data generation into a new temporary folder and checks each pipe variant, optional ones
 * included: gas pipes lose their recipe but keep a blockstate and a loot table gated on the
 * Mekanism-loaded condition. It also checks that the gas-only recipes are absent, that the
 * universal pipe recipe has a neoforge:not condition, and that both pipe tags still list gas
 * entries marked with '?'.
 */
package com.belronix.shr00mspipes.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.pipe.PipeType;
import com.belronix.shr00mspipes.pipe.PipeVariant;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.data.loading.DatagenModLoader;

import org.junit.jupiter.api.Test;

/** The data mode without Mekanism: the gas pipes are not registered, so only what needs no gas item is written. */
class DataGenWithoutMekanismTest {

    @Test
    void gasRecipesAreLeftOutButGasAssetsTagsAndLootStay() throws Exception {
        Path out = Files.createTempDirectory("shr00mspipes-data");
        DatagenModLoader.begin(out);
        // Set before the DataGenTest helpers below, which are given paths relative to this output
        // folder.
        DataGenTest.out = out;
        Path recipes = out.resolve("data/shr00mspipes/recipe");
        for (PipeVariant variant : PipeVariant.allIncludingOptional()) {
            boolean gas = variant.type() == PipeType.GAS;
            // A recipe file must exist exactly when the variant is not gas; the variant id is the
            // failure message.
            assertEquals(!gas, Files.isRegularFile(recipes.resolve(variant.id() + ".json")), variant.id());
            assertTrue(Files.isRegularFile(out.resolve("assets/shr00mspipes/blockstates/" + variant.id() + ".json")));
            assertEquals(gas ? DataGenTest.MEKANISM_LOADED : null,
                    DataGenTest.conditions(DataGenTest.json("data/shr00mspipes/loot_table/blocks/" + variant.id() + ".json")));
        }
        assertFalse(Files.exists(recipes.resolve("basic_universal_pipe_with_gas.json")));
        assertFalse(Files.exists(recipes.resolve("basic_clear_gas_pipe_from_solid.json")));
        assertTrue(DataGenTest.conditions(DataGenTest.json("data/shr00mspipes/recipe/basic_universal_pipe.json")).contains("neoforge:not"));
        assertTrue(DataGenTest.values("data/shr00mspipes/tags/block/pipes.json").contains("?shr00mspipes:basic_gas_pipe"));
        assertTrue(DataGenTest.values("data/shr00mspipes/tags/item/pipes.json").contains("?#shr00mspipes:gas_pipes"));
    }
}
