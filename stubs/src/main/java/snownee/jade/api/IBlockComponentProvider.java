// Stand-in for Jade 15's snownee.jade.api.IBlockComponentProvider: a component provider for blocks.
package snownee.jade.api;

public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor> {
}
