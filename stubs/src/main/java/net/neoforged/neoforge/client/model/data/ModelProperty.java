// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.model.data.ModelProperty: only the members this mod calls.
package net.neoforged.neoforge.client.model.data;

/** A key into ModelData, compared by identity. */
public class ModelProperty<T> {
    public ModelProperty() {
    }
}
