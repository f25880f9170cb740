/*
 * Persists client preferences (favorite program block ids, numbered render and sound setting maps,
 * and a selected index for each) as JSON in the game directory's config folder. CMFJsonMapper
 * writes and reads the JsonValue fields under their given names through JsonObjectTranslator.
 * saveFile writes the current instance, and loadFile builds a new one. Both locate the folder
 * through getSaveDirectory.
 */
package com.synotor.trafficsim.client;

import com.synotor.cmf.json.CMFJsonMapper;
import com.synotor.cmf.util.FileUtil;
import com.synotor.trafficsim.client.render.RenderSettings;
import com.synotor.trafficsim.client.sound.SoundSettings;
import com.synotor.trafficsim.json.JsonObjectTranslator;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

@JsonIgnoreUnknownValues
public class TSClientSavedData {

	/**
	 * Save and load both join this name onto the config folder, so renaming it stops existing
	 * saves from being found.
	 */
	private static final String fileName = "ts_client_saved_data.json";

	@JsonValue(name="favorite_program_blocks")
	public List<Integer> favoriteProgramBlocks = new ArrayList<>();

	@JsonValue(name="render_settings")
	public Map<Integer, RenderSettings> renderSettingsMap = new HashMap<>();
	@JsonValue(name="selected_render_settings")
	public int selectedRenderSetting = 0;

	@JsonValue(name="sound_settings")
	public Map<Integer, SoundSettings> soundSettingsMap = new HashMap<>();
	@JsonValue(name="selected_sound_settings")
	public int selectedSoundSettings = 0;

	/* *****************************************************************
	 * Data Save & Load Operations
	 ******************************************************************/

	public void saveFile() {
		CMFJsonMapper jsonMapper = new CMFJsonMapper();
		try {
			File saveDirectory = getSaveDirectory();
			// If the config directory is missing, getSaveDirectory returns null, so the
			// directory is created here before writing.
			if (saveDirectory == null) {
				saveDirectory = new File(FileUtil.getGameDirectory(), "config");
				saveDirectory.mkdirs();
			}
			File saveFile = new File(saveDirectory.getAbsolutePath() + File.separator + fileName);
			// createNewFile returns false without error when the file already exists, and
			// writeObject then writes into that file.
			saveFile.createNewFile();
			jsonMapper.writeObject(JsonObjectTranslator.get(), true, saveFile, this);
			System.out.println("trafficsim: Successfully saved client saved data.");
		} catch (Exception e) {
			// Failures are only printed and never reach the caller, so a failed save goes
			// unnoticed by callers.
			e.printStackTrace();
		}
	}

	@Nullable
	public static TSClientSavedData loadFile() throws Exception {
		CMFJsonMapper jsonMapper = new CMFJsonMapper();
		File saveDirectory = getSaveDirectory();
		// Unlike saveFile, a missing config folder is thrown to the caller here rather than
		// created.
		if (saveDirectory == null || !saveDirectory.exists())
			throw new FileNotFoundException("The config directory was not found.");
		File saveFile = new File(saveDirectory.getAbsolutePath() + File.separator + fileName);
		// A missing file is not an error: null means nothing has been saved yet.
		if (!saveFile.exists())
			return null;
		TSClientSavedData savedData = (TSClientSavedData) jsonMapper.readObject(JsonObjectTranslator.get(), saveFile, TSClientSavedData.class);
		System.out.println("trafficsim: Successfully loaded client saved data.");
		return savedData;
	}

	/**
	 * Returns the config folder only when it already exists, otherwise null, and never creates it.
	 */
	private static File getSaveDirectory() {
		String gameDirectory = FileUtil.getGameDirectory();
		File configDirectory = new File(gameDirectory, "config");
		if (!configDirectory.exists())
			return null;
		return configDirectory;
	}

}
