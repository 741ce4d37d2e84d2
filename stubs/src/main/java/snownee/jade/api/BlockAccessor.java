// Stand-in for Jade 15's snownee.jade.api.BlockAccessor: the looked-at block; only the members this mod and the host's flow call.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    Block getBlock();

    @Nullable
    BlockEntity getBlockEntity();

    BlockPos getPosition();
}
