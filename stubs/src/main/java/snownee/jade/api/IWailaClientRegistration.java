// Stand-in for Jade 15's snownee.jade.api.IWailaClientRegistration: only block tooltip components.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> blockClass);
}
