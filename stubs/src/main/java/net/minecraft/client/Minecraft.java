// Stand-in for the game client (host stand-in, not the real code): holds the client's level, player, screen and render pieces.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final boolean f_91002_ = false; // running on macOS

    private static Minecraft instance;

    public Level f_91073_;      // client level
    public Player f_91074_;     // client player
    public HitResult f_91077_;  // what the crosshair targets
    public Screen f_91080_;     // open screen, null in game
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();

    private final Window window = new Window();
    private final SoundManager sounds = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final BlockEntityRenderDispatcher blockEntityRenderer = new BlockEntityRenderDispatcher();
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();

    public static synchronized Minecraft m_91087_() { // the client
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Opens a screen (null closes): the old one is told it was removed, the new one is set up at the window's GUI size. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.init(this, window.guiWidth, window.guiHeight);
    }

    public Window m_91268_() { // window
        return window;
    }

    public SoundManager m_91106_() { // sound manager
        return sounds;
    }

    public BlockRenderDispatcher m_91289_() { // block renderer
        return blockRenderer;
    }

    public BlockColors m_91298_() { // block colours
        return blockColors;
    }

    public BlockEntityRenderDispatcher m_167982_() { // block entity render dispatcher
        return blockEntityRenderer;
    }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) { // sprite lookup of an atlas
        return atlases.computeIfAbsent(atlas, TextureAtlas::new)::sprite;
    }
}
