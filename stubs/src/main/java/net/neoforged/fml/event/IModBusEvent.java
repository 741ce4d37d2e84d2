// Stand-in for FML 4's net.neoforged.fml.event.IModBusEvent: marker for events posted on a mod's bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
