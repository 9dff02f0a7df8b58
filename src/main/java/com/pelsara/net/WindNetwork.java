/*
 * Builds the mod's single SimpleChannel and binds each packet record's encode, decode and handle
 * methods to it under a fixed numeric id.
 */
package com.pelsara.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel and its packet registrations.
 */
public final class WindNetwork {

    /** Protocol version; client and server must match exactly. */
    private static final String PROTOCOL = "13";

    /**
     * Both sides offer this version string and accept only an equal one, so peers with differing
     * strings do not accept each other's channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("pelsara", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals
    );

    /**
     * Ids 0 to 4 identify each message type on the wire. Both sides must register the same classes
     * under the same ids, or a packet is decoded as the wrong type.
     */
    public static void register() {
        CHANNEL.registerMessage(0, SettingsPacket.class,
                SettingsPacket::encode, SettingsPacket::decode, SettingsPacket::handle);
        CHANNEL.registerMessage(1, PresetsPacket.class,
                PresetsPacket::encode, PresetsPacket::decode, PresetsPacket::handle);
        CHANNEL.registerMessage(2, MenuStatePacket.class,
                MenuStatePacket::encode, MenuStatePacket::decode, MenuStatePacket::handle);
        CHANNEL.registerMessage(3, PolePacket.class,
                PolePacket::encode, PolePacket::decode, PolePacket::handle);
        CHANNEL.registerMessage(4, TextureScalePacket.class,
                TextureScalePacket::encode, TextureScalePacket::decode, TextureScalePacket::handle);
    }

    private WindNetwork() {}
}
