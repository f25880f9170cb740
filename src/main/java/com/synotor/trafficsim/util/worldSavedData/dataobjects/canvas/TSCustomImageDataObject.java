/*
 * Snapshot of a custom image that is stored as its own data file in the custom images folder,
 * named by its id. It keeps the image bytes in two forms: raw bytes for the binary stream and a
 * Base64 string in a JsonValue field. The image constructor and decode fill both forms. An object
 * whose Base64 string is set while imageDataBytes is still null has the bytes decoded on demand by
 * toCustomImage. The optional context is preceded by a boolean flag in the binary form.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.io.IOException;
import java.util.Base64;

@JsonIgnoreUnknownValues
public class TSCustomImageDataObject implements TSDataFileObject {

    @JsonValue(name = "title")
    public String title;
    @JsonValue(name = "id")
    public int id;
    @JsonValue(name = "image_data")
    public String imageDataBase64;
    @JsonValue(name = "scale")
    public float scale;
    @JsonValue(name = "context")
    public TSImageContextDataObject context;

    /**
     * Raw image bytes used by encode and toCustomImage. This field has no JsonValue name, unlike
     * the Base64 form.
     */
    public byte[] imageDataBytes;

    public TSCustomImageDataObject() {

    }

    public TSCustomImageDataObject(TSCustomImage image) {
        this.title = image.getTitle();
        this.id = image.getId();
        this.scale = image.getScale();
        // The bytes are taken first and the Base64 string is derived from them at the end, so both
        // fields describe the same image.
        this.imageDataBytes = image.imageDataToBytes(image.getImageData());

        if(image.getContext() != null) {
            this.context = new TSImageContextDataObject(image.getContext());
        }

        this.imageDataBase64 = Base64.getEncoder().encodeToString(this.imageDataBytes);
    }

    public TSCustomImageDataObject(DataCoder dataIn) throws IOException {
        this();
        this.decode(dataIn);
    }

    @Override
    public String getIdentifier() {
        // Prefixes the numeric id, for example id 7 gives "CUSTOM_IMAGE_7", while getFileName
        // gives just "7".
        return "CUSTOM_IMAGE_" + this.id;
    }

    @Override
    public String getFolderName() {
        // Both the folder name and the per-dimension flag come from the pair
        // TSSaveData.CUSTOM_IMAGES_FOLDER, as its first and second element.
        return TSSaveData.CUSTOM_IMAGES_FOLDER.getFirst();
    }

    @Override
    public String getFileName() {
        return this.id + "";
    }

    @Override
    public boolean isSavedInDimension() {
        return TSSaveData.CUSTOM_IMAGES_FOLDER.getSecond();
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(this.title);
        dataOut.writeInt(this.id);
        dataOut.writeFloat(this.scale);

        // The flag tells decode whether a context follows. Without it, decode could not tell the
        // context bytes from the image array.
        dataOut.writeBoolean(this.context != null);
        if(this.context != null) {
            this.context.encode(dataOut);
        }

        dataOut.writeByteArray(this.imageDataBytes);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.title = dataIn.readUTF();
        this.id = dataIn.readInt();
        this.scale = dataIn.readFloat();

        if(dataIn.readBoolean()) {
            this.context = new TSImageContextDataObject(dataIn);
        }

        // After the bytes are read, the Base64 string is recomputed so the JSON-facing field
        // matches the received data.
        this.imageDataBytes = dataIn.readByteArray();
        this.imageDataBase64 = Base64.getEncoder().encodeToString(this.imageDataBytes);
    }

    public TSCustomImage toCustomImage() {
        TSCustomImage image = new TSCustomImage(this.id);

        image.setTitle(this.title);
        image.setScale(this.scale);

        // Decodes the Base64 string only when no bytes are held yet, and caches the result in the
        // field so later calls reuse it.
        if(this.imageDataBytes == null) {
            this.imageDataBytes = Base64.getDecoder().decode(this.imageDataBase64);
        }

        image.setImageData(image.imageDataFromBytes(this.imageDataBytes));

        if(this.context != null) {
            image.setContext(this.context.toImageContext());
        }

        return image;
    }
}
