// Stand-in for the host's model data (host stand-in, not the real code).
package net.minecraftforge.client.model.data;

/** Extra per-position data a baked model may read; the plain models read none. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() { }
}
