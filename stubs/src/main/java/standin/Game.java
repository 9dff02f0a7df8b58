// Stand-in driver: the game's world, ticks, players and their actions (host stand-in, not the real code).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.simibubi.create.AllItems;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class Game {
    public static Level server, client;
    public static ServerPlayer player;
    public static Player clientPlayer;
    /** Work for the server thread, run at the start of the next tick. */
    public static final Queue<Runnable> SERVER_WORK = new ConcurrentLinkedQueue<>();
    private static boolean vanilla;

    /** Loads the mod (once) and starts a fresh, empty world with one player at the origin. */
    public static void start(boolean gpu) {
        if (gpu && !Gpu.isOpen()) Gpu.open();
        Loader.load(com.pelsara.Pelsara.class);
        SERVER_WORK.clear();
        Level.World world = new Level.World(Level.OVERWORLD);
        server = new Level(false, world);
        client = new Level(true, world);
        server.client = client;
        player = new ServerPlayer(server);
        clientPlayer = new Player(client);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = client;
        mc.f_91074_ = clientPlayer;
    }

    /** Puts the vanilla blocks, their items and Create's items into the registries (once). */
    public static void registerVanilla() {
        if (vanilla) return;
        vanilla = true;
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", "air"), Items.f_41852_);
        Blocks.ALL.forEach((id, block) -> {
            ForgeRegistries.BLOCKS.register(id, block);
            if (!block.m_49966_().m_60795_() && block.m_49966_().m_60819_().m_76178_())
                ForgeRegistries.ITEMS.register(id, new BlockItem(block, new Item.Properties()));
        });
        AllItems.register();
    }

    /**
     * One game tick: queued server work, the open menu's validity (a menu no longer valid closes, its
     * screen too), block entity tickers (server, then client), then time.
     */
    public static void tick() {
        for (int n = SERVER_WORK.size(); n > 0; n--) SERVER_WORK.poll().run();
        if (player.containerMenu != null && !player.containerMenu.m_6875_(player)) {
            player.closeContainer();
            if (clientPlayer.containerMenu != null) Minecraft.m_91087_().m_91152_(null);
            clientPlayer.containerMenu = null;
            syncInventory();
        }
        server.tickBlockEntities();
        client.tickBlockEntities();
        server.world.gameTime++;
        server.world.dayTime++;
    }

    public static void tick(int times) {
        for (int i = 0; i < times; i++) tick();
    }

    /** Puts a block on the server (flags 3, as a command would). */
    public static boolean setBlock(BlockPos pos, BlockState state) { return server.m_7731_(pos, state, 3); }

    /** Gives both copies of the player a stack in the main hand. */
    public static void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        syncInventory();
    }

    /** Moves both copies of the player and turns them to look along dir. */
    public static void stand(Vec3 feet, Vec3 dir) {
        for (Player p : new Player[] {player, clientPlayer}) {
            p.setPos(feet.f_82479_, feet.f_82480_, feet.f_82481_);
            p.look = dir;
        }
    }

    /** Places the held block item against a face of the block at pos, sneaking or not (server side). */
    public static InteractionResult place(BlockPos pos, Direction face, boolean sneaking) {
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        if (!(stack.m_41720_() instanceof BlockItem item)) return InteractionResult.PASS;
        boolean was = player.sneaking;
        player.sneaking = sneaking;
        try {
            return item.place(new BlockPlaceContext(server, player, stack, hit(pos, face)));
        } finally {
            player.sneaking = was;
            syncInventory();
        }
    }

    /**
     * Right-clicks a face of the block at pos with the main hand: the client's block handles it, then
     * the server's, as the game does. A sneaking player with something in hand skips the block.
     * Returns the server's result.
     */
    public static InteractionResult use(BlockPos pos, Direction face) {
        BlockHitResult hit = hit(pos, face);
        useOn(client, clientPlayer, pos, hit);
        InteractionResult r = useOn(server, player, pos, hit);
        syncInventory();
        return r;
    }

    private static InteractionResult useOn(Level level, Player p, BlockPos pos, BlockHitResult hit) {
        if (p.sneaking && !(p.m_21120_(InteractionHand.MAIN_HAND).m_41619_() && p.m_21120_(InteractionHand.OFF_HAND).m_41619_()))
            return InteractionResult.PASS;
        BlockState s = level.m_8055_(pos);
        return s.m_60734_().m_6227_(s, level, pos, p, InteractionHand.MAIN_HAND, hit);
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        Vec3 at = new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5,
                pos.m_123343_() + 0.5 + face.m_122431_() * 0.5);
        return new BlockHitResult(at, face, pos, false);
    }

    /** Breaks a block (creative: no drop): air replaces it, onRemove runs, its block entity goes. */
    public static boolean breakBlock(BlockPos pos) { return server.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /** Glues the box spanning two positions (inclusive), as Super Glue does. */
    public static SuperGlueEntity glue(BlockPos a, BlockPos b) {
        SuperGlueEntity g = new SuperGlueEntity(server, SuperGlueEntity.span(a, b));
        server.m_7967_(g);
        return g;
    }

    /** Marks a position as not loaded (or loaded again). */
    public static void setLoaded(BlockPos pos, boolean loaded) { server.setLoaded(pos, loaded); }

    /** The stacks lying dropped in the world. */
    public static List<ItemStack> drops() {
        List<ItemStack> out = new ArrayList<>();
        for (Entity e : server.entities()) if (e instanceof ItemEntity i) out.add(i.getItem());
        return out;
    }

    /** How many items lie dropped in the world. */
    public static int dropCount() {
        int n = 0;
        for (ItemStack s : drops()) n += s.m_41613_();
        return n;
    }

    /** The goggle overlay's lines for a position, read from the client's block entity; empty when it shows none. */
    public static List<Component> goggleTooltip(BlockPos pos) {
        List<Component> lines = new ArrayList<>();
        BlockEntity be = client.m_7702_(pos);
        if (be instanceof IHaveGoggleInformation g && !g.addToGoggleTooltip(lines, clientPlayer.sneaking)) lines.clear();
        return lines;
    }

    /**
     * A click on a slot of the open menu (button 0 left, 1 right; shift moves the stack): the client's
     * copy first, then the server's, whose slots the client then receives.
     */
    public static void clickSlot(int slot, int button, boolean shift) {
        if (clientPlayer.containerMenu != null) clientPlayer.containerMenu.clicked(slot, button, shift, clientPlayer);
        AbstractContainerMenu m = player.containerMenu;
        if (m == null) return;
        m.clicked(slot, button, shift, player);
        AbstractContainerMenu c = clientPlayer.containerMenu;
        if (c != null) {
            for (int i = 0; i < m.f_38839_.size() && i < c.f_38839_.size(); i++)
                c.f_38839_.get(i).container.setItem(c.f_38839_.get(i).getContainerSlot(), m.f_38839_.get(i).m_7993_().m_41777_());
            c.setCarried(m.getCarried().m_41777_());
        }
        syncInventory();
    }

    /** The client's inventory receives the server's, as the server sends it. */
    public static void syncInventory() {
        if (player == null || clientPlayer == null) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            clientPlayer.getInventory().setItem(i, player.getInventory().getItem(i).m_41777_());
        clientPlayer.getInventory().offhand = player.getInventory().offhand.m_41777_();
        clientPlayer.getInventory().selected = player.getInventory().selected;
    }

    /** The block at a position on the server. */
    public static Block block(BlockPos pos) { return server.m_8055_(pos).m_60734_(); }

    private Game() {}
}
