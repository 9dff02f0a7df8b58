/*
 * Builds the deformed shape of a flag cloth grid. compute turns the wave, flutter, fold, droop,
 * tuck and calm-pose settings of a FlagProfile.Motion into one node offset and four frame deltas
 * per grid node. It chooses one of four shaping paths: a bent strip for the along modes, a bent
 * narrow band, a calm pose sampled through calmShape, or the default waving droop. The put helper
 * projects every local S/T/V triple through the basis. Nothing is kept between calls, and the
 * caller must size nodes to at least gw*gh*STRIDE.
 */
package com.pelsara.flag;

/**
 * Cloth geometry of one flag patch. For every grid node (rows = v, cols = u) {@link #compute}
 * writes STRIDE floats, each triple expressed in world space through the S/T/V basis:
 *   [0..2]   position offset of the node
 *   [3..5]   rotated S axis minus S
 *   [6..8]   rotated T axis minus T
 *   [9..11]  rotated V axis minus V
 *   [12..14] thickness-scaled T axis minus T
 */
public final class FlagCloth {

    /**
     * ALONG_VERTICAL and RIBBON_HANG both take the bent-strip path and ignore simpleCalm; only
     * CROSS_VERTICAL can reach the band or calm-pose paths.
     */
    public enum Mode { CROSS_VERTICAL, THICK_VERTICAL, ALONG_VERTICAL, RIBBON_HANG }

    /**
     * compute writes slots 0..14 of each node; slot 15 is left as the caller passed it.
     */
    public static final int STRIDE = 16;

    public static final float TWO_PI = (float) (Math.PI * 2.0);

    public static final float CALM_ANGLE_FROM_VERTICAL_DEG = 11.0f;
    /**
     * In the full calm pose a node at distance u lands u*CALM_ALONG along S and u*CALM_DOWN below,
     * roughly 0.191u and 0.982u.
     */
    private static final float CALM_ALONG = (float) Math.sin(Math.toRadians(CALM_ANGLE_FROM_VERTICAL_DEG));
    private static final float CALM_DOWN = (float) Math.cos(Math.toRadians(CALM_ANGLE_FROM_VERTICAL_DEG));

    /**
     * These shape constants are read only by calmShape; RIB_BEND_LEN is the exception.
     */
    private static final float CALM_HOIST_ANGLE = 0.45f;
    private static final float CALM_SHORTEN = 0.4167f;
    private static final float CALM_FAN_X0 = 0.17f;
    private static final float CALM_FAN_X1 = 0.25f;
    private static final float CALM_FAN_Y0 = 0.98f;
    private static final float CALM_FAN_Y1 = 0.08f;
    /**
     * The band's bend angle ramps linearly and reaches ribPhi once u passes this length.
     */
    private static final float RIB_BEND_LEN = 1.10f;
    private static final float CALM_BULGE = 0.50f;
    private static final float CALM_TUCK = 0.35f;
    private static final float CALM_CURL = 0.30f;
    private static final float CALM_WAVE = 0.05f;

    private static final float CALM_STRETCH_MIN = 0.60f;

    private static final float CALM_STRETCH_MAX = 1.60f;

    /**
     * Clamps the ideal sqrt(w*h/6) into [lo, hi], and falls back to the midpoint when the bounds
     * cross; e.g. width 6, height 1 gives lo 1.25 and hi 0.833, so the result is 1.042.
     */
    private static float calmScale(float width, float height) {
        final float ideal = (float) Math.sqrt(width * height / 6.0f);
        final float lo = Math.max(width / 4.8f, height / 3.2f);
        final float hi = Math.min(width / 1.8000001f, height / 1.2f);
        return lo <= hi ? Math.max(lo, Math.min(hi, ideal)) : 0.5f * (lo + hi);
    }

