/*
 * Base for images, holding ARGB pixel data, a scale, an optional context and lazily created
 * textures for the image and for a noise-shaded backboard. Subclasses decide how the main texture
 * is produced in onImageGeneration. The backboard texture is built here from the pixels once,
 * cached, and rebuilt only after setImageData or discardBackboardLocation clears it. Pixel data
 * moves through PNG bytes, which copyFrom uses to duplicate another image's pixels.
 */
package com.synotor.trafficsim.simulation.canvas;

import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.NoiseGenerator;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.canvas.context.TSImageContext;
import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Base class for images, holding the pixel data and the generated textures
 */
public abstract class TSImage {
    /**
     * Unified ids are pack:identifier for fixed images and the plain numeric id for custom images,
     * allowing both to be handled in the same way
     */
    public static String getUnifiedId(TSImage img) {
        // Anything that is not a TSFixedImage is cast to TSCustomImage, so another subclass would
        // throw ClassCastException. Example results are "pack:identifier" or "42".
        if(img instanceof TSFixedImage)
            return ((TSFixedImage) img).getPack() + ":" + ((TSFixedImage) img).getIdentifier();

        return "" + ((TSCustomImage) img).getId();
    }

    /**
     * With default pack "base", "sign" becomes "base:sign", while "other:sign" is returned
     * unchanged.
     */
    public static String generateUnifiedFixedImageId(String rawId, String defaultPack) {
        if(rawId.contains(":"))
            return rawId;
        else
            return defaultPack + ":" + rawId;
    }

    /**
     * Null gives false; a plain integer string such as "42" marks a custom image id.
     */
    public static boolean isUnifiedIdCustom(String id) {
        return id != null && MathUtil.isInteger(id);
    }

    /**
     * Whole title must be 1 to 32 characters of hyphens, spaces, word characters or letters.
     */
    public static final Predicate<String> TITLE_VALIDATOR = string -> string.matches("[- \\w\\p{L}]{1,32}");
    protected String title = "Image";
    protected TSImageContext context = null;
    private BufferedImage imageData;

    protected WrapperResourceLocation imageLocation; // Texture
    protected boolean triedGeneratingImage = false; // Status for if image texture generation was attempted

    protected WrapperResourceLocation backboardImageTexture;
    protected boolean triedGeneratingBackboardImage = false; // Status for if backboard image texture generation was attempted

    private float scale = 1f;

    /**
     * Starts with a blank 32x32 transparent image, so imageData is set from construction on.
     */
    public TSImage() {
        imageData = fallBackImage();
    }

    /**
     * The PNG round trip gives this image its own pixel buffer. Title and context are not copied.
     * A failed encode leads to the fallback image.
     */
    public TSImage copyFrom(TSImage other) {
        imageData = imageDataFromBytes(imageDataToBytes(other.getImageData()));
        scale = other.getScale();

        return this;
    }

    /**
     * Produces a same-size mask. Fully transparent pixels stay 0; every other pixel becomes opaque
     * grey with brightness 1 - |noise| * 0.05, sampled at (x, 0, y). Example: |noise| 0.4 gives
     * 0.98.
     */
    private BufferedImage createBackboardImage(BufferedImage image) {
        BufferedImage backboardImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        NoiseGenerator noiseGen = new NoiseGenerator(NoiseGenerator.Properties.EMPTY);
        for(int x = 0; x < image.getWidth(); x++) {
            for(int y = 0; y < image.getHeight(); y++) {
                Color pixelColor = new Color(image.getRGB(x, y), true);

                // Don't render anything at full transparency
                if(pixelColor.getAlpha() <= 0) {
                    backboardImage.setRGB(x, y, 0);
                    continue;
                }

                float color;
                float noise = (float) Math.abs(noiseGen.getValue(x, 0d, y));
                color = 1.0f - noise * 0.05f;
                Color4f bbColor = new Color4f(color, color, color, 1f);
                backboardImage.setRGB(x, y, bbColor.getRGBInt());
            }
        }
        return backboardImage;
    }

    /**
     * Crops or pads from the top-left corner and leaves new areas transparent. Example: 32x32
     * resized to 16x48 keeps 16 columns, and rows 32 to 47 are empty. Non-positive sizes make the
     * BufferedImage constructor throw. It returns true whenever it completes.
     */
    public boolean resize(int newWidth, int newHeight) {
        BufferedImage newImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);

        for(int x = 0; x < imageData.getWidth(); x++) {
            for(int y = 0; y < imageData.getHeight(); y++) {
                if(newImage.getWidth() > x && newImage.getHeight() > y)
                    newImage.setRGB(x, y, imageData.getRGB(x, y));
            }
        }

