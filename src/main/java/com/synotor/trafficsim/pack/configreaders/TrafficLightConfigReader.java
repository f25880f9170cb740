/*
 * Builds one TrafficLightType from the lines of a pack config and registers it with the pack.
 * beginRead must run first: it creates a fresh type tagged with the pack id and empties the two
 * bulb-name sets. readLine then dispatches on each line's first token, filling the type's fields,
 * displays and bulb presets, and hands any exception to PackLineReader.catchException so one bad
 * line does not end the read. endRead applies the collected bulb names to displays, sets default
 * images from the "default" preset and adds the type to the pack if it is valid.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightDisplay;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.HashSet;
import java.util.Set;

public class TrafficLightConfigReader extends SyncedPackReader{

	private TrafficLightType trafficLightType;
	private Pack pack;
	
	/**
	 * Bulb names are collected here and only applied in endRead, once every bulb line has been
	 * read, so a name line may come before the bulb it names.
	 */
	private Set<String> hiddenBackgroundBulbs = new HashSet<>();
	private Set<String> nonLightEmittingBulbs = new HashSet<>();
	
	public TrafficLightConfigReader(Pack pack){
		this.pack = pack;
	}
	
	@Override
	public void readLine(String fileName, String line){
		super.readLine(fileName, line);
		
		String[] split = PackLineReader.splitLine(line);
		// Lines for which splitLine yields null are skipped without error.
		if(split == null){
			return;
		}
		
		String property = split[0];
		// The name case takes this remainder rather than a single token.
		String rest = PackLineReader.valueAfterKey(line, property);
		
		try{
			switch(property){
			default:
				break;
			case "name":
				trafficLightType.name = trafficLightType.cleanseName(rest);
				break;
			case "id":
				trafficLightType.identifier = split[1];
				break;
			case "model":
				// The model stack is created once and reused, so a later model line only replaces
				// the model name.
				trafficLightType.model = ModelStack.createIfAbsent(trafficLightType.model);
				trafficLightType.model.setModelName(split[1]);
				break;
			case "texture":
			case "textures":
				// Each token after the key adds one texture location built with this pack's id,
				// and repeated lines keep adding.
				for(int i = 1; i < split.length; i++){
					trafficLightType.textureLocations.add(TSTexture.build(pack.getId(), split[i]));
				}
				break;
			case "bulb":
				/*
				 * The first values are x, y, z, displayWidth and displayHeight (width and
				 * height given in blocks, scaled by 16). Longer lines add emission and
				 * legibility radius, then further values; index 8 is never read. Lines
				 * with 13 values whose first value is no number are parsed by the display
				 * itself. Otherwise the display id is generated from the display count.
				 */

				TrafficLightDisplay display = null;
	             
				// Ids follow the display count, so with two displays already added, "bulb 0 1 0
				// 0.5 0.5" becomes display_2 with width and height 8.
				if(split.length == 6){
					display = new TrafficLightDisplay(
							 "display_" + this.trafficLightType.getDisplays().size(),
							 Float.parseFloat(split[1]),
							 Float.parseFloat(split[2]),
							 Float.parseFloat(split[3]),
							 Float.parseFloat(split[4]) * 16f,
							 Float.parseFloat(split[5]) * 16f);
				}else if(split.length == 9){
					display = new TrafficLightDisplay(
							"display_" + this.trafficLightType.getDisplays().size(),
							Float.parseFloat(split[1]),
							Float.parseFloat(split[2]),
							Float.parseFloat(split[3]),
							Float.parseFloat(split[4]) * 16f,
							Float.parseFloat(split[5]) * 16f,
							Float.parseFloat(split[6]),
							Float.parseFloat(split[7]));
				}else if(split.length == 12){
					display = new TrafficLightDisplay(
							"display_" + this.trafficLightType.getDisplays().size(),
							Float.parseFloat(split[1]),
							Float.parseFloat(split[2]),
							Float.parseFloat(split[3]),
							Float.parseFloat(split[4]) * 16f,
							Float.parseFloat(split[5]) * 16f,
							Float.parseFloat(split[6]),
							Float.parseFloat(split[7]),
							Float.parseFloat(split[9]),
							Float.parseFloat(split[10]),
							Float.parseFloat(split[11]));
				}else if(split.length == 13){
					// The numeric 13-value form passes 0f between split[9] and split[10] and reads
					// split[12] as an integer.
					if (MathUtil.isFloat(split[1])) {
						display = new TrafficLightDisplay(
								"display_" + this.trafficLightType.getDisplays().size(),
								Float.parseFloat(split[1]),
								Float.parseFloat(split[2]),
								Float.parseFloat(split[3]),
								Float.parseFloat(split[4]) * 16f,
								Float.parseFloat(split[5]) * 16f,
								Float.parseFloat(split[6]),
								Float.parseFloat(split[7]),
								Float.parseFloat(split[9]),
								0f,
								Float.parseFloat(split[10]),
								Float.parseFloat(split[11]),
								Integer.parseInt(split[12]));
					} else {
						display = TrafficLightDisplay.fromPackLine(split);
					}
				}
				
				// Any other value count leaves display null, and the thrown exception lets
				// catchException report the line.
				if(display == null){
					throw new Exception();
				}
				
				// Purely numeric ids are not allowed for bulbs
				if(MathUtil.isInteger(display.getIdentifier())){
					throw new IllegalArgumentException(
							"Illegal id for traffic light bulb.");
				}
				
				this.trafficLightType.addDisplay(display);
				
				break;
			case "hiddenBackgroundBulbs":
				for(int i = 1; i < split.length; i++){
					this.hiddenBackgroundBulbs.add(split[i]);
				}
				break;
			case "nonLightEmittingBulbs":
				for(int i = 1; i < split.length; i++){
					this.nonLightEmittingBulbs.add(split[i]);
				}
				break;
			case "defaultBulb":
			case "bulbPreset":
				/*
				 * Format:
				 *   0			   1				2			3
				 * bulbPreset || <preset name> || <bulbId> || <images>
				 * With only three values the preset name is left out and "default" is used.
				 */
				int bPSI = split.length == 3 ? 1 : 2;
				// For "bulbPreset night red_bulb a:img1,b:img2", bPSI is 2, so split[3] is split
				// on commas and each entry keeps only the text after its last colon, giving img1
				// and img2; each is converted and made into a unified image id with the pack id,
				// then stored for bulb red_bulb in preset night.
				String[] bulbsSplit = split[bPSI + 1].split(",");
				String[] bulbsSplitUnifiedIds = new String[bulbsSplit.length];
				for(int i = 0; i < bulbsSplit.length; i++){
					String[] defaultBulbSplit = bulbsSplit[i].split(":");
					String unifiedImgId = TSImage
							.generateUnifiedFixedImageId(
									BulbConfigReader
											.convertBulbIdIfNecessary(
													defaultBulbSplit[defaultBulbSplit.length - 1]),
									this.pack.getId());
					bulbsSplitUnifiedIds[i] = unifiedImgId;
				}
				// A three-value line such as "defaultBulb red_bulb img" uses bPSI 1 and stores
				// into the "default" preset.
				String entireFolder = split.length == 3 ? "default" : split[1];
				this.trafficLightType
						.getOrCreateBulbPreset(entireFolder)
						.addDefaultImage(split[bPSI], bulbsSplitUnifiedIds);
				break;
			case "legacy":
				trafficLightType.isLegacy = Boolean.parseBoolean(split[1]);
				break;
			case "bulbGuiPosition":
				// The four values after the bulb id in split[1] are stored as that bulb's GUI
				// position.
				float[] guipos = new float[]{
						Float.valueOf(split[2]),
						Float.valueOf(split[3]),
						Float.valueOf(split[4]),
						Float.valueOf(split[5])
				};

				trafficLightType.putBulbGUIPos(split[1], guipos);
				break;
			case "bulbGuiColor":
				// Six values give a colour for the bulb named in split[1]; any other count reads
				// the first four values as a colour for the whole backboard.
				if (split.length == 6){
					trafficLightType.putBulbGuiBackgroundColor(split[1],
							new Color4f(
									Float.valueOf(split[2]),
									Float.valueOf(split[3]),
									Float.valueOf(split[4]),
									Float.valueOf(split[5])
							));
				} else {
					trafficLightType.setOverrideGuiBackboardColor(new Color4f(
							Float.valueOf(split[1]),
							Float.valueOf(split[2]),
							Float.valueOf(split[3]),
							Float.valueOf(split[4])
					));
				}
				break;
			case "overrideAllGuiBulbPositions":
				trafficLightType.setOverrideAllGuiBulbPositions(Boolean.parseBoolean(split[1]));
				break;
			case "folder":
				trafficLightType.folder = split[1];
				break;
			}
		}catch(Exception e){
			PackLineReader.catchException(e, pack, fileName, line);
		}
	}
	
	@Override
	public void beginRead(){
		// A new type per read keeps values from an earlier file from carrying over.
		trafficLightType = new TrafficLightType(pack.getId());
		
		// The sets live on the reader, so they are emptied here for the same reason.
		this.hiddenBackgroundBulbs.clear();
		this.nonLightEmittingBulbs.clear();
	}
	
	@Override
	public void endRead(){
		// An invalid type is dropped and no bulb settings are applied.
		if(!trafficLightType.isValid()){
			return;
		}
		
		for(String b : this.hiddenBackgroundBulbs){
			// Each name is applied through callOnDisplay with the bulb id as key.
			this.trafficLightType.callOnDisplay(b, display -> display.setRenderBackground(false));
		}
		
		for(String b : this.nonLightEmittingBulbs){
			this.trafficLightType.callOnDisplay(b, display -> display.setEmitsLight(false));
		}
		
		for(TrafficLightDisplay display : this.trafficLightType.getDisplays()){
			// Only the first image of the "default" preset entry becomes the display's default
			// image id; displays without an entry are left unchanged.
			String[] defaultImages = this.trafficLightType.getOrCreateBulbPreset("default").getDefaultImage(display.getIdentifier());
			if(defaultImages != null && defaultImages.length > 0) display.setDefaultImageId(defaultImages[0]);
		}
		
		pack.addTrafficLightType(trafficLightType);
	}
	
	@Override
	public boolean isFinished(){
		// Always false, so this reader never reports itself finished.
		return false;
	}

}
