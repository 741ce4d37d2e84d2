// Stand-in for Jade 15's snownee.jade.api.IComponentProvider: adds lines to the tooltip on the client.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

public interface IComponentProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, T accessor, IPluginConfig config);
}
