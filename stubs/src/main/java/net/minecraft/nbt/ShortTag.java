// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short data;
    private ShortTag(short data) { this.data = data; }
    public static ShortTag valueOf(short v) { return new ShortTag(v); }
    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return TAG_SHORT; }
}
