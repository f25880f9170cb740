/*
 * Pole attachment holding a sign: a name, text labels and pack symbols, each written to NBT and
 * read back field by field. Symbols are saved as a pack name plus a short id and looked up again
 * through PackLoader on load, while labels store all their values directly. The same NBT is nested
 * under the "sign" key of a sign item stack when the attachment is turned back into an item.
 */
package com.synotor.trafficsim.tileentity.pole;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.item.TSItems;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.signs.SignData;
import com.synotor.trafficsim.simulation.signs.Symbol;
import com.synotor.trafficsim.simulation.signs.SymbolType;

import java.util.ArrayList;
import java.util.List;

public class SignPoleAttachment implements PoleAttachment {
    /**
     * The defaults keep an instance made by the no-argument constructor usable until
     * poleAttachmentFromNBT fills it.
     */
    private String signName = "";
    private List<SignData.TextLabel> textLabels = new ArrayList<>();
    private List<Symbol> symbols = new ArrayList<>();

    public SignPoleAttachment(String signName, List<SignData.TextLabel> textLabels, List<Symbol> symbols) {
        this.signName = signName;
        // The given lists are kept, not copied, so later changes and the clearing in
        // poleAttachmentFromNBT also affect the caller's lists.
        this.textLabels = textLabels;
        this.symbols = symbols;
    }

    /**
     * Needed by PoleTileEntity.loadFromSaveNBT, which creates attachments with newInstance before
     * loading their NBT.
     */
    public SignPoleAttachment() {};

    @Override
    public WrapperCompountNBT createPoleAttachmentNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putString("signName", getSignName());

        WrapperListNBT textLabelsNBT = new WrapperListNBT();
        for(SignData.TextLabel textLabel : textLabels) {
            WrapperCompountNBT textLabelNBT = new WrapperCompountNBT();
            textLabelNBT.putString("text", textLabel.text);
            // Colours are stored as a single int through getRGBInt and rebuilt with
            // Color4f.fromRGB.
            textLabelNBT.putInt("textColor", textLabel.textColor.getRGBInt());
            textLabelNBT.putFloat("scale", textLabel.scale);
            textLabelNBT.putFloat("rotation", textLabel.rotation);
            textLabelNBT.putInt("x", textLabel.x);
            textLabelNBT.putInt("y", textLabel.y);
            textLabelsNBT.add(textLabelNBT);
        }
        nbt.put("textLabels", textLabelsNBT);

        WrapperListNBT symbolsNBT = new WrapperListNBT();
        for(Symbol symbol : symbols) {
            WrapperCompountNBT symbolNBT = new WrapperCompountNBT();
            // Only the symbol's pack name and id are stored; the symbol type itself is looked up
            // again on load.
            symbolNBT.putString("pack", symbol.getSymbolType().getPack());
            symbolNBT.putShort("id", symbol.getSymbolType().getId());
            symbolNBT.putFloat("scale", symbol.scale);
            symbolNBT.putFloat("rotation", symbol.rotation);
            symbolNBT.putInt("x", symbol.x);
            symbolNBT.putInt("y", symbol.y);
            symbolNBT.putInt("color", symbol.color.getRGBInt());
            symbolsNBT.add(symbolNBT);
        }
        nbt.put("symbols", symbolsNBT);

        return nbt;
    }

    @Override
    public PoleAttachment poleAttachmentFromNBT(WrapperCompountNBT nbt) {
        // Fills this instance in place and returns it; the existing labels and symbols are cleared
        // first, so loading twice does not duplicate them.
        signName = nbt.getString("signName");
        textLabels.clear();
        WrapperListNBT textLabelsNBT = nbt.getList("textLabels");
        for(int i = 0; i < textLabelsNBT.size(); i++) {
            WrapperCompountNBT textLabelNBT = textLabelsNBT.getCompound(i);
            SignData.TextLabel textLabel = new SignData.TextLabel();
            textLabel.text = textLabelNBT.getString("text");
            textLabel.textColor = Color4f.fromRGB(textLabelNBT.getInt("textColor"));
            textLabel.scale = textLabelNBT.getFloat("scale");
            textLabel.rotation = textLabelNBT.getFloat("rotation");
            textLabel.x = textLabelNBT.getInt("x");
            textLabel.y = textLabelNBT.getInt("y");
            textLabels.add(textLabel);
        }

        symbols.clear();
        WrapperListNBT symbolsNBT = nbt.getList("symbols");
        for(int i = 0; i < symbolsNBT.size(); i++) {
            WrapperCompountNBT symbolNBT = symbolsNBT.getCompound(i);
            // A symbol whose pack is not loaded, or whose id is no longer in that pack, is dropped
            // without notice, so the next save no longer contains it.
            Pack pack = PackLoader.getPack(symbolNBT.getString("pack"));
            if(pack != null) {
                SymbolType symbolType = pack.getSymbolById(symbolNBT.getShort("id"));
                if(symbolType != null) {
                    Symbol symbol = new Symbol(symbolType);
                    symbol.scale = symbolNBT.getFloat("scale");
                    symbol.rotation = symbolNBT.getFloat("rotation");
                    symbol.x = symbolNBT.getInt("x");
                    symbol.y = symbolNBT.getInt("y");
                    symbol.color = Color4f.fromRGB(symbolNBT.getInt("color"));
                    symbols.add(symbol);
                }
            }
        }
        return this;
    }

    @Override
    public WrapperItemStack createItemStack() {
        // The attachment NBT goes under the "sign" key of the item's tag, alongside any tag data
        // the new stack already has.
        WrapperItemStack sign = new WrapperItemStack(TSItems.SIGN);
        WrapperCompountNBT nbt = sign.getOrCreateTag();
        nbt.put("sign", createPoleAttachmentNBT());
        sign.setTag(nbt);
        return sign;
    }

    public String getSignName() {
        return signName;
    }

    public List<SignData.TextLabel> getTextLabels() {
        return textLabels;
    }

    public List<Symbol> getSymbols() {
        return symbols;
    }
}
