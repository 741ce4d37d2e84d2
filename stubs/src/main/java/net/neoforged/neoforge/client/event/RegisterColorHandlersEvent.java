// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RegisterColorHandlersEvent: tint registration on the mod bus.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {
    }

    public static class Block extends RegisterColorHandlersEvent {
        private final BlockColors blockColors;

        // Host-only.
        public Block(BlockColors blockColors) {
            this.blockColors = blockColors;
        }

        public void register(BlockColor blockColor, net.minecraft.world.level.block.Block... blocks) {
            blockColors.register(blockColor, blocks);
        }
    }
}
