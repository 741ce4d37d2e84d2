// Stand-in for FML 4's net.neoforged.fml.IExtensionPoint: marker for extensions a mod hands its container.
package net.neoforged.fml;

public interface IExtensionPoint {
}
