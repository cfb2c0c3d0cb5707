// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A named way to draw vertices; the stand-in's buffers key their counts by it. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TEXTURED = new HashMap<>();
    private static final RenderType SOLID = plain("solid", DefaultVertexFormat.BLOCK);
    private static final RenderType CUTOUT = plain("cutout", DefaultVertexFormat.BLOCK);
    private static final RenderType TRANSLUCENT = plain("translucent", DefaultVertexFormat.BLOCK);

    /**
     * Unlike the game, this stub does not keep the format, mode, buffer size or flags.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {};
    }

    static RenderType plain(String name, VertexFormat format) {
        return create(name, format, VertexFormat.Mode.QUADS, 256, false, false, CompositeState.builder().createCompositeState(false));
    }

    public static RenderType solid() { return SOLID; }

    public static RenderType cutout() { return CUTOUT; }

    public static RenderType translucent() { return TRANSLUCENT; }

    public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) {
        return TEXTURED.computeIfAbsent("beacon_beam" + (translucent ? "_translucent" : "") + "[" + texture + "]",
                name -> plain(name, DefaultVertexFormat.BLOCK));
    }

    public static RenderType eyes(ResourceLocation texture) {
        return TEXTURED.computeIfAbsent("eyes[" + texture + "]", name -> plain(name, DefaultVertexFormat.NEW_ENTITY));
    }

    /** The draw state a render type is made with; the stand-in keeps none of it. */
    public static final class CompositeState {
        private CompositeState() {
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            public CompositeStateBuilder setShaderState(ShaderStateShard state) { return this; }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) { return this; }
            public CompositeStateBuilder setCullState(CullStateShard state) { return this; }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) { return this; }
            public CompositeStateBuilder setOutputState(OutputStateShard state) { return this; }
            public CompositeStateBuilder setLayeringState(LayeringStateShard state) { return this; }
            public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) { return this; }
            public CompositeStateBuilder setLineState(LineStateShard state) { return this; }

            /**
             * The outline flag is ignored in this stub; in the game it decides whether the render
             * type gets an outline variant.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
