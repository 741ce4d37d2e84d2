// Stand-in runtime of Jade 15 inside the host: a tooltip that keeps the lines the providers add.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import snownee.jade.api.ITooltip;

public final class HostTooltip implements ITooltip {
    private final List<Component> lines = new ArrayList<>();

    @Override
    public void add(Component component) {
        lines.add(component);
    }

    public List<Component> lines() {
        return List.copyOf(lines);
    }

    @Override
    public String toString() {
        return "HostTooltip" + lines;
    }
}
