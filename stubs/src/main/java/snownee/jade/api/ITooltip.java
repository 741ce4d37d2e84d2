// Stand-in for Jade 15's snownee.jade.api.ITooltip: only adding a line.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);
}
