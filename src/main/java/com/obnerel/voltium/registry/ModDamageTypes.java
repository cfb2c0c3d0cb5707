/*
 * Holds only a registry key naming voltium:electric_shock in the damage type registry; the damage
 * type itself is looked up through that key.
 */
package com.obnerel.voltium.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Voltium's own datapack-registered damage types.
 */
public final class ModDamageTypes {
    /** Electric shock damage type. */
    public static final ResourceKey<DamageType> ELECTRIC_SHOCK = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("voltium", "electric_shock"));

    /**
     * No instances; the class only carries the key.
     */
    private ModDamageTypes() {}
}
