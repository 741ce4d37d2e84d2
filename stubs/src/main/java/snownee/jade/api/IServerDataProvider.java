// Stand-in for Jade 15's snownee.jade.api.IServerDataProvider: fills the tag the server sends to the client's tooltip.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
