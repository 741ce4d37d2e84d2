package com.belronix.shr00mspipes;

import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.network.AttachmentActionPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Single player on the stand-in host, as the tests need it: the mod loaded on the client dist, a server
 * level mirrored into a client level, and one player on each side who acts through the game's own flow.
 */
public final class TestWorld {
    public final ServerLevel level = new ServerLevel();
    public final ClientLevel client = new ClientLevel();
    public final ServerPlayer player = new ServerPlayer(level);
    public final LocalPlayer localPlayer;

    /** Loads the mod once per JVM (each test class has its own), naming the other mods present. */
    public static void load(String... mods) {
        ModLoader.load(Dist.CLIENT, mods);
    }

    /** Before load: the game starts in a fresh folder whose config/{@code file} holds {@code toml}, as a player wrote it. */
    public static void configFile(String file, String toml) throws IOException {
        Path game = Files.createTempDirectory("shr00mspipes-game");
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config").resolve(file), toml);
        System.setProperty("shr00mspipes.gameDir", game.toString());
    }

    public TestWorld() {
        level.setClientMirror(client);
        player.setPos(0.5, 1, 0.5);
        level.addFreshEntity(player);
        localPlayer = new LocalPlayer(client, player);
        Minecraft.getInstance().setLevel(client, localPlayer);
    }

    public static Item item(String id) {
        return BuiltInRegistries.ITEM.get(Shr00msPipes.id(id));
    }

    public static Block block(String id) {
        return BuiltInRegistries.BLOCK.get(Shr00msPipes.id(id));
    }

    public void place(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    public PipeBlockEntity pipe(BlockPos pos) {
        return (PipeBlockEntity) level.getBlockEntity(pos);
    }

    /** The player, holding {@code held} in the main hand, clicks the block at pos at the given point. */
    public InteractionResult use(BlockPos pos, Vec3 at, Direction face, ItemStack held, boolean sneaking) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.setShiftKeyDown(sneaking);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        InteractionResult result = player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND, hit);
        player.setShiftKeyDown(false);
        return result;
    }

    /** Clicks the part of the pipe at pos on side {@code side}: its attachment if it has one, else its arm. */
    public InteractionResult useSide(BlockPos pos, Direction side, ItemStack held, boolean sneaking) {
        return use(pos, sideHit(pos, side).getLocation(), side, held, sneaking);
    }

    /** Where a player aiming at side {@code side} of the pipe at pos hits it: its attachment if it has one, else its arm. */
    public static BlockHitResult sideHit(BlockPos pos, Direction side) {
        Vec3 at = Vec3.atCenterOf(pos).add(side.getStepX() * 0.45, side.getStepY() * 0.45, side.getStepZ() * 0.45);
        return new BlockHitResult(at, side, pos, false);
    }

    /**
     * With an empty hand, opens the menu of the attachment on side {@code side} of the pipe at pos (null: its
     * centre), sends one menu action from the client menu ({@code PipeAttachment.ACTION_*}) and closes it.
     */
    public void configure(BlockPos pos, Direction side, int action, int value) {
        if (side == null) {
            useCentre(pos, Direction.UP, ItemStack.EMPTY, false);
        } else {
            useSide(pos, side, ItemStack.EMPTY, false);
        }
        PacketDistributor.sendToServer(new AttachmentActionPayload(localPlayer.containerMenu.containerId, action, value));
        player.closeContainer();
    }

    /** Clicks the middle of the block at pos (a pipe's centre component or node) from the given face. */
    public InteractionResult useCentre(BlockPos pos, Direction face, ItemStack held, boolean sneaking) {
        return use(pos, Vec3.atCenterOf(pos), face, held, sneaking);
    }

    /** Runs server ticks, the player's tick (menu sync) and the client level's tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick(() -> true);
            player.tick();
            client.tick(() -> true);
        }
    }
}
