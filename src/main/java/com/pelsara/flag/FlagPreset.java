/*
 * Pairs a slot kind with a flag style and a placement transform, and maps each kind to a stage and
 * a role. Kinds 0 to 4 are wind slots, and kinds 5 to 14 are time slots holding a day and a night
 * variant for each of the five stages. save and load convert a preset to NBT and back, filling
 * absent fields with defaults or legacy conversions, and load finishes by sanitizing. encode and
 * decode carry the same fields over a network buffer and must read them in exactly the order they
 * are written.
 */
package com.pelsara.flag;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * One preset slot: a flag style plus a placement transform. A slot kind is either
 * a wind stage or a time stage's day/night variant — see the kind constants.
 */
public record FlagPreset(int kind, FlagStyle style, FlagTransform transform) {

    /**
     * Shared count of wind stages and time stages. WIND_KINDS and MAX are derived from it.
     */
    public static final int STAGES = 5;

    // Wind slots are kinds 0..4; time slots (a day and a night variant per stage) follow them.
    public static final int WIND_KINDS = STAGES;                // 5 wind slots (kinds 0..4)
    public static final int MAX = WIND_KINDS + 2 * STAGES;      // 5 wind + 5 stages × (day + night) = 15 slots
    /** The role of a wind slot. */
    public static final int ROLE_SETTINGS = 0;
    /** Time-slot roles. */
    public static final int ROLE_DAY = 1;
    /**
     * kindOf relies on NIGHT being DAY + 1, so role - ROLE_DAY is 0 or 1, and role() reverses this
     * through the kind's parity. For example, kind 10 gives stage (10 - 5) / 2 = 2 and role 1 + 5
     * % 2 = 2, which is night.
     */
    public static final int ROLE_NIGHT = 2;

    /** Wind role = the stage itself; time role = day/night variant of that stage. */
    public static int kindOf(int stage, int role) {
        // For example, stage 2 as a wind slot gives kind 2. Stage 2 day gives 5 + 2*2 + 0 = 9, and
        // stage 2 night gives 10.
        return role == ROLE_SETTINGS ? stage : WIND_KINDS + stage * 2 + (role - ROLE_DAY);
    }

    /** true = a wind slot. */
    public boolean isWind() { return kind >= 0 && kind < WIND_KINDS; }

    /** true = a time-stage day/night slot. */
    public boolean isTime() { return kind >= WIND_KINDS && kind < MAX; }

    /** The wind or time stage this slot belongs to — shared by a stage's day/night pair. */
    public int stage() { return isWind() ? kind : (kind - WIND_KINDS) / 2; }

    /** ROLE_SETTINGS for a wind slot, ROLE_DAY or ROLE_NIGHT for a time slot. */
    public int role() { return isWind() ? ROLE_SETTINGS : ROLE_DAY + (kind - WIND_KINDS) % 2; }

    /** One-based stage number. */
    public int index() { return stage() + 1; }

    /** This exact shape re-slotted to another kind. */
    public FlagPreset withKind(int k) { return new FlagPreset(k, style, transform); }

