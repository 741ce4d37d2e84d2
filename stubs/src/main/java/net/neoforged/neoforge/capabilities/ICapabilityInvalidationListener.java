// Stand-in for NeoForge 21.1's net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener: only the members this mod calls.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityInvalidationListener {
    /** Called when the capabilities at the listened position change; false removes the listener. */
    boolean onInvalidate();
}
