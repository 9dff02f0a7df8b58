// Stand-in for Mojang's rotation axes (host stand-in, not the real code).
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis; each gives JOML quaternions turning by an angle around it. */
@FunctionalInterface
public interface Axis {
    Axis f_252529_ = rad -> new Quaternionf().rotationX(rad); // +X
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad); // +Y
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad); // +Z

    /** Rotation by an angle in radians. */
    Quaternionf rotation(float radians);

    /** Rotation by an angle in degrees. */
    default Quaternionf m_252977_(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
