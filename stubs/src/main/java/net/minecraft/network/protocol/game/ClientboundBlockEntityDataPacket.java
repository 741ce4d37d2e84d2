// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket: only the members this mod calls.
package net.minecraft.network.protocol.game;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final CompoundTag tag;

    /**
     * This stub keeps only the tag and drops the position and type, which Minecraft's packet
     * stores and writes out.
     */
    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity,
                                                          BiFunction<BlockEntity, RegistryAccess, CompoundTag> tagGetter) {
        RegistryAccess access = blockEntity.getLevel().registryAccess();
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(),
                tagGetter.apply(blockEntity, access));
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return create(blockEntity, BlockEntity::getUpdateTag);
    }

    public CompoundTag getTag() {
        return tag;
    }
}