    /** Canonical form: style + transform sanitized. */
    public FlagPreset sanitized() {
        // The style goes through its own sanitized step, and the transform is rebuilt from its
        // nine fields through FlagTransform.of, the same factory load uses.
        return new FlagPreset(kind, style.sanitized(),
                FlagTransform.of(transform.dx(), transform.dy(), transform.dz(),
                        transform.rx(), transform.ry(), transform.rz(),
                        transform.su(), transform.sv(), transform.st()));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Kind", kind);
        // Marks Density, Weight and Folds as stored doubles. load treats an absent flag as older
        // integer data.
        tag.m_128379_("Pct", true); // Density/Weight/Folds are stored as percentages
        tag.m_128347_("TipDroop", style.tipDroop());
        tag.m_128379_("CalmSimple", style.calmSimple());
        tag.m_128347_("Density", style.density());
        tag.m_128347_("Weight", style.weight());
        tag.m_128347_("Folds", style.folds());
        tag.m_128347_("CalmLean", style.calmLean());
        tag.m_128347_("CalmOffset", style.calmOffset());
        tag.m_128347_("CalmDrop", style.calmDrop());
        tag.m_128347_("Thickness", style.thicknessPx());
        tag.m_128347_("Brightness", style.brightness());
        ListTag faces = new ListTag();
        // Faces are written as a list of doubles. load accepts the list only if it has exactly
        // FlagStyle.FACES elements.
        for (double d : style.faceBrightness()) faces.add(DoubleTag.m_128500_(d));
        tag.m_128365_("Faces", faces);
        tag.m_128347_("PoleBrightness", style.poleBrightness());
        ListTag poleFaces = new ListTag();
        for (double d : style.poleFaceBrightness()) poleFaces.add(DoubleTag.m_128500_(d));
        tag.m_128365_("PoleFaces", poleFaces);
        tag.m_128347_("Dx", transform.dx());
        tag.m_128347_("Dy", transform.dy());
        tag.m_128347_("Dz", transform.dz());
        tag.m_128347_("Rx", transform.rx());
        tag.m_128347_("Ry", transform.ry());
        tag.m_128347_("Rz", transform.rz());
        tag.m_128347_("Su", transform.su());
        tag.m_128347_("Sv", transform.sv());
        tag.m_128347_("St", transform.st());
        return tag;
    }

    public static FlagPreset load(CompoundTag tag) {
        // Every face starts at the overall brightness, then is overwritten from Faces when the
        // list length matches. A missing or wrong-length list keeps the uniform values.
        double[] faces = FlagStyle.uniformFaces(tag.m_128459_("Brightness")); // fallback without per-face values
        // Type 6 selects double elements, matching the DoubleTag entries save writes.
        ListTag faceList = tag.m_128437_("Faces", 6);
        if (faceList.size() == FlagStyle.FACES) {
            for (int i = 0; i < FlagStyle.FACES; i++) faces[i] = faceList.m_128772_(i);
        }
        // Pole brightness falls back to FlagStyle.BRIGHTNESS_DEFAULT when absent, and the pole
        // faces then start uniform at that value.
        double poleBr = tag.m_128441_("PoleBrightness") ? tag.m_128459_("PoleBrightness") : FlagStyle.BRIGHTNESS_DEFAULT;
        double[] poleFaces = FlagStyle.uniformFaces(poleBr);
        ListTag poleFaceList = tag.m_128437_("PoleFaces", 6);
        if (poleFaceList.size() == FlagStyle.FACES) {
            for (int i = 0; i < FlagStyle.FACES; i++) poleFaces[i] = poleFaceList.m_128772_(i);
        }
        // A missing Pct reads as false, so older data reads these three fields as ints and
        // converts them through the legacy mappings.
        boolean pct = tag.m_128471_("Pct");
        // Pct absent = older integer values, converted by the legacy mappings.
        double density = pct ? tag.m_128459_("Density") : FlagStyle.legacyDensity(tag.m_128451_("Density"));
        double weight = pct ? tag.m_128459_("Weight") : FlagStyle.legacyWeight(tag.m_128451_("Weight"));
        double folds = pct ? tag.m_128459_("Folds") : FlagStyle.legacyFolds(tag.m_128451_("Folds"));
        double tipDroop = tag.m_128441_("TipDroop") ? tag.m_128459_("TipDroop") : FlagStyle.TIP_DROOP_DEFAULT;
        FlagStyle style = new FlagStyle(
                density,
                weight,
                folds,
                tag.m_128459_("CalmLean"),
                tag.m_128459_("CalmOffset"),
                tag.m_128459_("CalmDrop"),
                tag.m_128459_("Thickness"),
                tag.m_128459_("Brightness"),
                faces,
                tipDroop,
                tag.m_128471_("CalmSimple"),
                poleBr,
                poleFaces
        );
        // Missing scale fields default to 1.
        FlagTransform transform = FlagTransform.of(
                tag.m_128459_("Dx"),
                tag.m_128459_("Dy"),
                tag.m_128459_("Dz"),
                tag.m_128459_("Rx"),
                tag.m_128459_("Ry"),
                tag.m_128459_("Rz"),
                tag.m_128441_("Su") ? tag.m_128459_("Su") : 1.0,
                tag.m_128441_("Sv") ? tag.m_128459_("Sv") : 1.0,
                tag.m_128441_("St") ? tag.m_128459_("St") : 1.0
        );
        // Sanitizing last puts everything loaded, legacy conversions included, into canonical
        // form.
        return new FlagPreset(tag.m_128451_("Kind"), style, transform).sanitized();
    }

