// Stand-in for FML 4's net.neoforged.fml.loading.FMLEnvironment: the side and mode the host's loader set.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // Set by ModLoader.load; the stand-in host always runs as a development environment.
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;
}
