/*
 * Rebuilds a scanned flag at new dimensions by nearest-neighbour lookup: each output cell copies
 * the state and block-entity tag of one source cell, and source holes stay holes. apply maps every
 * sail entry into (length index, row from the top, thickness) coordinates, walks the output grid,
 * and converts each hit back through rel. resamplePole repeats this for the pole with the same
 * scales and origin, so the pole stays aligned with the sail. Each result is recorded in SOURCES
 * together with the source positions of its cells, for cellSources and poleSources to read back.
 * cells and residual split a scale into a whole cell count and the leftover factor.
 */
package com.pelsara.flag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * 収録済みのスキャン ({@link FlagData}) を別の寸法へ最近傍で再サンプリングする。
 * 各出力セルは元スキャンの 1 セルを引き継ぎ、セル数が上限を超える場合は null を返す。
 */
public final class FlagResample {
    /** 再生成するセル数の上限。 */
    public static final int CELL_CAP = 8192;

    private FlagResample() {}

    /** 再生成 data の出力セルごとの元ブロック座標。 */
    private static final Map<FlagData, Sources> SOURCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Two arrays parallel to the sail and pole entry lists of the FlagData they are stored under.
     */
    private record Sources(BlockPos[] cells,
                           BlockPos[] pole) {}

    /** 再生成 data の布セルの元ブロック座標 (出力順・未登録なら null)。 */
    public static BlockPos[] cellSources(FlagData data) {
        // Keys are held weakly, so an entry can vanish once its FlagData is no longer strongly
        // reachable, and lookups then return null.
        var s = SOURCES.get(data);
        return s == null ? null : s.cells;
    }

    /** 再生成 data の支柱セルの元ブロック座標 (出力順・未登録なら null)。 */
    public static BlockPos[] poleSources(FlagData data) {
        var s = SOURCES.get(data);
        return s == null ? null : s.pole;
    }

    /** 出力セル数 = 倍率を掛けて四捨五入 (最低 1)。倍率が有限でなければ元のセル数。 */
    public static int cells(double scale, int old) {
        // A NaN or infinite scale keeps the old count, raised to at least 1.
        if (Double.isNaN(scale) || Double.isInfinite(scale)) return Math.max(1, old);
        // Scale 1.5 on 3 cells gives floor(5.0) = 5; scale 0.1 on 3 cells gives 0, which is raised
        // to 1.
        return Math.max(1, (int) Math.floor(scale * old + 0.5));
    }

    /** セル数を丸めた後に残る倍率 (元のセル数が 0 以下なら倍率そのまま)。 */
    public static double residual(double scale, int old, int cells) {
        // Scale 1.5 with old 3 and cells 5 leaves 4.5 / 5 = 0.9.
        return old <= 0 ? scale : (scale * old) / cells;
    }

    /** 出力セル k に対応する元セルの番号 (最近傍)。 */
    private static int src(int k, double s) {
        // Output 0 always reads source 0. With s 2, outputs 1 and 3 read sources 0 and 1; with s
        // 0.5, output 1 reads source 3.
        return k == 0 ? 0 : (int) Math.floor((k + 0.5) / s);
    }

    /** (i, j, t) を 21 bit ずつ詰めた辞書キー。 */
    private static long key(int i, int j, int t) {
        // Adding 2^20 moves each value in [-2^20, 2^20) into 0..2^21-1, so the three fields at
        // bits 42, 21 and 0 do not overlap and each triple gets its own key.
        return (((long) (i + (1 << 20))) << 42)
                ^ (((long) (j + (1 << 20))) << 21) ^ (t + (1 << 20));
    }

