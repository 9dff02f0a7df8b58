// Stand-in for Minecraft's BlockPlaceContext (host stand-in, not the real code).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A player placing the held block against a face of a block. */
public class BlockPlaceContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public BlockPlaceContext(Level level, @Nullable Player player, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.hit = hit;
    }

    public Level getLevel() { return level; }

    public ItemStack getItemInHand() { return stack; }

    /** Where the block goes: the clicked block itself when it gives way, else its neighbour on the face. */
    public BlockPos getClickedPos() {
        return level.m_8055_(hit.m_82425_()).m_247087_() ? hit.m_82425_() : hit.m_82425_().m_121945_(hit.getDirection());
    }

    public boolean canPlace() {
        BlockPos p = getClickedPos();
        return level.m_46749_(p) && level.m_8055_(p).m_247087_();
    }

    /** getClickedFace. */
    public Direction m_43719_() { return hit.getDirection(); }

    /** isSecondaryUseActive: the player sneaks. */
    public boolean m_7078_() { return player != null && player.sneaking; }

    /** getNearestLookingDirection: the axis direction closest to where the player looks. */
    public Direction m_7820_() {
        if (player == null) return Direction.NORTH;
        Vec3 look = player.look;
        Direction best = Direction.NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : Direction.values()) {
            double dot = d.m_122429_() * look.f_82479_ + d.m_122430_() * look.f_82480_ + d.m_122431_() * look.f_82481_;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }
}
