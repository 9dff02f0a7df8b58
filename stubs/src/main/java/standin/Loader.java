// Stand-in for the host's mod loader, as a driver that loads the mod (host stand-in, not the real code).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mod in one synchronous pass and keeps the reload listeners, config folder and built
 * creative tabs for later queries.
 */
public final class Loader {
    private static boolean loaded;
    private static Path configDir;
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    private static final Map<ResourceLocation, List<ItemStack>> TABS = new LinkedHashMap<>();
    /** The client's resources: the classpath. */
    private static final ResourceManager RESOURCES = new ResourceManager() {};

    /** Loads the mod once per run (later calls do nothing): registries, configs, setup, client events, creative tabs. */
    public static synchronized void load(Class<?> modClass) {
        if (loaded) return;
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " has no @Mod");
        loaded = true;
        String modId = mod.value();
        Game.registerVanilla();
        // The mod list holds just these five ids, unlike Forge, which lists the mods it actually
        // found.
        for (String id : List.of("minecraft", "forge", "create", "ponder", modId)) ModList.get().add(id);

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().setActiveModId(modId);
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass, e);
        }
        for (Class<?> c : modClasses(modClass)) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s == null || !(s.modid().isEmpty() || s.modid().equals(modId))
                    || !Arrays.asList(s.value()).contains(Dist.CLIENT)) continue;
            (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }

        // RegisterEvent goes out for only these four registries, unlike Forge, which posts one per
        // registry, so listeners waiting on any other registry's event never run here.
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS));
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCK_ENTITY_TYPES));
        modBus.post(new RegisterEvent(ForgeRegistries.MENU_TYPES));

        try {
            // Configs load from a fresh, empty temporary folder each run, not from the game's
            // config folder.
            configDir = Files.createTempDirectory("standin-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModConfig c : ModLoadingContext.get().getConfigs()) c.getSpec().load(configDir.resolve(c.getFileName()));

        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runWork();

        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterShadersEvent(RESOURCES));
        modBus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runWork();

        // Only three creative tabs are built here, with the vanilla items split by namespace and
        // by whether they are a BlockItem, unlike the game's many hand-filled tabs.
        List<Item> blocks = new ArrayList<>(), others = new ArrayList<>(), create = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Item> e : ForgeRegistries.ITEMS.getEntries()) {
            String ns = e.getKey().m_135827_();
            if (ns.equals("create")) create.add(e.getValue());
            else if (ns.equals("minecraft") && e.getValue() != Items.f_41852_) (e.getValue() instanceof BlockItem ? blocks : others).add(e.getValue());
        }
        buildTab(modBus, new ResourceLocation("minecraft", "building_blocks"), blocks);
        buildTab(modBus, new ResourceLocation("minecraft", "ingredients"), others);
        buildTab(modBus, new ResourceLocation("create", "base"), create);
    }

    /** A client resource reload: runs the kept reload listeners, then registers the shaders again. */
    public static void reload() {
        // Only ResourceManagerReloadListener instances run here, synchronously; other listeners
        // are kept but skipped, unlike a real reload, which runs every one.
        for (PreparableReloadListener l : RELOAD_LISTENERS) {
            if (l instanceof ResourceManagerReloadListener r) r.m_6213_(RESOURCES);
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterShadersEvent(RESOURCES));
    }

    /** The stacks of a creative tab ("create:base") in display order, after the mods added theirs. */
    public static List<ItemStack> tab(String id) {
        List<ItemStack> t = TABS.get(new ResourceLocation(id));
        if (t == null) throw new IllegalArgumentException("No creative tab " + id);
        return t;
    }

    /** The folder holding the mods' config files (a fresh temp folder per run). */
    public static Path configDir() { return configDir; }

    private static void buildTab(IEventBus modBus, ResourceLocation id, List<Item> items) {
        MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries =
                new MutableHashedLinkedMap<>((a, b) -> a.m_41720_() == b.m_41720_());
        for (Item item : items) entries.put(new ItemStack(item), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.m_135785_(Registries.f_279569_, id), entries));
        List<ItemStack> stacks = new ArrayList<>();
        for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> e : entries) stacks.add(e.getKey());
        TABS.put(id, List.copyOf(stacks));
    }

    /** Every class of the mod's package and below, from class folders and jars on the class path. */
    private static List<Class<?>> modClasses(Class<?> modClass) {
        String pkg = modClass.getPackageName().replace('.', '/');
        ClassLoader cl = modClass.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> roots = cl.getResources(pkg);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path dir = Paths.get(url.toURI());
                    Path base = dir;
                    for (int i = pkg.split("/").length; i > 0; i--) base = base.getParent();
                    try (Stream<Path> files = Files.walk(dir)) {
                        Path b = base;
                        files.map(p -> b.relativize(p).toString().replace(File.separatorChar, '/'))
                                .filter(n -> n.endsWith(".class")).forEach(names::add);
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        String n = en.nextElement().getName();
                        if (n.startsWith(pkg + "/") && n.endsWith(".class")) names.add(n);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }

    private Loader() {}
}
