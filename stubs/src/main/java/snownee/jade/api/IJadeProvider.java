// Stand-in for Jade 15's snownee.jade.api.IJadeProvider: a provider's id.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