    /**
     * Maps su (fraction of length) and rv (fraction of height) to a calm-pose point. It writes the
     * S, T and V components into out, with T mirrored by the handedness sr and V lowered by cDrop.
     */
    private static void calmShape(float su, float rv, float cf, float sr, float phase, float cOff, float cLean, float cDrop, float cDk, float[] out) {
        final float ju = 1.0f - rv;
        // The fan length runs from 3 at rv = 1 down to 1.75 at rv = 0.
        final float lf = 3.0f * (1.0f - CALM_SHORTEN * ju);
        final float w = su * lf;
        // tipDroop trades sideways spread for downward reach: cDk 0 gives spread 2 and down 0.5,
        // while cDk 1 gives 1 and 1.
        final float spread = 2.0f - cDk;
        final float down = 0.5f + 0.5f * cDk;
        float x = -(float) Math.sin(CALM_HOIST_ANGLE) * 2.0f * ju + (CALM_FAN_X0 + CALM_FAN_X1 * ju) * w * spread;
        float yd = (float) Math.cos(CALM_HOIST_ANGLE) * 2.0f * ju + (CALM_FAN_Y0 - CALM_FAN_Y1 * ju) * w * down;
        // su - e is negative at su = 0 in the central differences, and a negative base to the
        // power 1.3 would give NaN.
        final float sp = Math.max(su, 0);
        // The bulge term sin(PI*ju) is zero at the bottom and top rows and peaks at mid-height.
        float z = CALM_BULGE * (float) Math.sin(Math.PI * ju) * (float) Math.pow(sp, 1.3) + CALM_TUCK * ju * su * su;
        x -= CALM_CURL * ju * ju * (float) Math.sin(Math.PI * su * 0.85);
        z += CALM_WAVE * su * (float) Math.sin(su * 4.0f - phase);
        out[0] = cOff + z * cf + cLean * yd * cf;
        out[1] = sr * x * cf;
        out[2] = -yd * cf - cDrop;
    }

