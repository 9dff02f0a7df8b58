// Stand-in for Forge's SimpleChannel (host stand-in, not the real code).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version,
                         Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index) || byType.containsKey(type)) {
            throw new IllegalArgumentException("Message " + index + " / " + type.getName() + " already registered on " + name);
        }
        Message<M> m = new Message<>(index, encoder, decoder, handler);
        byIndex.put(index, m);
        byType.put(type, m);
    }

    /** Client to server: encodes the message into a buffer, then the server decodes and handles it. */
    @SuppressWarnings("unchecked")
    public <M> void sendToServer(M message) {
        // Both ends run this same channel, so each must accept the other's version string.
        if (!serverAccepts.test(version.get()) || !clientAccepts.test(version.get())) {
            throw new IllegalStateException("Channel " + name + " refuses protocol " + version.get());
        }
        Message<M> out = (Message<M>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(out.index);
        out.encoder.accept(message, buf);

        // Forge sends the packet over the connection and the handler runs later on a network
        // thread. Here it is decoded and handled at once on the caller's thread, before
        // sendToServer returns.
        receive(buf);
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf) {
        Message<M> in = (Message<M>) byIndex.get(buf.m_130242_());
        if (in == null) throw new IllegalStateException("Unknown message index on " + name);
        M decoded = in.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(standin.Game.player);
        in.handler.accept(decoded, () -> ctx);
    }
}
