// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;
    private IntTag(int data) { this.data = data; }
    public static IntTag valueOf(int v) { return new IntTag(v); }
    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return TAG_INT; }
}
