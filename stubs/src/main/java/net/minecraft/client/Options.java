// Stand-in for the game options (host stand-in, not the real code): the key bindings the mod reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92092_ = new KeyMapping(69); // inventory key, E
}