    /** Network form; decode reads the fields in the same order. */
    public static void encode(FlagPreset preset, FriendlyByteBuf buf) {
        // This write order defines the wire layout. tipDroop and calmSimple follow calmDrop here,
        // which differs from the FlagStyle constructor's order.
        FlagStyle style = preset.style;
        buf.m_130130_(preset.kind);
        buf.writeDouble(style.density());
        buf.writeDouble(style.weight());
        buf.writeDouble(style.folds());
        buf.writeDouble(style.calmLean());
        buf.writeDouble(style.calmOffset());
        buf.writeDouble(style.calmDrop());
        buf.writeDouble(style.tipDroop());
        buf.writeBoolean(style.calmSimple());
        buf.writeDouble(style.thicknessPx());
        buf.writeDouble(style.brightness());
        // Exactly FlagStyle.FACES doubles are written per array with no length prefix, so decode
        // reads a fixed count back.
        for (int i = 0; i < FlagStyle.FACES; i++) buf.writeDouble(style.faceBrightness()[i]);
        buf.writeDouble(style.poleBrightness());
        for (int i = 0; i < FlagStyle.FACES; i++) buf.writeDouble(style.poleFaceBrightness()[i]);
        FlagTransform transform = preset.transform;
        buf.writeDouble(transform.dx());
        buf.writeDouble(transform.dy());
        buf.writeDouble(transform.dz());
        buf.writeDouble(transform.rx());
        buf.writeDouble(transform.ry());
        buf.writeDouble(transform.rz());
        buf.writeDouble(transform.su());
        buf.writeDouble(transform.sv());
        buf.writeDouble(transform.st());
    }

    public static FlagPreset decode(FriendlyByteBuf buf) {
        // Each read mirrors one write in encode, so a field added on one side must be added at the
        // same position on the other.
        int kind = buf.m_130242_();
        double density = buf.readDouble();
        double weight = buf.readDouble();
        double folds = buf.readDouble();
        double lean = buf.readDouble();
        double offset = buf.readDouble();
        double drop = buf.readDouble();
        double tipDroop = buf.readDouble();
        boolean calmSimple = buf.readBoolean();
        double thick = buf.readDouble();
        double brightness = buf.readDouble();
        double[] faces = new double[FlagStyle.FACES];
        for (int i = 0; i < FlagStyle.FACES; i++) faces[i] = buf.readDouble();
        double poleBr = buf.readDouble();
        double[] poleFaces = new double[FlagStyle.FACES];
        for (int i = 0; i < FlagStyle.FACES; i++) poleFaces[i] = buf.readDouble();
        // Java evaluates arguments left to right, so the nine reads fill dx, dy, dz, rx, ry, rz,
        // su, sv and st in encode's order.
        FlagTransform transform = new FlagTransform(
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
        // The constructor takes tipDroop and calmSimple after faces, so the values read earlier
        // are passed here in that order instead of wire order.
        return new FlagPreset(
                kind,
                new FlagStyle(density, weight, folds, lean, offset, drop, thick, brightness, faces,
                        tipDroop, calmSimple, poleBr, poleFaces),
                transform
        );
    }
}
