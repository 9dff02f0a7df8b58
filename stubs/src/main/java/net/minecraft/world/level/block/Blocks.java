// Stand-in for Minecraft's Blocks: a few vanilla blocks with their ids (host stand-in, not the real code).
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.Tags;

public final class Blocks {
    /** Every block below by id, in the order they are registered. */
    public static final Map<ResourceLocation, Block> ALL = new LinkedHashMap<>();
    public static final List<String> COLOURS = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime",
            "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    /** Air. */
    public static final Block f_50016_ = add("air", new Block(Properties.m_284310_().air()));
    /** Stone. */
    public static final Block f_50069_ = add("stone", new Block(Properties.m_284310_()));
    /** Netherrack. */
    public static final Block f_50134_ = add("netherrack", new Block(Properties.m_284310_()));
    /** Deepslate. */
    public static final Block f_152550_ = add("deepslate", new Block(Properties.m_284310_()));
    /** Blackstone. */
    public static final Block f_50730_ = add("blackstone", new Block(Properties.m_284310_()));
    /** Ancient debris. */
    public static final Block f_50722_ = add("ancient_debris", new Block(Properties.m_284310_()));
    /** Gilded blackstone. */
    public static final Block f_50706_ = add("gilded_blackstone", new Block(Properties.m_284310_()));

    public static final Block COAL_ORE = add("coal_ore",
            new Block(Properties.m_284310_().tags(Tags.Blocks.ORES, Tags.Blocks.ORES_IN_GROUND_STONE)));
    public static final Block DEEPSLATE_COAL_ORE = add("deepslate_coal_ore",
            new Block(Properties.m_284310_().tags(Tags.Blocks.ORES, Tags.Blocks.ORES_IN_GROUND_DEEPSLATE)));
    public static final Block NETHER_QUARTZ_ORE = add("nether_quartz_ore",
            new Block(Properties.m_284310_().tags(Tags.Blocks.ORES, Tags.Blocks.ORES_IN_GROUND_NETHERRACK)));
    public static final Block GLASS = add("glass", new Block(Properties.m_284310_().noOcclusion()));
    /**
     * Water here is a plain block that carries a level-8 water fluid state, unlike the game, where
     * water is a liquid block of its own class.
     */
    public static final Block WATER = add("water", new Block(Properties.m_284310_().fluid(new FluidState(Fluid.WATER, 8))));
    public static final Block OAK_LEAVES = add("oak_leaves", new LeavesBlock(Properties.m_284310_()));
    public static final Block OAK_PLANKS = add("oak_planks", new Block(Properties.m_284310_()));
    public static final Block SPRUCE_PLANKS = add("spruce_planks", new Block(Properties.m_284310_()));
    public static final Block BIRCH_PLANKS = add("birch_planks", new Block(Properties.m_284310_()));
    // partial blocks: cells their model does not fill
    public static final Block OAK_FENCE = add("oak_fence", new Block(Properties.m_284310_().noOcclusion()
            .shape(VoxelShape.box(6, 0, 6, 10, 16, 10))));
    public static final Block OAK_SLAB = add("oak_slab", new Block(Properties.m_284310_().shape(VoxelShape.box(0, 0, 0, 16, 8, 16))));
    /**
     * The stairs keep one fixed shape, a bottom half plus an upper step on the z 0.5 to 1 side,
     * while the game's stairs change shape with facing, half and neighbouring stairs.
     */
    public static final Block OAK_STAIRS = add("oak_stairs", new Block(Properties.m_284310_().shape(new VoxelShape(List.of(
            new AABB(0, 0, 0, 1, 0.5, 1), new AABB(0, 0.5, 0.5, 1, 1, 1))))));
    public static final Block GLASS_PANE = add("glass_pane", new Block(Properties.m_284310_().noOcclusion()
            .shape(VoxelShape.box(7, 0, 7, 9, 16, 9))));
    /**
     * Walls, fences, panes and slabs also keep one fixed shape here, declaring no state
     * properties, while the game's change with their connections or half.
     */
    public static final Block COBBLESTONE_WALL = add("cobblestone_wall", new Block(Properties.m_284310_()
            .shape(VoxelShape.box(4, 0, 4, 12, 16, 12))));

    static {
        for (String c : COLOURS) {
            add(c + "_wool", new Block(Properties.m_284310_()));
            add(c + "_carpet", new Block(Properties.m_284310_().shape(VoxelShape.box(0, 0, 0, 16, 1, 16))));
        }
    }

    /** The wool block of a colour ("red"). */
    public static Block wool(String colour) { return byId(colour + "_wool"); }

    /** The carpet of a colour. */
    public static Block carpet(String colour) { return byId(colour + "_carpet"); }

    public static Block byId(String path) {
        Block b = ALL.get(new ResourceLocation("minecraft", path));
        if (b == null) throw new IllegalArgumentException("No vanilla block " + path);
        return b;
    }

    private static Block add(String id, Block block) {
        ALL.put(new ResourceLocation("minecraft", id), block);
        return block;
    }

    private Blocks() {}
}
