// Stand-in for Minecraft's Entity (host stand-in, not the real code).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Something in a level with a position and a box. */
public abstract class Entity {
    protected Level level;
    private double x, y, z;
    private final double width, height;
    private AABB box;
    private boolean removed;

    protected Entity(Level level, double width, double height) {
        this.level = level;
        this.width = width;
        this.height = height;
        setPos(0, 0, 0);
    }

    /** level. */
    public Level m_9236_() { return level; }

    /** Moves the entity; its box stands on the position. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        box = new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    protected void setBoundingBox(AABB box) {
        this.box = box;
        x = (box.f_82288_ + box.f_82291_) / 2;
        y = box.f_82289_;
        z = (box.f_82290_ + box.f_82293_) / 2;
    }

    public Vec3 position() { return new Vec3(x, y, z); }

    /** getBoundingBox. */
    public AABB m_20191_() { return box; }

    /** distanceToSqr. */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** discard: removed from its level. */
    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isRemoved() { return removed; }
}
