// Stand-in for Jade 15's snownee.jade.api.IWailaPlugin: the common and client registration steps.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