    /**
     * 寸法を変えた新しいスキャンを返す。
     *
     * @return 再生成済み data、上限超過や結果が空なら null
     */
    public static FlagData apply(FlagData flag, int nS, int nV, int cap) {
        int len = flag.length(), span = flag.span();
        // With no length, span or sail entries there is nothing to sample.
        if (len <= 0 || span <= 0 || flag.entries().isEmpty()) return null;
        Direction side = flag.side();
        Direction.Axis sa = side.m_122434_(), va = flag.vAxis(), ta = flag.thickAxis();
        boolean pos = side.m_122421_() == Direction.AxisDirection.POSITIVE;
        boolean straight = side == flag.facing();
        var min = flag.min();
        var max = flag.max();
        // uOff makes i count from 0 at the m_123304_ value of min when pos is true, and of max
        // otherwise; rel inverts the same formula.
        int uOff = pos ? min.m_123304_(sa) : -(max.m_123304_(sa) + 1);
        int maxV = max.m_123304_(va);
        int tMin = min.m_123304_(ta), tMax = max.m_123304_(ta);
        // Length 4 scaled to 8 gives sS 2, so output column 3 reads source column floor(3.5 / 2) =
        // 1. The long product below keeps the cap test from overflowing; with cap 8192, a 100 by
        // 100 grid over one layer gives 10000 and returns null.
        double sS = (double) nS / len, sV = (double) nV / span;
        // 出力セル数が上限を超えるなら無効化
        if (((long) nS) * nV * (tMax - tMin + 1) > cap) return null;

        // 元セルを (長さ方向, 上からの段, 厚み) で引けるようにする
        Map<Long, FlagData.Entry> srcMap = new HashMap<>();
        // A later entry with the same key replaces an earlier one.
        for (FlagData.Entry e : flag.entries()) {
            BlockPos p = e.rel();
            int x = p.m_123304_(sa);
            srcMap.put(key(pos ? x - uOff : -x - uOff - 1, maxV - p.m_123304_(va), p.m_123304_(ta)), e);
        }
        List<FlagData.Entry> out = new ArrayList<>();
        List<BlockPos> outSrc = new ArrayList<>();
        for (int i = 0; i < nS; i++) {
            // Clamped to the source grid, so scaling never reads past the last source column or
            // row.
            int si = Math.min(len - 1, Math.max(0, src(i, sS)));
            for (int j = 0; j < nV; j++) {
                int sj = Math.min(span - 1, Math.max(0, src(j, sV)));
                for (int t = tMin; t <= tMax; t++) {
                    FlagData.Entry e = srcMap.get(key(si, sj, t));
                    // Source holes produce no output cell, which keeps outSrc index-aligned with
                    // out.
                    if (e == null) continue;
                    out.add(new FlagData.Entry(rel(sa, va, ta, pos, uOff, maxV, i, j, t),
                            e.state(), e.beTag()));
                    outSrc.add(e.rel());
                }
            }
        }
        // A scan whose sampled cells are all holes yields null rather than an empty flag.
        if (out.isEmpty()) return null;
        List<FlagData.Entry> pole = List.of();
        List<BlockPos> poleSrc = new ArrayList<>();
        if (!flag.poleEntries().isEmpty()) {
            var pe = resamplePole(flag, sa, va, ta, pos, uOff, maxV, sS, sV, cap, poleSrc);
            // A pole over the cap voids the whole result, sail included.
            if (pe == null) return null;
            pole = pe;
        }
        // Facing, glue and pole glue carry over unchanged; only the entry lists are rebuilt.
        FlagData data = new FlagData(flag.facing(), side, ta, out, flag.glue(), pole, flag.poleGlue());
        // Registered after construction so cellSources and poleSources can find this exact object.
        SOURCES.put(data, new Sources(outSrc.toArray(new BlockPos[0]),
                poleSrc.toArray(new BlockPos[0])));
        return data;
    }

    /** 支柱を布と同じ倍率・原点で再サンプリングする (上限超過なら null)。 */
    private static List<FlagData.Entry> resamplePole(FlagData flag, Direction.Axis sa,
            Direction.Axis va, Direction.Axis ta, boolean pos, int uOff, int maxV,
            double sS, double sV, int cap, List<BlockPos> srcOut) {
        // Bounds start at the extreme ints so the first pole entry sets them.
        int iMin = Integer.MAX_VALUE, iMax = Integer.MIN_VALUE;
        int jMin = Integer.MAX_VALUE, jMax = Integer.MIN_VALUE;
        int tMin = Integer.MAX_VALUE, tMax = Integer.MIN_VALUE;
        var srcMap = new HashMap<Long, FlagData.Entry>();
        for (FlagData.Entry e : flag.poleEntries()) {
            BlockPos p = e.rel();
            int x = p.m_123304_(sa);
            int i = pos ? x - uOff : -x - uOff - 1;
            int j = maxV - p.m_123304_(va);
            int t = p.m_123304_(ta);
            iMin = Math.min(iMin, i); iMax = Math.max(iMax, i);
            jMin = Math.min(jMin, j); jMax = Math.max(jMax, j);
            tMin = Math.min(tMin, t); tMax = Math.max(tMax, t);
            srcMap.put(key(i, j, t), e);
        }
        // Bounds scale outward. A pole column at i = -1 with sS 2 spans outputs -2 to -1, and both
        // read source -1, because floor(-1.5 / 2) and floor(-0.5 / 2) are -1.
        int i0 = (int) Math.floor(iMin * sS), i1 = (int) Math.ceil((iMax + 1) * sS) - 1;
        int j0 = (int) Math.floor(jMin * sV), j1 = (int) Math.ceil((jMax + 1) * sV) - 1;
        // The thickness range is kept unscaled, as for the sail.
        if ((long) (i1 - i0 + 1) * (j1 - j0 + 1) * (tMax - tMin + 1) > cap) return null;
        List<FlagData.Entry> out = new ArrayList<>();
        for (int i = i0; i <= i1; i++) {
            // Indices are not clamped here; outputs that map outside the recorded pole cells
            // simply miss in srcMap.
            int si = src(i, sS);
            for (int j = j0; j <= j1; j++) {
                int sj = src(j, sV);
                for (int t = tMin; t <= tMax; t++) {
                    FlagData.Entry e = srcMap.get(key(si, sj, t));
                    if (e == null) continue;
                    out.add(new FlagData.Entry(rel(sa, va, ta, pos, uOff, maxV, i, j, t),
                            e.state(), e.beTag()));
                    srcOut.add(e.rel());
                }
            }
        }
        // The list may be empty, and apply then stores an empty pole.
        return out;
    }

    private static BlockPos rel(Direction.Axis sa, Direction.Axis va,
            Direction.Axis ta, boolean pos, int uOff, int maxV, int i, int j, int t) {
        // Axis ordinals X, Y, Z give the BlockPos argument order, so each index lands on its own
        // axis.
        int[] c = new int[3];
        // Mirror of the mapping in apply: with pos false, i = -x - uOff - 1 solves back to x = -i
        // - uOff - 1.
        c[sa.ordinal()] = pos ? uOff + i : -i - uOff - 1;
        c[va.ordinal()] = maxV - j;
        c[ta.ordinal()] = t;
        return new BlockPos(c[0], c[1], c[2]);
    }
}
