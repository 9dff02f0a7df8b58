// Stand-in for the host's camera (host stand-in, not the real code).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Eye position and look angles (degrees; yaw 0 looks south, +pitch looks down). */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yaw, pitch;

    public Vec3 m_90583_() { // position
        return position;
    }

    public void set(Vec3 position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** World-to-view rotation: turns the look direction onto -Z. */
    public Quaternionf viewRotation() {
        return new Quaternionf().rotateX((float) Math.toRadians(pitch)).rotateY((float) Math.toRadians(yaw + 180f));
    }
}
