// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in only: reads a block's loot table (data/<ns>/loot_table/blocks/<id>.json) plainly: per pool, the first
 * item entry, with set_count and copy_components (from the block entity) applied. Conditions are not weighed.
 */
final class LootDrops {
    private LootDrops() {}

    static List<ItemStack> of(BlockState state, @Nullable BlockEntity be) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        List<ItemStack> out = new ArrayList<>();
        if (id == null || state.getBlock().properties().isNoLootTable()) return out;
        String file = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        Object json;
        try (InputStream in = LootDrops.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return out;
            json = new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value();
        } catch (IOException e) { return out; }
        // Each pool yields at most one stack here and its rolls value is not read, whereas
        // Minecraft rolls a pool as many times as rolls says and picks among its entries by
        // weight.
        for (Object pool : list(map(json).get("pools"))) {
            Map<String, Object> entry = firstItem(list(map(pool).get("entries")));
            if (entry == null) continue;
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse((String) entry.get("name")));
            if (item == null) continue;
            ItemStack stack = new ItemStack(item);
            List<Object> functions = new ArrayList<>(list(map(pool).get("functions")));
            functions.addAll(list(entry.get("functions")));
            for (Object f : functions) apply(map(f), stack, be);
            if (!stack.isEmpty()) out.add(stack);
        }
        return out;
    }

    private static @Nullable Map<String, Object> firstItem(List<Object> entries) {
        for (Object e : entries) {
            Map<String, Object> m = map(e);
            String type = String.valueOf(m.get("type"));
            if (type.endsWith("item")) return m;
            Map<String, Object> child = firstItem(list(m.get("children")));
            if (child != null) return child;
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void apply(Map<String, Object> f, ItemStack stack, @Nullable BlockEntity be) {
        // Any other loot function, such as explosion_decay or apply_bonus, has no effect here.
        String fn = String.valueOf(f.get("function"));
        // Only a plain number is read as the count; a number provider object such as a uniform
        // range, which Minecraft accepts, leaves the count at one.
        if (fn.endsWith("set_count") && f.get("count") instanceof Number n) stack.setCount(n.intValue());
        if (fn.endsWith("copy_components") && be != null && "block_entity".equals(f.get("source"))) {
            DataComponentMap components = be.collectComponents();
            for (Object inc : list(f.get("include"))) {
                DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse((String) inc));
                if (type != null && components.get(type) != null) stack.set(type, components.get(type));
            }
        }
    }

    @SuppressWarnings("unchecked") private static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : Map.of(); }
    @SuppressWarnings("unchecked") private static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : List.of(); }

    /** A small JSON reader: objects, arrays, strings, numbers, true/false/null. */
    static final class Json {
        private final String s;
        private int i;
        Json(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; skip();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    skip(); String k = string(); skip(); i++; // ':'
                    m.put(k, value()); skip();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; skip();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value()); skip();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            return Double.parseDouble(s.substring(start, i));
        }
        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n' -> b.append('\n'); case 't' -> b.append('\t');
                        case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                        default -> b.append(e);
                    }
                } else b.append(c);
            }
            i++;
            return b.toString();
        }
        private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }
}
