/*
 * Reads a pack's models and images out of its mod archive and attaches them to definitions that
 * are already registered. Each nested reader is a PackFileReader callback that PackLoader calls
 * once per matching file. The reader decodes the file and then searches the definitions of every
 * loaded pack, as returned by PackLoader's getAll methods, for the ones that name that file.
 * Readers only update objects that already exist, so definitions must be registered before
 * loadPackAssets runs; any added later get no data from this pass.
 */
package com.synotor.trafficsim.pack;

import com.synotor.cmf.client.obj.OBJLoader;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.configreaders.PackFileReader;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.canvas.display.DisplayType;
import com.synotor.trafficsim.simulation.roads.RoadType;
import com.synotor.trafficsim.simulation.signs.FixedSignData;
import com.synotor.trafficsim.simulation.signs.SignData;
import com.synotor.trafficsim.simulation.signs.SymbolType;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.WheelType;
import com.synotor.trafficsim.tileentity.controller.ControllerType;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;
import com.synotor.trafficsim.tileentity.speaker.SpeakerType;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

public class PackAssetLoader {

	public static void loadPackAssets(Pack pack) {

		ObjModelReader modelFileReader = new ObjModelReader();
		// Models come from the shared trafficsim namespace, whereas the image folders below are
		// found by the pack's own id.
		PackLoader.readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), "assets/trafficsim/model/", ".obj", modelFileReader);
		
		SignImageReader signImageReader = new SignImageReader();
		PackLoader.readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), "assets/" + pack.getId() + "/textures/sign/", ".png", signImageReader);
		
		// Folders are read in this order: sign, then image, then symbol. A TSFixedImage whose
		// texture name matches a file in more than one of them ends up with the image read last.
		PackLoader.readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), "assets/" + pack.getId() + "/textures/image/", ".png", new ImageReader());
		
		SymbolImageReader symbolImageReader = new SymbolImageReader();
		PackLoader.readFilesInZipDirectoryIncludeSubfolders(pack.getModFile(), "assets/" + pack.getId() + "/textures/symbol/", ".png", symbolImageReader);
	}
	
	private static class SymbolImageReader implements PackFileReader {
		
		@Override
		public void read(String fileName, InputStream inputStream) {
			
			try {
				BufferedImage image = ImageIO.read(inputStream);
				
				// ImageIO returns null rather than throwing when no installed decoder accepts the
				// data, so such files are skipped.
				if(image == null) return; //The file could not be decoded as an image
				
				// Symbols only take their dimensions from the file here, not the pixels.
				for(SymbolType symbolType : PackLoader.getAllSymbols()) {
					
					if(!symbolType.getTextureName().equals(fileName)) continue;
					
					symbolType.setWidthAndHeight(image.getWidth(), image.getHeight());
				}
				
				for(TSFixedImage symbol : PackLoader.getAllTSImages()) {
					
					if(!symbol.getTextureName().equals(fileName)) continue;
					
					symbol.setImageData(image);
				}
			} catch (IOException ioe) {
				// Read errors are printed and swallowed, so a single bad file does not stop the
				// other files from loading.
				ioe.printStackTrace();
			}
			
		}
		
	}
	
	private static class SignImageReader implements PackFileReader {
		
		@Override
		public void read(String fileName, InputStream inputStream) {
			
			try {
				BufferedImage image = ImageIO.read(inputStream);
				
				if(image == null) return; //The file could not be decoded as an image
				
				for(SignData signData : SignData.getAllSigns()) {
					
					// The isFixed check is what makes the FixedSignData cast below valid. Signs
					// that are not fixed are skipped.
					if(!signData.isFixed()) continue;
					
					FixedSignData fixedSignData = (FixedSignData) signData;
					
					if(!fixedSignData.getTextureName().equals(fileName)) continue;
					
					fixedSignData.setImageData(image);
					// Rectangles are derived from the same decoded image that was just stored on
					// the sign.
					fixedSignData.generateRectanglesFromData(image);
				}
				
				// The sign folder also feeds TSFixedImage entries, so one PNG can serve both a
				// sign and a canvas image.
				for(TSFixedImage sign : PackLoader.getAllTSImages()) {
					
					if(!sign.getTextureName().equals(fileName)) continue;
					
					sign.setImageData(image);
				}
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			
		}
		
	}
	
	private static class ObjModelReader implements PackFileReader {

		@Override
		public void read(String fileName, InputStream inputStream) {
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			
			// A single OBJ file can hold groups for several models. The whole map is passed to
			// each candidate, together with the file name, so that each ModelStack can take the
			// parts it needs.
			Map<String, ModelGroup> models = OBJLoader.loadObjModel(reader);
			// An empty map means the file contains nothing to apply, so the loops below are
			// skipped.
			if(models.isEmpty()) return; //The model contains no valid OBJ data
			
			for(VehicleType vehicleType : PackLoader.getAllVehicleTypes()) {

				// Definitions without a model are skipped before tryApplyModelParts is called on
				// them.
				if(vehicleType.model == null) continue;

				vehicleType.model.tryApplyModelParts(models, fileName);
			}
			
			for(WheelType wheelType : PackLoader.getAllWheelTypes()) {

				if(wheelType.model == null) continue;

				wheelType.model.tryApplyModelParts(models, fileName);
			}
			
			for(CrossingGateType crossingGate : PackLoader.getAllCrossingGates()) {
				
				if(crossingGate.model == null) continue;
				
				crossingGate.model.tryApplyModelParts(models, fileName);
			}
			
			for(TrafficLightType trafficLightType : PackLoader.getAllTrafficLightTypes()) {
				
				if(trafficLightType.model == null) continue;
				
				trafficLightType.model.tryApplyModelParts(models, fileName);
			}
			
			for(SpeakerType speakerType : PackLoader.getAllSpeakerTypes()) {
				
				if(speakerType.model == null) continue;
				
				speakerType.model.tryApplyModelParts(models, fileName);
			}
			
			for(DisplayType displayType : PackLoader.getAllDisplayTypes()) {
				
				if(displayType.model == null) continue;
				
				displayType.model.tryApplyModelParts(models, fileName);
			}
			
			for(RoadType roadType : PackLoader.getAllRoadTypes()) {
				
				// Road types carry a list of model stacks rather than a single model. Each stack
				// in the list is offered the file.
				for(ModelStack model : roadType.getModels()) {
					model.tryApplyModelParts(models, fileName);
				}
			}
			
			for(ControllerType controllerType : PackLoader.getAllControllers()) {
				
				if(controllerType.getModel() == null) continue;
				
				controllerType.getModel().tryApplyModelParts(models, fileName);
			}
		}
	}
	
	private static class ImageReader implements PackFileReader {
		
		@Override
		public void read(String fileName, InputStream inputStream) {
			
			try {
				BufferedImage image = ImageIO.read(inputStream);
				
				// This reader has no null check, so the result of ImageIO.read is passed to every
				// matching image whether or not the file could be decoded.
				for(TSFixedImage sign : PackLoader.getAllTSImages()) {
					
					if(!sign.getTextureName().equals(fileName)) continue;
					
					sign.setImageData(image);
				}
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			
		}
		
	}

}
