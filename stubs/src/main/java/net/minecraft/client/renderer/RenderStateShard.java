// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

/** A named piece of draw state; the stand-in keeps only the name. */
public abstract class RenderStateShard {
    protected final String name;

    /**
     * In the game these runnables run before and after each batch is drawn; this stub drops them,
     * so nothing ever calls them.
     */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    protected static final ShaderStateShard RENDERTYPE_LIGHTNING_SHADER = new ShaderStateShard("rendertype_lightning");
    protected static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard("rendertype_lines");
    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency");
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency");
    protected static final CullStateShard NO_CULL = new CullStateShard("no_cull");
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard("color_depth_write");
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard("color_write");
    protected static final OutputStateShard TRANSLUCENT_TARGET = new OutputStateShard("translucent_target");
    protected static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering");
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");

    public static class ShaderStateShard extends RenderStateShard {
        ShaderStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        WriteMaskStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class OutputStateShard extends RenderStateShard {
        OutputStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class LayeringStateShard extends RenderStateShard {
        LayeringStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        DepthTestStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class LineStateShard extends RenderStateShard {
        /**
         * The width is dropped in this stub; in the game it sets the line width for the draw.
         */
        public LineStateShard(OptionalDouble width) { super("line_width", () -> {}, () -> {}); }
    }
}
