// Stand-in for Forge's NetworkEvent (host stand-in, not the real code).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {

    /** A packet received by the server. */
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the server thread: in the next server tick. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> f = new CompletableFuture<>();
            standin.Game.SERVER_WORK.add(() -> {
                work.run();
                f.complete(null);
            });
            return f;
        }

        /** Nothing reads the mark here: the stand-in channel handles every message in place. */
        public void setPacketHandled(boolean handled) {}
    }
}
