package com.pelsara.client;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.pelsara.FlagWorld;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;
import com.pelsara.net.SettingsPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.world.phys.Vec3;
import standin.Frames;

/** Frames of the usual scene seen from the south, and the designer's settings sent for it. */
final class FlagFrames {

    private FlagFrames() {}

    /** One frame with the camera {@code z} blocks south, at the flag's height, looking north. */
    static MultiBufferSource.BufferSource frameAt(double z) {
        Frames.camera(new Vec3(0.5, 66.5, z), 180, 0);
        return Frames.render(0);
    }

    /** The wool cloth's vertices (solid blocks). */
    static List<Vertex> cloth(MultiBufferSource.BufferSource frame) {
        return frame.vertices(Sheets.solidBlockSheet());
    }

    /** The pole's vertices (fences and glass draw as cutout). */
    static List<Vertex> pole(MultiBufferSource.BufferSource frame) {
        return frame.vertices(Sheets.cutoutBlockSheet());
    }

    /** The cloth's northmost world z: its tip on the pole's north side. */
    static double tip(List<Vertex> cloth) {
        return cloth.stream().mapToDouble(v -> world(v).f_82481_).min().orElseThrow();
    }

    /** A recorded vertex in world coordinates. */
    static Vec3 world(Vertex v) {
        Vec3 c = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        return new Vec3(v.x() + c.f_82479_, v.y() + c.f_82480_, v.z() + c.f_82481_);
    }

    /** Sends the designer's settings: the base's current ones but for these (null faces keep theirs). */
    static void settings(int side, int wind, double[] faces, FlagTransform t, double[] poleFaces) {
        FlagpoleBaseBlockEntity be = FlagWorld.server();
        FlagStyle s = be.getStyle();
        FlagWorld.send(new SettingsPacket(FlagWorld.BASE, side, wind, s.density(), s.weight(), s.folds(),
                s.calmLean(), s.calmOffset(), s.calmDrop(), s.thicknessPx(), s.brightness(),
                faces != null ? faces : s.faceBrightness(), t.dx(), t.dy(), t.dz(), t.rx(), t.ry(), t.rz(),
                s.tipDroop(), t.su(), t.sv(), t.st(), s.calmSimple(), s.poleBrightness(),
                poleFaces != null ? poleFaces : s.poleFaceBrightness()));
    }

    /** Settings with a fixed wind and a transform, keeping side and brightness. */
    static void settings(int wind, FlagTransform t) {
        settings(FlagWorld.server().getSideIndex(), wind, null, t, null);
    }
}
