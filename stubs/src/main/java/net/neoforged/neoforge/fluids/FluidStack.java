// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An amount (mB) of one fluid. The stand-in keeps no data components, so "same components" means "same fluid". */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) { this.fluid = fluid; this.amount = amount; }

    public boolean isEmpty() { return this == EMPTY || fluid == null || fluid == Fluids.EMPTY || amount <= 0; }
    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }
    public FluidType getFluidType() { return getFluid().getFluidType(); }
    public boolean is(Fluid other) { return getFluid() == other; }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    public void setAmount(int amount) {
        if (this == EMPTY) throw new IllegalStateException("Can't modify the empty stack.");
        this.amount = amount;
    }
    public void grow(int by) { setAmount(amount + by); }
    public void shrink(int by) { setAmount(amount - by); }

    public FluidStack copy() { return isEmpty() ? EMPTY : new FluidStack(fluid, amount); }
    public FluidStack copyWithAmount(int amount) { return isEmpty() ? EMPTY : new FluidStack(fluid, amount); }

    /**
     * NeoForge asks the fluid type for a description of this particular stack; this stub uses the
     * type's plain description.
     */
    public Component getHoverName() { return getFluidType().getDescription(); }

    public static boolean isSameFluid(FluidStack a, FluidStack b) { return a.getFluid() == b.getFluid(); }
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) { return isSameFluid(a, b); }

    /** {id: "ns:path", amount: n}; the empty stack can't be saved. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty FluidStack");
        CompoundTag tag = new CompoundTag();
        // Writes only id and amount. NeoForge's save encodes through the registries argument and
        // also writes the stack's data components; this stub has no components and ignores
        // registries.
        tag.putString("id", BuiltInRegistries.FLUID.getKey(fluid).toString());
        tag.putInt("amount", amount);
        return tag;
    }

    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = tag.isEmpty() ? null : ResourceLocation.tryParse(tag.getString("id"));
        Fluid fluid = id == null ? null : BuiltInRegistries.FLUID.get(id);
        return fluid == null ? EMPTY : new FluidStack(fluid, tag.getInt("amount")).copy();
    }

    @Override public String toString() { return getAmount() + " " + BuiltInRegistries.FLUID.getKey(getFluid()); }
}
