// Stand-in for Mekanism 10.7 API's mekanism.api.Action: only the members this mod calls.
package mekanism.api;

public enum Action {
    EXECUTE,
    SIMULATE;

    public boolean execute() {
        return this == EXECUTE;
    }

    public boolean simulate() {
        return this == SIMULATE;
    }
}
