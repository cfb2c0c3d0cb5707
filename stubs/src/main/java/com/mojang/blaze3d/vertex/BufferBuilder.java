// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.vertex;

/** The stand-in draws nothing on screen: it counts the vertices it is given. */
public class BufferBuilder implements VertexConsumer {
    private int vertices;

    /** Stand-in: how many vertices were added. */
    public int vertices() {
        return vertices;
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
    @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setOverlay(int packedOverlay) { return this; }
    @Override public VertexConsumer setLight(int packedLight) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