    /**
     * Rows and columns share the spacing h = 1/detail, so u = ix*h and v = iy*h. S[1], T[1] and
     * V[1] are read as the vertical parts of the axes. The return value is always 1.
     */
    public static float compute(Mode mode, float gSign, float[] S, float[] T, float[] V,
                                FlagProfile.Motion m, float length, int detail, int gw, int gh,
                                float phase, float[] nodes) {
        // Flooring at 1 keeps u/len and the fold frequency finite.
        final float len = Math.max(length, 1.0f);
        final float h = 1.0f / detail;
        final float k = TWO_PI / m.wavelength();
        final float along = (mode == Mode.ALONG_VERTICAL || mode == Mode.RIBBON_HANG) ? 0.0f : m.simpleCalm();
        final float amp = m.amplitude();
        // Blends the amplitude toward a length-based cap as along rises; len 10, amp 1 and along 1
        // give A = 0.45.
        final float A = amp + (Math.min(amp, len * 0.04f + 0.05f) - amp) * along;
        final float flut = m.flutter() * Math.min(len, 8.0f) * 0.300f * (1.0f - along);

        final float limp = m.limp() * (1.0f - along);
        // For example gh 19 and detail 4 give a span of 4.
        final float vSpan = Math.max(1.0f, (gh - 3) * h);
        final float wrap = m.wrap() * (1.0f - along);
        final float foldamp = 0.40f + 0.40f * wrap;
        final float sag = m.droop() * (1.0f - along);
        // tip is the lesser of a height-based cap (2.4 for vSpan 4 and dropScale 1) and the
        // sag-plus-limp drop.
        float tip = Math.min(Math.max(1.5f, 0.6f * vSpan) * m.dropScale(), sag * len + (0.400f + 0.450f * wrap) * len * limp);
        // strong wrap keeps the tip drop within the patch height
        tip += (Math.min(tip, 1.2f * vSpan) - tip) * Math.min(1.0f, wrap * 3.0f);
        // Below 1 tipDroop scales the drop down; above 1 it moves toward max(tip, len), so dk 1.5
        // covers half that gap.
        final float dk = m.tipDroop();
        if (dk < 1.0f) {
            tip *= dk;
        } else if (dk > 1.0f) {
            tip += (Math.max(tip, len) - tip) * (dk - 1.0f);
        }

        final float tuck = 0.250f * wrap * limp;

        final float undu = m.folds();
        final float wl = len / Math.max(1.0f, undu);
        // Fold amplitude is capped at 18% of the fold wavelength and is zero when folds is not
        // positive.
        final float un = undu > 0.0f ? Math.min(m.foldAmp(), wl * 0.18f) * (1.0f - along) : 0.0f;
        final float oKu = TWO_PI * undu / len;
        final float oKv = 0.20f * phase;

        // The calm pose is disabled when S points mostly downward, the same test that dropEnabled
        // uses below.
        final float calm = dropEnabled0(S) ? m.calmPose() : 0.0f;
        // The tip-drop exponent is 1.6 without wrap and 1.1 at wrap 1.
        final float calmDrop = 1.60f - 0.500f * wrap;

        final boolean dropEnabled = !(S[1] < -0.5f);
        // The band path needs a patch at most one unit tall with V pointing up; every other calm
        // CROSS_VERTICAL patch uses calmPhoto.
        final boolean ribBand = calm > 0.0f && mode == Mode.CROSS_VERTICAL && vSpan <= 1.001f && V[1] > 0.5f;
        final boolean calmPhoto = calm > 0.0f && mode == Mode.CROSS_VERTICAL && !ribBand;
        final float cf = calmScale(len, vSpan);
        final float cOff = m.calmOffset();
        final float cLean = m.calmLean();
        final float cThick = m.thickness();
        final float cDrop = m.calmDrop();
        final float cDk = m.tipDroop();
        // Clamped to [0, 1] radians; at calm 1 and alpha 0.2, ribPhi is about -1.371.
        final float ribAlpha = Math.max(0.0f, Math.min(1.0f, (float) (Math.toRadians(CALM_ANGLE_FROM_VERTICAL_DEG) + Math.atan(cLean) - Math.atan(0.09))));
        final float ribPhi = -(0.5f * (float) Math.PI - ribAlpha) * calm;
        // Band rows rotate about this middle height.
        final float ribV0 = 0.5f * vSpan;
        float[] ribS = null, ribVv = null, ribA = null;
        if (ribBand) {
            // integrate the bend angle along u to get the bent centre line of the band
            ribS = new float[gw]; ribVv = new float[gw]; ribA = new float[gw];
            float ps = 0.0f, pv = 0.0f, prev = 0.0f;
            for (int ix = 0; ix < gw; ix++) {
                // Midpoint-rule steps of length h keep the arc length of the centre line equal to
                // u.
                final float th = ribPhi * Math.min(1.0f, ix * h / RIB_BEND_LEN);
                if (ix > 0) {
                    final float mid = 0.5f * (prev + th);
                    ps += h * (float) Math.cos(mid);
                    pv += h * (float) Math.sin(mid);
                }
                ribS[ix] = ps; ribVv[ix] = pv; ribA[ix] = th;
                prev = th;
            }
        }

        // handedness of the S/T/V basis
        final float sr = ((V[1] * S[2] - V[2] * S[1]) * T[0]
                + (V[2] * S[0] - V[0] * S[2]) * T[1]
                + (V[0] * S[1] - V[1] * S[0]) * T[2]) >= 0.0f ? 1.0f : -1.0f;
        // Five scratch buffers are reused at every calm node: the centre sample, then +u, -u, +v
        // and -v.
        final float[] c0 = new float[3], c1 = new float[3], c2 = new float[3], c3 = new float[3], c4 = new float[3];

        final boolean ribbonMode = mode == Mode.RIBBON_HANG;
        final boolean alongMode = mode == Mode.ALONG_VERTICAL || ribbonMode;
        // Upward bending applies only in ALONG_VERTICAL, when S points up.
        final boolean alongUp = !ribbonMode && S[1] > 0.0f;
        float[] bS = null, bT = null, bA = null;
        if (alongMode) {
            final float p = Math.max(0.0f, Math.min(1.0f, 1.0f - limp));
            final float rg = Math.max(0.0f, Math.min(1.0f, m.rigidity()));
            // Softening falls from 1.2 (rigidity up to about 0.11) to 0 at rigidity 1.
            final float soften = Math.min(1.20f, 1.35f * (1.0f - rg));
            float endAngle = alongUp ? ((float) Math.PI * (0.05f + 0.60f * p) * soften)
                    : (1.0995574f * p * soften);
            float exp = alongUp ? 1.25f : 1.30f;
            // The ribbon bends the other way, by up to 0.97 of a right angle; e.g. rigidity 0 and
            // p 0 give endAngle about -1.524.
            if (ribbonMode) {
                final float base = 0.97f - 0.92f * (float) Math.pow(rg, 1.30);
                final float frac = Math.max(0.04f, base * (1.0f - 0.85f * p));
                endAngle = -0.5f * (float) Math.PI * frac;
                exp = 0.5f + 0.7f * rg;
            }
            bS = new float[gw]; bT = new float[gw]; bA = new float[gw];
            float ps = 0.0f, pt = 0.0f, prev = 0.0f;
            for (int ix = 0; ix < gw; ix++) {
                final float s = Math.max(0.0f, Math.min(1.0f, ix * h / len));
                // The bend angle grows as s^exp, so the strip stays straight near the hoist and
                // curls toward the fly.
                final float th = endAngle * (float) Math.pow(s, exp);
                if (ix > 0) {
                    final float mid = 0.5f * (prev + th);
                    ps += h * (float) Math.cos(mid);
                    pt += h * (float) Math.sin(mid);
                }
                bS[ix] = ps; bT[ix] = pt; bA[ix] = th;
                prev = th;
            }
        }

        for (int iy = 0; iy < gh; iy++) {
            final float v = iy * h;
            for (int ix = 0; ix < gw; ix++) {
                final float u = ix * h;
                final float s = Math.max(0.0f, Math.min(1.0f, u / len));
                final float env = (float) Math.pow(s, m.rootExponent());
                final float env15 = s * (float) Math.sqrt(s);
                // The second wave has 2.3 times the spatial frequency and moves 2.7 times as fast
                // in phase; dhT is the slope of dwT along u, clamped to ±1.5.
                final float a = k * u - phase + 0.35f * v;
                final float a2 = 2.3f * k * u - 2.7f * phase + 1.7f * v;
                float dwT = A * env * (float) Math.sin(a) + flut * env15 * (float) Math.sin(a2);
                float dhT = A * env * k * (float) Math.cos(a) + flut * env15 * 2.3f * k * (float) Math.cos(a2);
                dhT = Math.max(-1.5f, Math.min(1.5f, dhT));
                if (un > 0.0f) {
                    final float r = Math.min(1.0f, u / (0.5f * wl));
                    // Smoothstep fade-in over half a fold wavelength; at u = wl/4, r = 0.5 and fe
                    // = 0.5.
                    final float fe = r * r * (3.0f - 2.0f * r);
                    final float fa = oKu * u - oKv;
                    dwT += un * fe * (float) Math.sin(fa);
                    dhT += un * fe * oKu * (float) Math.cos(fa);
                    dhT = Math.max(-1.5f, Math.min(1.5f, dhT));
                }
                if (alongMode) {
                    // The frame turns by the bend angle plus the wave slope, while the
                    // displacement follows the unslopped bent normal (-sn0, cs0). continue skips
                    // the droop logic.
                    final float thN = bA[ix] + (float) Math.atan(dhT);
                    final float cs = (float) Math.cos(thN), sn = (float) Math.sin(thN);
                    final float cs0 = (float) Math.cos(bA[ix]), sn0 = (float) Math.sin(bA[ix]);
                    final int oa = (iy * gw + ix) * STRIDE;
                    put(nodes, oa,        bS[ix] - u - dwT * sn0, bT[ix] + dwT * cs0, 0.0f, S, T, V);
                    put(nodes, oa + 3,    cs - 1.0f,  sn,   0.0f, S, T, V);
                    put(nodes, oa + 6,    -sn,  cs - 1.0f,  0.0f, S, T, V);
                    put(nodes, oa + 9,    0.0f,   0.0f,   0.0f, S, T, V);
                    put(nodes, oa + 12,   -sn * cThick,  cs * cThick - 1.0f,  0.0f, S, T, V);
                    continue;
                }

                // Limp pulls the node back toward the hoist in proportion to u; tipPush is the
                // drop growing as s^calmDrop.
                float du = -foldamp * limp * u;
                float tipPush = dropEnabled ? tip * (float) Math.pow(s, calmDrop) : 0.0f;
                float tuckEff = tuck;
                if (calm > 0.0f) {
                    // Calm blends du and tipPush toward the 11-degree hang and fades the tuck.
                    du += (u * (CALM_ALONG - 1.0f) - du) * calm;
                    tipPush += (u * CALM_DOWN - tipPush) * calm;
                    tuckEff = tuck * (1.0f - calm);
                }
                // The tuck grows toward lower rows and vanishes for v at or beyond vSpan.
                final float dropTuck = dropEnabled ? tuckEff * (float) Math.pow(s, 1.3) * Math.max(0.0f, vSpan - v) : 0.0f;
                if (ribBand) {
                    final float th = ribA[ix];
                    final float cs = (float) Math.cos(th), sn = (float) Math.sin(th);
                    final float bW = v - ribV0;
                    // Each row's offset from the middle is rotated by th around the bent centre
                    // line; the rest position (u, v) is then subtracted.
                    final float sNew = ribS[ix] - bW * sn;
                    final float vNew = ribV0 + ribVv[ix] + bW * cs;
                    // Normalises the vector (1, dhT) so the thickness axis keeps length cThick.
                    final float ln0 = inv((float) Math.sqrt(1.0f + dhT * dhT));
                    final int oa = (iy * gw + ix) * STRIDE;
                    put(nodes, oa, sNew - u, dwT, vNew - v, S, T, V);
                    put(nodes, oa + 3, cs - 1.0f, dhT, sn, S, T, V);
                    put(nodes, oa + 6, -dhT, 0.0f, 0.0f, S, T, V);
                    put(nodes, oa + 9, -sn, 0.0f, cs - 1.0f, S, T, V);
                    put(nodes, oa + 12, -dhT * ln0 * cThick, cThick * ln0 - 1.0f, 0.0f, S, T, V);
                } else if (calmPhoto) {
                    // Rebuilds the non-calm droop and lift with the unfaded tuck, for blending
                    // below.
                    final float droop0 = -foldamp * limp * u;
                    final float up0 = -(dropEnabled ? tip * (float) Math.pow(s, calmDrop) : 0.0f)
                            + (dropEnabled ? tuck * (float) Math.pow(s, 1.3) * Math.max(0.0f, vSpan - v) : 0.0f);
                    final float su = u / len;
                    final float rv = v / vSpan;
                    final float e = 0.002f;
                    // sample the calm shape around the node for central-difference tangents
                    calmShape(su, rv, cf, sr, phase, cOff, cLean, cDrop, cDk, c0);
                    calmShape(su + e, rv, cf, sr, phase, cOff, cLean, cDrop, cDk, c1);
                    calmShape(su - e, rv, cf, sr, phase, cOff, cLean, cDrop, cDk, c2);
                    calmShape(su, rv + e, cf, sr, phase, cOff, cLean, cDrop, cDk, c3);
                    calmShape(su, rv - e, cf, sr, phase, cOff, cLean, cDrop, cDk, c4);
                    // The samples span 2e = 0.004 in normalised units, so dividing by 0.004*len or
                    // 0.004*vSpan gives derivatives per unit of u or v.
                    final float iu = 1.0f / (0.004f * len);
                    final float iv = 1.0f / (0.004f * vSpan);
                    final float eSs = (c1[0] - c2[0]) * iu;
                    final float eSt = (c1[1] - c2[1]) * iu;
                    final float eSv = (c1[2] - c2[2]) * iu;
                    final float eVs = (c3[0] - c4[0]) * iv;
                    final float eVt = (c3[1] - c4[1]) * iv;
                    final float eVv = (c3[2] - c4[2]) * iv;
                    // The normal is the negated cross product of the S tangent and the V tangent.
                    float nS = -(eSt * eVv - eSv * eVt);
                    float nT = -(eSv * eVs - eSs * eVv);
                    float nV = -(eSs * eVt - eSt * eVs);
                    final float lS = inv((float) Math.sqrt(eSs * eSs + eSt * eSt + eSv * eSv));
                    final float lV = inv((float) Math.sqrt(eVs * eVs + eVt * eVt + eVv * eVv));
                    final float lN = inv((float) Math.sqrt(nS * nS + nT * nT + nV * nV));
                    // Each term blends the plain value (calm 0) into the calm-pose value (calm 1);
                    // vSpan - v rebases the calm height.
                    final float dsF = droop0 + (c0[0] - u - droop0) * calm;
                    final float dtF = dwT * (1.0f - calm) + c0[1] * calm;
                    final float dvF = up0 + (c0[2] + vSpan - v - up0) * calm;
                    final int oa = (iy * gw + ix) * STRIDE;
                    // dvF is spread by each axis's vertical part, which for an orthonormal basis
                    // moves the node dvF along world vertical.
                    put(nodes, oa, dsF + dvF * S[1], dtF + dvF * T[1], dvF * V[1], S, T, V);
                    // At calm 0 these deltas reduce to the default branch's; at calm 1 they are
                    // the unit tangents and normal minus the rest axes.
                    put(nodes, oa + 3, (eSs * lS - 1.0f) * calm, dhT * (1.0f - calm) + eSt * lS * calm, eSv * lS * calm, S, T, V);
                    put(nodes, oa + 6, -dhT * (1.0f - calm) + nS * lN * calm, (nT * lN - 1.0f) * calm, nV * lN * calm, S, T, V);
                    put(nodes, oa + 9, eVs * lV * calm, eVt * lV * calm, (eVv * lV - 1.0f) * calm, S, T, V);
                    final float ln0 = inv((float) Math.sqrt(1.0f + dhT * dhT));
                    final float q = 1.0f - calm;
                    put(nodes, oa + 12, -dhT * ln0 * cThick * q + cThick * nS * lN * calm,
                            (cThick * ln0 - 1.0f) * q + (cThick * nT * lN - 1.0f) * calm,
                            cThick * nV * lN * calm, S, T, V);
                } else {
                    float dsOut = du - tipPush * S[1];
                    float dtOut = dwT - tipPush * T[1];
                    float dvOut = (-tipPush + dropTuck) * V[1];
                    if (u > 0.0001f) {
                        // keep the distance from the hoist equal to u
                        final float pSb = u + du - tipPush * S[1];
                        final float pTb = -tipPush * T[1];
                        final float pVb = -tipPush * V[1];
                        final float pl = (float) Math.sqrt(pSb * pSb + pTb * pTb + pVb * pVb);
                        if (pl > 0.0001f) {
                            final float k2 = u / pl;
                            dsOut = pSb * k2 - u;
                            dtOut = dwT + pTb * k2;
                            dvOut = pVb * k2 + dropTuck * V[1];
                        }
                    }
                    final int oa = (iy * gw + ix) * STRIDE;
                    put(nodes, oa,      dsOut, dtOut, dvOut, S, T, V);
                    // Only the wave slope tilts the S and T axes here; the V axis is unchanged.
                    put(nodes, oa + 3,  0.0f, dhT, 0.0f, S, T, V);
                    put(nodes, oa + 6,  -dhT, 0.0f, 0.0f, S, T, V);
                    put(nodes, oa + 9,  0.0f, 0.0f, 0.0f, S, T, V);
                    final float ln0 = inv((float) Math.sqrt(1.0f + dhT * dhT));
                    put(nodes, oa + 12, -dhT * ln0 * cThick, cThick * ln0 - 1.0f, 0.0f, S, T, V);
                }
            }
        }
        return 1.0f;
    }

    /**
     * Returns 0 for lengths at or below 1e-6, so degenerate tangents give zero vectors rather than
     * infinities.
     */
    private static float inv(float x) { return x > 1e-6f ? 1.0f / x : 0.0f; }

    /**
     * This matches the dropEnabled test and is needed before that local is assigned.
     */
    private static boolean dropEnabled0(float[] S) {
        return !(S[1] < -0.5f);
    }

    /**
     * Ignores drapeSag and returns 1.
     */
    public static float thickness(float drapeSag) {
        return 1.0f;
    }

    /**
     * Writes s*S + t*T + w*V into n[o..o+2]; the caller's offset picks the slot.
     */
    private static void put(float[] n, int o, float s, float t, float w, float[] S, float[] T, float[] V) {
        n[o]     = s * S[0] + t * T[0] + w * V[0];
        n[o + 1] = s * S[1] + t * T[1] + w * V[1];
        n[o + 2] = s * S[2] + t * T[2] + w * V[2];
    }

    private FlagCloth() {
    }
}
