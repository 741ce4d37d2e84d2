// Stand-in for Jade 15's snownee.jade.api.Accessor: only the members this mod calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public interface Accessor<T extends HitResult> {
    Level getLevel();

    CompoundTag getServerData();

    T getHitResult();
}
