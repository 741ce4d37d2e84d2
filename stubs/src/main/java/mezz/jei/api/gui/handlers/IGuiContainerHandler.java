// Stand-in for JEI 19's mezz.jei.api.gui.handlers.IGuiContainerHandler: only the extra areas JEI keeps its overlay out of.
package mezz.jei.api.gui.handlers;

import java.util.List;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    default List<Rect2i> getGuiExtraAreas(T containerScreen) {
        return List.of();
    }
}
