// Stand-in for the host (NeoForge/FML), written from the mod's calls; not the real thing.
// Stand-in only: no such class exists in FML. It does the loader's part for the example and the tests.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the one mod into the stand-in host, once per JVM: builds its bus and container, constructs its
 * {@code @Mod} classes and registers its {@code @EventBusSubscriber} classes (both found by scanning its
 * package on the classpath), posts the registration events, loads its configs. {@code load(CLIENT)} after
 * {@code load(DEDICATED_SERVER)} adds the client part.
 */
public final class StandInLoader {
    public static final String MOD_ID = "voltium";
    public static final String MOD_PACKAGE = "com.obnerel.voltium";

    private static IEventBus modBus;
    private static ModContainer container;
    private static RegisterCapabilitiesEvent capabilities;
    private static List<Class<?>> modClasses;
    private static final Set<Class<?>> loaded = new HashSet<>();
    private static final Map<Class<?>, Event> posted = new LinkedHashMap<>();

    private StandInLoader() {}

    /** Loads the mod for the given side; the common part only the first time. Returns its container. */
    public static synchronized ModContainer load(Dist dist) {
        boolean first = container == null;
        if (first) {
            Bootstrap.bootStrap();
            modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            container = new ModContainer(MOD_ID, modBus);
        }
        List<Class<?>> classes = modClasses();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(MOD_ID) && Arrays.asList(mod.dist()).contains(dist) && loaded.add(c)) construct(c, dist);
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(MOD_ID)) && Arrays.asList(sub.value()).contains(dist) && loaded.add(c))
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        if (first) {
            for (ResourceKey<? extends Registry<?>> key : registrationOrder())
                post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
            capabilities = new RegisterCapabilitiesEvent();
            // NeoForge's own: the game's buckets are fluid containers.
            capabilities.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new FluidBucketWrapper(stack),
                    Items.BUCKET, Items.WATER_BUCKET, Items.LAVA_BUCKET);
            post(capabilities);
            for (ModConfig config : container.getConfigs())
                if (config.getSpec() instanceof ModConfigSpec spec) loadConfig(spec, Path.of("config", config.getFileName()));
        }
        if (dist.isClient() && !posted.containsKey(RegisterMenuScreensEvent.class)) {
            post(new RegisterMenuScreensEvent());
            post(new ModelEvent.RegisterAdditional());
            post(new EntityRenderersEvent.RegisterRenderers());
            RegisterClientExtensionsEvent extensions = new RegisterClientExtensionsEvent();
            // NeoForge's own: the game's water (tinted) and lava.
            extensions.registerFluidType(vanillaFluid("water", 0xFF3F76E4), Fluids.WATER.getFluidType());
            extensions.registerFluidType(vanillaFluid("lava", 0xFFFFFFFF), Fluids.LAVA.getFluidType());
            post(extensions);
        }
        return container;
    }

    private static IClientFluidTypeExtensions vanillaFluid(String name, int tint) {
        return new IClientFluidTypeExtensions() {
            @Override public ResourceLocation getStillTexture() { return ResourceLocation.withDefaultNamespace("block/" + name + "_still"); }
            @Override public ResourceLocation getFlowingTexture() { return ResourceLocation.withDefaultNamespace("block/" + name + "_flow"); }
            @Override public int getTintColor() { return tint; }
        };
    }

    /** A new server (with its levels) for the loaded mod; loads the mod as a dedicated server first if nothing is loaded. */
    public static MinecraftServer server() {
        if (container == null) load(Dist.DEDICATED_SERVER);
        return new MinecraftServer();
    }

    /** A player in the level (and the server's player list), at the level's origin. */
    public static ServerPlayer player(ServerLevel level, String name) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level,
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(java.nio.charset.StandardCharsets.UTF_8)), name), ClientInformation.createDefault());
        level.addNewPlayer(player);
        return player;
    }

    public static IEventBus modBus() { return modBus; }
    public static ModContainer container() { return container; }
    /** The capability registration event that was posted, with its count of registrations. */
    public static RegisterCapabilitiesEvent capabilities() { return capabilities; }
    /** The mod-bus event of the given class that was posted last, or null (e.g. the client registration events). */
    @SuppressWarnings("unchecked")
    public static <E extends Event> E posted(Class<E> type) { return (E) posted.get(type); }

    private static <E extends Event> E post(E event) {
        posted.put(event.getClass(), event);
        return modBus.post(event);
    }

    /** Blocks and fluids before items, then block entity types, menus, data components, creative tabs, fluid types, then the rest. */
    private static List<ResourceKey<? extends Registry<?>>> registrationOrder() {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(List.of(Registries.BLOCK, Registries.FLUID, Registries.ITEM,
                Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.DATA_COMPONENT_TYPE, Registries.CREATIVE_MODE_TAB,
                NeoForgeRegistries.FLUID_TYPES.key()));
        for (Registry<?> r : BuiltInRegistries.REGISTRY) if (!keys.contains(r.key())) keys.add(r.key());
        return keys;
    }

    /** Calls the mod class's constructor, giving it the mod bus, the container and the side by parameter type. */
    private static void construct(Class<?> c, Dist dist) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructors()[0];
            Object[] args = Arrays.stream(ctor.getParameterTypes()).map(t -> t == IEventBus.class ? modBus
                    : t == ModContainer.class ? container : t == Dist.class ? dist : null).toArray();
            ctor.setAccessible(true);
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to construct mod class " + c.getName(), e);
        }
    }


    /** The classes in the mod's package on the classpath (directories and jars), loaded without initialising them. */
    private static synchronized List<Class<?>> modClasses() {
        if (modClasses != null) return modClasses;
        String dir = MOD_PACKAGE.replace('.', '/');
        ClassLoader cl = StandInLoader.class.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(cl.getResources(dir))) {
                if (url.getProtocol().equals("jar")) {
                    var jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(dir + "/") && n.endsWith(".class")).forEach(names::add);
                } else {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.map(p -> dir + "/" + root.relativize(p).toString().replace('\\', '/')).filter(n -> n.endsWith(".class")).forEach(names::add);
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new RuntimeException("Failed to scan " + dir, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : new TreeSet<>(names)) {
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that can't be loaded carries no annotation we could use
            }
        }
        return modClasses = classes;
    }

    /** Sets the spec's values from a TOML file when it exists; what the file lacks (or gets wrong) keeps its default. */
    private static void loadConfig(ModConfigSpec spec, Path file) {
        if (!Files.exists(file)) return;
        try (var reader = Files.newBufferedReader(file)) {
            var toml = new TomlParser().parse(reader);
            Map<String, Object> raw = new HashMap<>();
            for (var value : spec.values()) {
                Object o = toml.get(value.getPath());
                if (o != null) raw.put(String.join(".", value.getPath()), o);
            }
            spec.load(raw);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read " + file, e);
        }
    }
}
