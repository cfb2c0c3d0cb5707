// Stand-in for the host (Jade), written from the mod's calls; not Jade's code.
package snownee.jade.api.view;

import net.minecraft.nbt.CompoundTag;

/** An energy bar: what is stored against the capacity, in a unit. */
public class EnergyView {
    public final long current;
    public final long max;
    public final String unit;

    public EnergyView(long current, long max, String unit) {
        this.current = current;
        this.max = max;
        this.unit = unit;
    }

    public static CompoundTag of(long current, long capacity) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Cur", current);
        tag.putLong("Max", capacity);
        return tag;
    }

    public static EnergyView read(CompoundTag tag, String unit) {
        return new EnergyView(tag.getLong("Cur"), tag.getLong("Max"), unit);
    }

    public float ratio() {
        return max <= 0 ? 0f : (float) current / max;
    }

    @Override
    public String toString() {
        return current + " / " + max + " " + unit;
    }
}
