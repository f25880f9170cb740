/*
 * A sign definition with name, scale, centering flags and an ARGB image, plus a static name-keyed
 * registry of all signs. Images travel as PNG bytes through NBT tags or packet buffers, and
 * decoding rebuilds the list of rectangles that cover the opaque pixels. On the client,
 * tryGeneratingImage uploads the image to a texture once, and replacing or removing a registered
 * non-fixed sign releases the old texture. Whether a sign is fixed is written first, so decoding
 * can recreate the right class.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.client.render.ISimpleRenderer;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.util.math.Color4f;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.util.ResourceLocation;

public class SignData {

    /**
     * Palette for the older NBT pixel format read in of: each stored byte indexes this array, and
     * bytes outside 0..11 become fully transparent.
     */
    public static final Color4f[] SIGN_COLORS = new Color4f[]{
            new Color4f(0.59F,0.59F,0.59F,1.0F),
            new Color4f(1.0F,1.0F,1.0F,1.0F),
            new Color4f(0.039215688F,0.039215688F,0.039215688F,1.0F),
            new Color4f(0.34509805F,0.22352941F,0.15294118F,1.0F),
            new Color4f(0.8666667F,0.0F,0.0F,1.0F),
            new Color4f(0.19215687F,0.5568628F,0.38431373F,1.0F),
            new Color4f(0.21176471F,0.70980394F,0.0F,1.0F),
            new Color4f(0.29803923F,1.0F,0.0F,1.0F),
            new Color4f(1.0F,0.84705883F,0.0F,1.0F),
            new Color4f(1.0F,0.41568628F,0.0F,1.0F),
            new Color4f(0.0F,0.14901961F,1.0F,1.0F),
            new Color4f(0.0F,0.5803922F,1.0F,1.0F)
    };

    /**
     * Pixel block whose contains test is inclusive of x..x+width-1 and y..y+height-1, so a zero
     * width or height contains nothing.
     */
    public static class TexturedRec {
        public int x, y, width, height;

        public TexturedRec() {}

        public TexturedRec(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public boolean contains(int xIn, int yIn) {
            return xIn >= x && xIn <= x + width - 1 && yIn >= y && yIn <= y + height - 1;
        }
    }

    public static class TextLabel {
        public int x, y;
        public String text = "";
        public float scale = 1.0F, rotation = 0.0F;
        public Color4f textColor = new Color4f(1.0F,1.0F,1.0F,1.0F);

        /**
         * The colour is rebuilt as a new Color4f so the copy never shares a colour object with the
         * original.
         */
        public TextLabel copy() {
            TextLabel copy = new TextLabel();
            copy.x = this.x;
            copy.y = this.y;
            copy.text = new String(this.text);
            copy.scale = this.scale;
            copy.rotation = this.rotation;
            copy.textColor = new Color4f(this.textColor.getRed(), this.textColor.getGreen(), this.textColor.getBlue(), this.textColor.getAlpha());
            return copy;
        }

        /**
         * The scale is applied first, so x, y and z are in scaled units; the rotation turns the
         * text about the centre of its text box by translating there, rotating about Z and
         * translating back, and push/pop stop these transforms leaking into later drawing.
         */
        public void render(ISimpleRenderer renderer, float x, float y, float z, float textScale) {
            RenderSystem.push(renderer);
            RenderSystem.scale(renderer,textScale,textScale,1);

            float textLabelX = x;
            float textLabelY = y;
            float textWidthScaledBy2 = RenderSystem.textWidth(text) / 2F;
            float textHeightScaledBy2 = RenderSystem.textHeight() / 2F;
            RenderSystem.translate(renderer,textLabelX + textWidthScaledBy2,textLabelY + textHeightScaledBy2,z);
            RenderSystem.rotateDegreesZPositive(renderer,this.rotation);
            RenderSystem.translate(renderer,-(textLabelX + textWidthScaledBy2),-(textLabelY + textHeightScaledBy2),0);

            RenderSystem.drawString(renderer,this.text,textLabelX,textLabelY,this.textColor.getRGBInt());
            RenderSystem.pop(renderer);
        }
    }

    /**
     * Signs by name; insertion order is kept, so listings follow registration order.
     */
    public static LinkedHashMap<String, SignData> ALL_SIGNS = new LinkedHashMap<>();

    /**
     * On the client, replacing a registered sign with a non-fixed one frees the old sign's texture
     * first; on the server, fixed signs are never stored, and all other calls store or replace the
     * entry.
     */
    public static void putSign(String signName, SignData signData, boolean isClientSide) {
        if(isClientSide) {
            if(!signData.isFixed()) {
                SignData existingSign = ALL_SIGNS.get(signName);
                if(existingSign != null && existingSign.imageLocation != null) {
                    RenderSystem.unregisterRessource(existingSign.imageLocation);
                    existingSign.imageLocation = null;
                }
            }
        } else if(signData.isFixed()) {
            return;
        }

        ALL_SIGNS.put(signName, signData);
    }

    public static void removeSign(String signName, boolean isClientSide) {
        // The client frees the texture before the entry is dropped.
        if(isClientSide) {
            SignData existingSign = ALL_SIGNS.get(signName);
            if(existingSign != null) {
                RenderSystem.unregisterRessource(existingSign.imageLocation);
                existingSign.imageLocation = null;
            }
        }
        ALL_SIGNS.remove(signName);
    }

    public static String getDisplayNameOf(String signName) {
        // Keeps only the part after the first colon: "pack:stop" gives "stop" and "a:b:c" gives
        // "b".
        if(signName.contains(":")) {
            signName = signName.split(":")[1];
        }
        return signName;
    }

    public static Collection<SignData> getAllSigns() {
        return ALL_SIGNS.values();
    }

    public static Set<String> getAllSignNames() {
        return ALL_SIGNS.keySet();
    }

    @Nullable
    public static SignData getSign(String signName) {
        return SignData.ALL_SIGNS.get(signName);
    }

    public static SignData of(WrapperCompountNBT nbt) {
        SignData signData;
        // A fixed sign is rebuilt with an empty pack name, so only the shared fields come from the
        // tag.
        if(nbt.getBoolean("fixed")) {
            signData = new FixedSignData("");
        } else {
            signData = new SignData();
        }

        if(nbt.contains("size")) { // Pixels stored as palette indices into SIGN_COLORS
            signData.setName(nbt.getString("name"));
            byte size = nbt.getByte("size");
            signData.setScale(nbt.getFloat("scale"));
            signData.setCenterX(nbt.getBoolean("centerX"));
            signData.setCenterY(nbt.getBoolean("centerY"));

            byte[] pixels = nbt.getByteArray("pixels");
            // Image side is size * 16; bytes are read row by row with a row length of (int)
            // sqrt(pixels.length), so with 256 bytes, pixel (3, 2) reads index 3 + 2 * 16 = 35,
            // and an index past the array leaves its pixel transparent.
            signData.imageData = new BufferedImage(size * 16, size * 16, BufferedImage.TYPE_INT_ARGB);
            for(int x = 0; x < size * 16; ++x) {
                for(int y = 0; y < size * 16; ++y) {
                    int index = x + (y * (int)Math.sqrt(pixels.length));
                    if(index < pixels.length) {
                        Color4f color = pixels[index] >= 0 && pixels[index] < SIGN_COLORS.length ? SIGN_COLORS[pixels[index]] : new Color4f(0.0F,0.0F,0.0F,0.0F);
                        signData.imageData.setRGB(x,y,color.getRGBInt());
                    }
                }
            }
        } else {
            // Without size, the pixels are PNG bytes, which is the form createNBT writes.
            signData.setName(nbt.getString("name"));
            signData.setScale(nbt.getFloat("scale"));
            signData.setCenterX(nbt.getBoolean("centerX"));
            signData.setCenterY(nbt.getBoolean("centerY"));

            byte[] array = nbt.getByteArray("pixels");
            signData.setImageDataFromBytes(array);
        }

        // Rectangles are never serialized, so they are recomputed from the loaded image.
        signData.generateRectanglesFromData(signData.imageData);

        return signData;
    }

    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();

        nbt.putBoolean("fixed",this.isFixed());
        nbt.putString("name",this.name);
        nbt.putFloat("scale",this.scale);
        nbt.putBoolean("centerX",this.centerX);
        nbt.putBoolean("centerY",this.centerY);
        nbt.putByteArray("pixels",this.imageDataToBytes());

        return nbt;
    }

    /**
     * The field order must match decode exactly, since the buffer carries no keys.
     */
    public void encode(PacketBuffer buffer) {
        buffer.writeBoolean(this.isFixed());
        buffer.writeUTF(this.name);
        buffer.writeFloat(this.scale);
        buffer.writeBoolean(this.centerX);
        buffer.writeBoolean(this.centerY);
        buffer.writeByteArray(this.imageDataToBytes());
    }

    public static SignData decode(PacketBuffer buffer) {
        SignData signData;

        boolean fixed = buffer.readBoolean();
        if(fixed) {
            signData = new FixedSignData("");
        } else {
            signData = new SignData();
        }

        signData.name = buffer.readUTF();
        signData.scale = buffer.readFloat();
        signData.centerX = buffer.readBoolean();
        signData.centerY = buffer.readBoolean();
        signData.setImageDataFromBytes(buffer.readByteArray());
        signData.generateRectanglesFromData(signData.imageData);

        return signData;
    }

    private String name = "";
    /**
     * Rectangles covering the opaque pixels, built by generateRectanglesFromData.
     */
    private List<TexturedRec> rectangles = new ArrayList<>();
    private boolean centerX = true, centerY = true;
    private float scale = 1.0F;
    private BufferedImage imageData;
    /**
     * Texture of the uploaded image; null until an upload succeeds and after the texture is
     * released.
     */
    public ResourceLocation imageLocation;
    /**
     * Set once the first upload attempt has run, whether or not it succeeded.
     */
    protected boolean triedGeneratingImage = false;

    public SignData() {
        // A new sign starts as a blank, fully transparent 32 by 32 image.
        this.imageData = new BufferedImage(32,32,BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Scans columns left to right, each from top to bottom; every opaque pixel not yet inside a
     * rectangle seeds a new one, so the rectangles cover all opaque pixels without overlapping.
     */
    public void generateRectanglesFromData(BufferedImage image) {
        List<TexturedRec> rectangles = new ArrayList<>();

        for(int x = 0; x < image.getWidth(); ++x) {
            for(int y = 0; y < image.getHeight(); ++y) {
                Color color = new Color(image.getRGB(x,y),true);
                boolean alpha = color.getAlpha() > 0;

                if(!alpha) continue;

                boolean isAlreadyMapped = false;
                for(TexturedRec r : rectangles) {
                    if(r.contains(x,y)) {
                        isAlreadyMapped = true;
                        break;
                    }
                }

                if(isAlreadyMapped) continue;

                rectangles.add(this.createTexturedRectangleAtPosition(image,x,y,rectangles));
            }
        }

        this.setRectangles(rectangles);
    }

    /**
     * Grows a rectangle from its seed in a zigzag walk: the first row extends right over opaque,
     * uncovered pixels, which fixes the width; each later row is walked across that width in the
     * opposite direction to the last, and counts only when the walk leaves the span. Example: a
     * lone opaque 3 by 2 block at (0,0) gets width 3 from row 0, then row 1 is walked at x 2, 1, 0
     * and left at -1, row 2 is transparent, so the height is 2.
     */
    private TexturedRec createTexturedRectangleAtPosition(BufferedImage image, int startX, int startY, List<TexturedRec> rectangles) {
        TexturedRec rec = new TexturedRec(startX,startY);
        rec.width = 1;
        rec.height = 0;
        int xMove = 1;
        int x = startX;
        int y = startY;

        while(y < image.getHeight()) {
            x += xMove;

            // Positions off the image read as opaque, so only the tooFarLeft/tooFarRight checks
            // decide them.
            Color color = x < 0 || x >= image.getWidth() || y >= image.getHeight() ? new Color(-1,true) : new Color(image.getRGB(x, y),true);

            boolean isFirstRow = y == startY;
            boolean tooFarLeft = x < startX;
            boolean tooFarRight = (!isFirstRow && x > startX + (rec.width - 1)) || x >= image.getWidth();
            boolean jumpRow = color.getAlpha() <= 0 || tooFarLeft || tooFarRight;

            if(!jumpRow) {
                for(TexturedRec r : rectangles) {
                    if(r.contains(x,y)) {
                        jumpRow = true;
                        break;
                    }
                }
            }

            if(jumpRow) {
                // Leaving the span counts the row and turns the walk; after the first row it turns
                // back left, starting at the last column that was added.
                if(tooFarLeft || tooFarRight || isFirstRow) {
                    rec.height++;
                    xMove = tooFarRight || isFirstRow ? -1 : 1;
                    y++;
                } else {
                    // A transparent or covered pixel inside the span ends the rectangle without
                    // counting this row.
                    break;
                }
            } else if(isFirstRow) {
                rec.width += xMove;
            }
        }

        return rec;
    }

    /**
     * Returns false when the new size would cut off any non-transparent pixel; otherwise copies
     * the overlapping area into a blank image. For example, content reaching x 20 cannot shrink to
     * width 16.
     */
    public boolean resize(int newWidth, int newHeight) {
        int[] lastNonEmptyPixel = this.lastNonEmptyPixelPosition();
        if(lastNonEmptyPixel != null && (lastNonEmptyPixel[0] >= newWidth || lastNonEmptyPixel[1] >= newHeight)) {
            return false;
        }

        BufferedImage newImage = new BufferedImage(newWidth,newHeight,BufferedImage.TYPE_INT_ARGB);
        for(int x = 0; x < this.imageData.getWidth(); ++x) {
            for(int y = 0; y < this.imageData.getHeight(); ++y) {
                if(newImage.getWidth() > x && newImage.getHeight() > y) {
                    newImage.setRGB(x,y,this.imageData.getRGB(x,y));
                }
            }
        }
        this.imageData = newImage;
        return true;
    }

    /**
     * Rounds the content extent up to a multiple of 16 and takes the larger axis: a last pixel at
     * (20, 5) needs 32 and 16, so it returns 32; an empty image gives 16.
     */
    public int getMinSizeRequired16ths() {
        int[] lastNonEmptyPixel = this.lastNonEmptyPixelPosition();
        if(lastNonEmptyPixel == null) return 16;
        return (int)Math.max(Math.ceil((lastNonEmptyPixel[0] + 1) / 16.0d) * 16.0d,Math.ceil((lastNonEmptyPixel[1] + 1) / 16.0d) * 16.0d);
    }

    @Nullable
    private int[] lastNonEmptyPixelPosition() {
        int maxX = -1, maxY = -1;
        for(int x = this.imageData.getWidth() - 1; x >= 0; --x) {
            for(int y = this.imageData.getHeight() - 1; y >= 0; --y) {
                Color4f color = Color4f.fromRGB(this.imageData.getRGB(x,y),true);
                if(color.getAlpha() == 0) {
                    continue;
                }

                maxX = Math.max(maxX,x);
                maxY = Math.max(maxY,y);
            }
        }
        return maxX < 0 ? null : new int[]{maxX,maxY};
    }

    /**
     * Redraws the decoded image into TYPE_INT_ARGB so later getRGB/setRGB calls use one format; if
     * the bytes are not a readable image or reading fails, the previous image stays.
     */
    private void setImageDataFromBytes(byte[] bytes) {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        try {
            BufferedImage image = ImageIO.read(stream);
            if(image != null) {
                BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = newImage.createGraphics();
                g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
                g.dispose();
                this.imageData = newImage;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Encodes the image as PNG; a null image or a write failure gives an empty array.
     */
    private byte[] imageDataToBytes() {
        if(this.imageData != null) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ImageIO.write(this.imageData, "png", stream);
                return stream.toByteArray();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return new byte[0];
    }

    /**
     * Uploads the image at most once; later calls only report whether that first attempt produced
     * a location.
     */
    public boolean tryGeneratingImage() {
        if(this.triedGeneratingImage) {
            return this.imageLocation != null;
        }
        this.triedGeneratingImage = true;
        if(this.imageData != null) {
            this.imageLocation = RenderSystem.generateTempImage("sign_image",this.imageData);
        }
        return this.imageLocation != null;
    }

    public int getColorAt(int x, int y) {
        return this.imageData.getRGB(x,y);
    }

    /**
     * Fixedness comes from the runtime class, so serialization writes it first and deserialization
     * chooses the class from it.
     */
    public boolean isFixed() {
        return this instanceof FixedSignData;
    }

    public List<TexturedRec> getRectangles() {
        return rectangles;
    }

    public void setRectangles(List<TexturedRec> rectangles) {
        this.rectangles = rectangles;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isCenterX() {
        return centerX;
    }

    public void setCenterX(boolean centerX) {
        this.centerX = centerX;
    }

    public boolean isCenterY() {
        return centerY;
    }

    public void setCenterY(boolean centerY) {
        this.centerY = centerY;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BufferedImage getImageData() {
        return imageData;
    }

    public void setImageData(BufferedImage imageData) {
        this.imageData = imageData;
    }

    public int getWidth() {
        return this.imageData.getWidth();
    }

    public int getHeight() {
        return this.imageData.getHeight();
    }

    public int getLongestEdge() {
        return Math.max(this.imageData.getWidth(),this.imageData.getHeight());
    }
}
