// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Draws into an ARGB image that a caller can save as a PNG; the pose's translation and scale apply
 * to everything drawn. Textures are read from the classpath (assets/<ns>/<path>).
 */
public class GuiGraphics {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new HashMap<>();
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();

    /** Stand-in: draws into a new transparent image of this size. */
    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
    }

    /** Stand-in: the image drawn into. */
    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        placed(color).fillRect(Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // As in the game, a colour with no alpha is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (dropShadow) {
            placed((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000).setFont(font.awt);
            graphics.drawString(text, x + 1, y + 8);
        }
        placed(argb).setFont(font.awt);
        graphics.drawString(text, x, y + 7);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, Font.color(text, color), dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, FormattedCharSequence.forward(text.getString(), text.getStyle()), x, y, color, dropShadow);
    }

    /** Stand-in look of an item: a square in a colour taken from its id. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int rgb = BuiltInRegistries.ITEM.getKey(stack.getItem()).hashCode() & 0xFFFFFF;
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
    }

    /** Copies the width x height region at (u, v) of a textureWidth x textureHeight texture; a missing texture draws nothing. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        BufferedImage source = TEXTURES.computeIfAbsent(texture, GuiGraphics::load).orElse(null);
        if (source == null) return;
        double sx = source.getWidth() / (double) textureWidth, sy = source.getHeight() / (double) textureHeight;
        placed(0xFFFFFFFF).drawImage(source, x, y, x + width, y + height, (int) (u * sx), (int) (v * sy),
                (int) ((u + width) * sx), (int) ((v + height) * sy), null);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderTooltip(font, List.of(FormattedCharSequence.forward(text.getString(), text.getStyle())), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        renderTooltip(font, lines.stream().map(line -> FormattedCharSequence.forward(line.getString(), line.getStyle())).toList(), x, y);
    }

    /** A dark box with a purple edge beside the mouse, one line of text per entry. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int height = 8 + (lines.size() - 1) * 10 + (lines.size() > 1 ? 2 : 0);
        int left = x + 12, top = y - 12;
        if (left + width + 4 > guiWidth()) left = Math.max(4, x - 16 - width);
        top = Math.max(4, Math.min(top, guiHeight() - height - 4));
        fill(left - 3, top - 4, left + width + 3, top + height + 4, 0xF0100010);
        fill(left - 3, top - 3, left + width + 3, top + height + 3, 0x505000FF);
        fill(left - 2, top - 2, left + width + 2, top + height + 2, 0xF0100010);
        int lineY = top;
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), left, lineY, 0xFFFFFFFF, true);
            lineY += i == 0 ? 12 : 10;
        }
    }

    /** Sets the colour and the pose's transform (translation, scale) on the image's graphics. */
    private Graphics2D placed(int argb) {
        Matrix4f m = pose.last().pose();
        graphics.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        graphics.setColor(new Color(argb, true));
        return graphics;
    }

    private static Optional<BufferedImage> load(ResourceLocation texture) {
        try (InputStream in = GuiGraphics.class.getClassLoader()
                .getResourceAsStream("assets/" + texture.getNamespace() + "/" + texture.getPath())) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
