// Stand-in for Create's BlockEntityBehaviour (host stand-in, not the real code).
package com.simibubi.create.foundation.blockEntity.behaviour;

/** A piece of logic attached to a smart block entity, ticked with it. */
public abstract class BlockEntityBehaviour {
    public void tick() {}
}
