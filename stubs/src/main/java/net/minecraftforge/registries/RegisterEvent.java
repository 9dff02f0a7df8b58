// Stand-in for Forge's RegisterEvent (host stand-in, not the real code).
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the MOD bus once per registry, blocks first. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) { this.registry = registry; }

    public IForgeRegistry<?> getForgeRegistry() { return registry; }
}