        setImageData(newImage);
        return true;
    }

    /**
     * Scans columns from the right and returns one past the rightmost column holding any
     * non-transparent pixel. Example: last drawn column 9 gives 10. A fully transparent image
     * gives 1, never 0.
     */
    public int getHighestDrawnWidth() {
        for(int x = imageData.getWidth() - 1; x >= 0; x--) {
            for(int y = imageData.getHeight() - 1; y >= 0; y--) {
                Color4f color = Color4f.fromRGB(imageData.getRGB(x, y), true);
                if(color.getAlpha() != 0)
                    return x + 1;
            }
        }

        return 1;
    }

    /**
     * Same scan as getHighestDrawnWidth, but over rows from the bottom.
     */
    public int getHighestDrawnHeight() {
        for(int y = imageData.getHeight() - 1; y >= 0; y--) {
            for(int x = imageData.getWidth() - 1; x >= 0; x--) {
                Color4f color = Color4f.fromRGB(imageData.getRGB(x, y), true);
                if(color.getAlpha() != 0)
                    return y + 1;
            }
        }

        return 1;
    }

    /**
     * Redraws the decoded image into TYPE_INT_ARGB so getRGB and setRGB behave the same whatever
     * format was read. Bytes ImageIO cannot decode (null result) or an IOException give the blank
     * fallback instead.
     */
    public BufferedImage imageDataFromBytes(byte[] bytes) {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

        try {
            BufferedImage image = ImageIO.read(stream);
            if(image != null) {
                BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = newImage.createGraphics();
                g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
                g.dispose();
                return newImage;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return fallBackImage();
    }

    /**
     * Encodes as PNG; on an IOException it prints the error and returns an empty array.
     */
    public byte[] imageDataToBytes(BufferedImage imageData) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ImageIO.write(imageData, "png", stream);
            return stream.toByteArray();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return new byte[0];
        }
    }

    private BufferedImage fallBackImage() {
        return new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
    }

    // Mark this image's texture and information as still in active use, to stop disposal if it's cached
    public final boolean tryGeneratingImage() {
        ClientData.keepImageAlive(this);

        return onImageGeneration();
    }

    public abstract boolean onImageGeneration();

    /**
     * Tries once and caches the outcome: later calls return whether a texture exists without
     * retrying, until setImageData or discardBackboardLocation clears the flag. An exception
     * during creation is printed and leaves the result false.
     */
    public final boolean tryGeneratingBackboard() {
        if(triedGeneratingBackboardImage)
            return backboardImageTexture != null;
        else
            triedGeneratingBackboardImage = true;

        try {
            BufferedImage backboardImg = createBackboardImage(imageData);
            backboardImageTexture = RenderSpecific.generateTempImage("trafficsim_backboard", backboardImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return backboardImageTexture != null;
    }

    public WrapperResourceLocation getImageLocation() {
        return imageLocation;
    }

    public WrapperResourceLocation getBackboardLocation() {
        return backboardImageTexture;
    }

    public void discardBackboardLocation() {
        triedGeneratingBackboardImage = false;
        backboardImageTexture = null;
    }

    public int getRGBColorAt(int x, int y) {
        return imageData.getRGB(x, y);
    }

    public BufferedImage getImageData() {
        return imageData;
    }

    /**
     * New pixels drop the backboard texture so the next tryGeneratingBackboard rebuilds it from
     * them. imageLocation is left untouched.
     */
    protected void setImageData(BufferedImage imageData) {
        this.imageData = imageData;

        backboardImageTexture = null;
        triedGeneratingBackboardImage = false;
    }

    public int getImageWidth() {
        return imageData.getWidth();
    }

    public int getImageHeight() {
        return imageData.getHeight();
    }

    public int getLongestImageEdge() {
        return Math.max(imageData.getWidth(), imageData.getHeight());
    }

    public String getTitle() {
        return title;
    }

    /**
     * Creates the context on first use, whereas getContext can still return null; TSCanvas checks
     * for that null.
     */
    public TSImageContext getOrCreateContext() {
        if(context == null)
            context = new TSImageContext();

        return context;
    }

    public TSImageContext getContext() {
        return context;
    }

    public void setContext(TSImageContext context) {
        this.context = context;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Twelve fully opaque colours given as 0 to 1 components, most written as byte values divided
     * by 255.
     */
    public static final Color4f[] DEFAULT_COLORS = new Color4f[] {
            new Color4f(0.59f, 0.59f, 0.59f, 1f),
            new Color4f(255f / 255f, 255f / 255f, 255f / 255f, 1f),
            new Color4f(10f / 255f, 10f / 255f, 10f / 255f, 1f),
            new Color4f(88f / 255f, 57f / 255f, 39f / 255f, 1f),
            new Color4f(221f / 255f, 0f / 255f, 0f / 255f, 1f),
            new Color4f(49f / 255f, 142f / 255f, 98f / 255f, 1f),
            new Color4f(54f / 255f, 181f / 255f, 0f / 255f, 1f),
            new Color4f(76f / 255f, 255f / 255f, 0f / 255f, 1f),
            new Color4f(255f / 255f, 216f / 255f, 0f / 255f, 1f),
            new Color4f(255f / 255f, 106f / 255f, 0f / 255f, 1f),
            new Color4f(0f / 255f, 38f / 255f, 255f / 255f, 1f),
            new Color4f(0f / 255f, 148f / 255f, 255f / 255f, 1f)
    };
}
