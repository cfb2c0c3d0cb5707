/*
 * Registers the mod's data component types; the stored-energy component holds a long, saved with
 * Codec.LONG and sent to clients as a variable-length long.
 */
package com.obnerel.voltium.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModComponents {

    /**
     * Uses the data component registry and the voltium namespace, giving the id
     * voltium:stored_energy.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "voltium");

    /** Energy stored in an item, persisted onto the item and synced to clients. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> STORED_ENERGY =
            COMPONENTS.registerComponentType("stored_energy",
                    builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));

    private ModComponents() {
    }

    /**
     * Without this call the component type never enters the registry and STORED_ENERGY cannot be
     * resolved.
     */
    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
