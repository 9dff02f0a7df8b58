// Stand-in for Catnip's pointing direction (host stand-in, not the real code).
package net.createmod.catnip.math;

/** Which way an on-screen hint points. */
public enum Pointing {
    UP, LEFT, DOWN, RIGHT
}
