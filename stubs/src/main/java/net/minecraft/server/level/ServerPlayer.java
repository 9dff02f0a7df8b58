// Stand-in for Minecraft's ServerPlayer (host stand-in, not the real code).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The player as the server sees it. */
public class ServerPlayer extends Player {
    public ServerPlayer(Level level) { super(level); }
}
