/*
 * Runs the mod from the command line in one of three modes chosen by the first argument. "data"
 * with a folder hands the folder and any further mod names to the data generator. "world" builds a
 * two-chest pipe line and ticks the server until the paper has moved. Anything else loads the mod
 * on the chosen dist and prints the ids it registered in its own namespace, followed by each
 * creative tab's items.
 */
package com.belronix.shr00mspipes.example;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.data.loading.DatagenModLoader;

/**
 * The start: does the host's part and no more. Starts the stand-in host, loads the mod as the game
 * does, and prints what got registered. Arguments name the other mods present (mekanism, jei, jade);
 * "client" loads on the client dist.
 */
public final class Example {
    private Example() {}

    public static void main(String[] args) {
        // Both a mode word and a folder are needed, so a lone "data" falls through to the default
        // mode, where it is read as a mod name.
        if (args.length >= 2 && args[0].equals("data")) {
            // data <folder> [mods...]: the host's data mode writes the mod's generated resources into the folder.
            try {
                // The folder is made absolute, and the mod names are everything after it; with
                // exactly two arguments that is an empty array.
                DatagenModLoader.begin(Path.of(args[1]).toAbsolutePath(), Arrays.copyOfRange(args, 2, args.length));
            } catch (IOException e) {
                // Wrapping the checked exception keeps main free of a throws clause.
                throw new UncheckedIOException(e);
            }
            return;
        }
        if (args.length >= 1 && args[0].equals("world")) {
            world();
            return;
        }
        // Every argument except "client" counts as a mod name, so "client" may appear anywhere:
        // "jei client mekanism" gives mods [jei, mekanism] on the client dist.
        List<String> mods = Arrays.stream(args).filter(a -> !a.equals("client")).toList();
        Dist dist = Arrays.asList(args).contains("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ModLoader loader = ModLoader.load(dist, mods.toArray(String[]::new));
        System.out.println("Loaded shr00mspipes on " + dist + " with " + mods + "; game folder " + loader.gameDir());
        print("blocks", BuiltInRegistries.BLOCK);
        print("items", BuiltInRegistries.ITEM);
        print("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("menu types", BuiltInRegistries.MENU);
        print("particle types", BuiltInRegistries.PARTICLE_TYPE);
        print("creative tabs", BuiltInRegistries.CREATIVE_MODE_TAB);
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            // Each tab's contents are built first, because getDisplayItems reads what the build
            // produced.
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(null, false, null));
            System.out.println("tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + ": "
                    + tab.getDisplayItems().stream().map(ItemStack::getItem).map(BuiltInRegistries.ITEM::getKey).toList());
        }
    }

    /**
     * world: chest A with 16 paper, a line of four basic item pipes, chest B. A player puts an extractor on
     * the pipe face at A; the server ticks until the paper is in B.
     */
    private static void world() {
        // World mode always loads on the dedicated server dist with no other mods named.
        ModLoader.load(Dist.DEDICATED_SERVER);
        ServerLevel level = new ServerLevel();
        // Chest A is at (0,64,0), chest B five blocks east at (5,64,0), and the pipe next to A is
        // at (1,64,0), so the pipes at x = 1 to 4 touch both chests.
        BlockPos a = new BlockPos(0, 64, 0), b = a.offset(5, 0, 0), first = a.offset(1, 0, 0);
        level.setBlock(a, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(b, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // The pipe block is looked up by id only after load, since registration happens during it.
        Block pipe = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("shr00mspipes", "basic_item_pipe"));
        for (int x = 1; x < 5; x++) {
            level.setBlock(a.offset(x, 0, 0), pipe.defaultBlockState(), Block.UPDATE_ALL);
        }
        // The casts rely on the two chest placements above having created chest block entities.
        ChestBlockEntity chestA = (ChestBlockEntity) level.getBlockEntity(a), chestB = (ChestBlockEntity) level.getBlockEntity(b);
        // Slot 0 gets 16 paper, the same amount the transfer loop below waits for in chest B.
        chestA.setItem(0, new ItemStack(Items.PAPER, 16));
        // One tick runs before the player acts; the supplier always reports time left for the
        // tick.
        level.tick(() -> true);

        ServerPlayer player = new ServerPlayer(level);
        player.setPos(2.5, 65, 1.5);
        level.addFreshEntity(player);
        ItemStack extractor = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("shr00mspipes", "extractor")));
        player.setItemInHand(InteractionHand.MAIN_HAND, extractor);
        // The hit point is the first pipe's centre moved 0.45 west, x = 1.05, with face WEST, so
        // it lands on the pipe side that faces chest A.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(first).add(-0.45, 0, 0), Direction.WEST, first, false);
        System.out.println("player puts an extractor on the pipe at " + first + ": "
                + player.gameMode.useItemOn(player, level, extractor, InteractionHand.MAIN_HAND, hit));
        int ticks = 0;
        // The loop ends when chest B holds 16 items or after 2000 ticks, so a transfer that never
        // finishes still stops.
        while (count(chestB) < 16 && ticks < 2000) {
            level.tick(() -> true);
            ticks++;
            // Progress is printed once every 20 ticks.
            if (ticks % 20 == 0) {
                System.out.println("tick " + ticks + ": chest A " + count(chestA) + ", chest B " + count(chestB));
            }
        }
        System.out.println("after " + ticks + " ticks: chest A holds " + count(chestA) + " paper, chest B holds " + count(chestB));
    }

    /**
     * Sums stack sizes over every slot regardless of item; empty stacks add 0.
     */
    private static int count(ChestBlockEntity chest) {
        int count = 0;
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            count += chest.getItem(slot).getCount();
        }
        return count;
    }

    /**
     * Keeps only ids in the shr00mspipes namespace and prints their paths with the count first,
     * such as "2 menu types: a, b".
     */
    private static void print(String what, Registry<?> registry) {
        List<String> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals("shr00mspipes"))
                .map(id -> id.getPath()).toList();
        System.out.println(ids.size() + " " + what + ": " + String.join(", ", ids));
    }
}
