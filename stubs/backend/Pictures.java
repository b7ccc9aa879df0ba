/*
 * Stand-in for the backend's image models (see BackendServer): plain java.awt image work computed
 * from the request, no model. Text-to-image draws shapes seeded by the prompt, a style tints the
 * photo by its strength, inpainting fills only the masked area from its edges, super-resolution
 * doubles the size, face repair smooths by its weight.
 */
package backend;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

final class Pictures {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Decodes a Base64 image (line breaks and a data: prefix allowed); null when it is not one. */
    static BufferedImage read(String b64) {
        if (b64 == null || b64.isEmpty()) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1))));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    static byte[] jpeg(BufferedImage img) {
        BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(img, 0, 0, Color.BLACK, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(rgb, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String base64(BufferedImage img) {
        return Base64.getEncoder().encodeToString(jpeg(img));
    }

    static long seed(String text) {
        long h = 1125899906842597L;
        for (int i = 0; i < text.length(); i++) {
            h = 31 * h + text.charAt(i);
        }
        return h;
    }

    /** A gradient and translucent discs, all chosen by the seed text. */
    static BufferedImage fromText(String text, int w, int h) {
        Random r = new Random(seed(text));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(r.nextInt(0x1000000)), w, h, new Color(r.nextInt(0x1000000))));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(r.nextInt(0x1000000) | 0x80000000, true));
            int d = w / 8 + r.nextInt(w / 2);
            g.fillOval(r.nextInt(w) - d / 2, r.nextInt(h) - d / 2, d, d);
        }
        g.dispose();
        return img;
    }

    /** Blends each pixel towards the style's tint, shaded by the pixel's brightness, by strength 0..1. */
    static BufferedImage stylize(BufferedImage in, String style, double strength) {
        Color tint = new Color(new Random(seed(style)).nextInt(0x1000000));
        double a = Math.max(0, Math.min(1, strength));
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y);
                int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
                double lum = (r * 299 + g * 587 + b * 114) / 255000.0;
                out.setRGB(x, y, mix(p, (int) (tint.getRed() * lum) << 16 | (int) (tint.getGreen() * lum) << 8 | (int) (tint.getBlue() * lum), a));
            }
        }
        return out;
    }

    /** Each row's masked runs (any non-dark mask pixel) are filled from the unmasked pixels at their ends. */
    static BufferedImage inpaint(BufferedImage img, BufferedImage maskIn) {
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage mask = scale(maskIn, w, h);
        BufferedImage out = scale(img, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!masked(mask, x, y)) {
                    continue;
                }
                int end = x;
                while (end < w && masked(mask, end, y)) {
                    end++;
                }
                int left = x > 0 ? out.getRGB(x - 1, y) : end < w ? out.getRGB(end, y) : y > 0 ? out.getRGB(x, y - 1) : 0x808080;
                int right = end < w ? out.getRGB(end, y) : left;
                for (int i = x; i < end; i++) {
                    out.setRGB(i, y, mix(left, right, (i - x + 1.0) / (end - x + 1)));
                }
                x = end;
            }
        }
        return out;
    }

    static boolean masked(BufferedImage mask, int x, int y) {
        int p = mask.getRGB(x, y);
        return Math.max((p >> 16) & 255, Math.max((p >> 8) & 255, p & 255)) > 64;
    }

    static BufferedImage scale(BufferedImage img, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** A 5x5 box blur blended into the image by weight 0..1. */
    static BufferedImage smooth(BufferedImage img, double weight) {
        BufferedImage src = scale(img, img.getWidth(), img.getHeight());
        float[] k = new float[25];
        java.util.Arrays.fill(k, 1f / 25);
        BufferedImage blur = new ConvolveOp(new Kernel(5, 5, k), ConvolveOp.EDGE_NO_OP, null).filter(src, null);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                src.setRGB(x, y, mix(src.getRGB(x, y), blur.getRGB(x, y), weight));
            }
        }
        return src;
    }

    static int mix(int p, int q, double a) {
        int rgb = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            rgb |= (int) Math.round(((p >> shift) & 255) * (1 - a) + ((q >> shift) & 255) * a) << shift;
        }
        return rgb;
    }
}
