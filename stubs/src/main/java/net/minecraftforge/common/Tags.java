// Stand-in for Forge's Tags (host stand-in, not the real code).
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Holds only four forge block tags, while Forge's Tags.Blocks defines many more.
 */
public final class Tags {
    public static final class Blocks {
        public static final TagKey<Block> ORES = tag("ores");
        public static final TagKey<Block> ORES_IN_GROUND_STONE = tag("ores_in_ground/stone");
        public static final TagKey<Block> ORES_IN_GROUND_DEEPSLATE = tag("ores_in_ground/deepslate");
        public static final TagKey<Block> ORES_IN_GROUND_NETHERRACK = tag("ores_in_ground/netherrack");

        private static TagKey<Block> tag(String name) {
            return TagKey.create(Registries.f_256747_, new ResourceLocation("forge", name));
        }

        private Blocks() {}
    }

    private Tags() {}
}
