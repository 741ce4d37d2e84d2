/*
 * Jade plugin, marked by the WailaPlugin annotation, that registers the one pipe provider twice:
 * as a data provider for pipe block entities and as a tooltip component for pipe blocks.
 */
package com.belronix.shr00mspipes.compat.jade;

import com.belronix.shr00mspipes.block.PipeBlock;
import com.belronix.shr00mspipes.block.PipeBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade integration: registers the pipe tooltip provider.
 */
@WailaPlugin
public class PipesJadePlugin implements IWailaPlugin {

    @Override
    public void register(final IWailaCommonRegistration registration) {
        // The data provider is keyed on the block entity class, because appendServerData reads
        // from a PipeBlockEntity.
        registration.registerBlockDataProvider(PipeComponentProvider.INSTANCE, PipeBlockEntity.class);
    }

    @Override
    public void registerClient(final IWailaClientRegistration registration) {
        registration.registerBlockComponent(PipeComponentProvider.INSTANCE, PipeBlock.class);
    }
}
