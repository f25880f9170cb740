/*
 * Gives the rest of the mod static read access to the running client: key states, the open screen,
 * the local player and world in the mod's own wrapper types, camera position and rotation, the
 * block under the crosshair, pause state, sound volumes and partial ticks. Each method reads the
 * live client object when it is called, so a result holds only for that moment. The only state
 * kept here is the timed on-screen text, which renderTextOnScreen writes and getScreenText reads
 * and expires.
 */
package com.synotor.cmf.client;

import com.synotor.cmf.client.screen.CustomScreen;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.CMFRenderWorld;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.cmf.world.WrapperWorld;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ClientHelper {

	public static boolean isInFieldOfView(AxisAlignedBB bb) {
		// Before CMFRenderWorld has captured a frustum, every box counts as out of view.
		if (CMFRenderWorld.lastClippingHelper == null) {
			return false;
		}
		return CMFRenderWorld.lastClippingHelper.m_113029_(bb.self());
	}

	public static boolean isKeyPressed(String keyName) {
		// The name must have been passed to KeyRegistry.register first; for any other name the map
		// gives null and the call on it fails.
		KeyMapping keyBinding = KeyRegistry.keyMap.get(keyName);
		return keyBinding.m_90857_();
	}

	public static boolean isKeyPressed(KeyRegistry.StandardKeyType keyType) {
		// Only the six standard movement keys are mapped to the client's own bindings; any other
		// value gives false.
		switch (keyType) {
			case FORWARD:    return Minecraft.m_91087_().f_91066_.f_92085_.m_90857_();
			case BACKWARD:   return Minecraft.m_91087_().f_91066_.f_92087_.m_90857_();
			case LEFT:       return Minecraft.m_91087_().f_91066_.f_92086_.m_90857_();
			case RIGHT:      return Minecraft.m_91087_().f_91066_.f_92088_.m_90857_();
			case JUMP:       return Minecraft.m_91087_().f_91066_.f_92089_.m_90857_();
			case SHIFT:      return Minecraft.m_91087_().f_91066_.f_92090_.m_90857_();
			default:         return false;
		}
	}

	public static void setScreen(WrapperScreen screen) {
		// The wrapper is hosted in a CustomScreen, which is what isScreenShowing and getScreen
		// look for.
		Minecraft.m_91087_().m_91152_(new CustomScreen(screen.getTitle(), screen));
	}

	public static boolean isScreenShowing(Class<? extends WrapperScreen> screen) {
		Screen currentScreen = Minecraft.m_91087_().f_91080_;
		// Compares exact classes, so a subclass of the requested type does not match, and a screen
		// that is not a CustomScreen never matches.
		return currentScreen instanceof CustomScreen &&
				((CustomScreen) currentScreen).getWrapperScreen().getClass().equals(screen);
	}

	public static boolean isAnyScreenShowing() {
		// True for any open screen, including ones not opened through setScreen.
		return Minecraft.m_91087_().f_91080_ != null;
	}

	public static WrapperScreen getScreen() {
		Screen currentScreen = Minecraft.m_91087_().f_91080_;
		if (currentScreen instanceof CustomScreen) {
			return ((CustomScreen) currentScreen).getWrapperScreen();
		}
		// Null both when no screen is open and when the open screen is not a CustomScreen.
		return null;
	}

	public static WrapperPlayer getPlayer() {
		Level world = Minecraft.m_91087_().f_91073_;
		// Null until a world is loaded and while there is no local player.
		if (world == null || Minecraft.m_91087_().f_91074_ == null) {
			return null;
		}
		return WrapperWorld.get(world).wrapPlayer(Minecraft.m_91087_().f_91074_);
	}

	public static Vector3d getCameraPostion() {
		Vec3 projectedView = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
		return new Vector3d(projectedView.f_82479_, projectedView.f_82480_, projectedView.f_82481_);
	}

	public static float[] getCameraRotation() {
		return new float[] {Minecraft.m_91087_().f_91063_.m_109153_().m_90589_(), Minecraft.m_91087_().f_91063_.m_109153_().m_90590_()};
	}

	public static boolean isInFirstPerson() {
		return Minecraft.m_91087_().f_91066_.m_92176_() == CameraType.FIRST_PERSON;
	}

	public static WrapperWorld getWorld() {
		Level world = Minecraft.m_91087_().f_91073_;
		if (world == null) {
			return null;
		}
		return WrapperWorld.get(world);
	}

	public static Tuple3d<BlockPos, Vector3d, WrapperDirection> getBlockLookedAt() {
		Minecraft mc = Minecraft.m_91087_();
		// When the crosshair is not on a block, the result is a tuple of three nulls, never null
		// itself, so callers must check its fields.
		if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
			BlockHitResult hitResult = (BlockHitResult) mc.f_91077_;
			return new Tuple3d<>(new BlockPos(hitResult.m_82425_()), new Vector3d(hitResult.m_82450_()), WrapperDirection.of(hitResult.m_82434_()));
		}
		return new Tuple3d<>(null, null, null);
	}

	public static boolean isGamePaused() {
		return Minecraft.m_91087_().m_91104_();
	}

	public static boolean shouldRenderHitBoxes() {
		return Minecraft.m_91087_().m_91290_().m_114377_();
	}

	public static float getPartialTicks() {
		return Minecraft.m_91087_().m_91296_();
	}

	public static float getMasterSoundVolume() {
		return Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.MASTER);
	}

	public static float getAmbientSoundVolume() {
		return Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.AMBIENT);
	}

	/** The text renderTextOnScreen shows, and the time in milliseconds at which it goes away. */
	private static String screenText = null;
	private static long screenTextExpiry = 0;

	/**
	 * Shows the text on screen for the given number of ticks (50 ms each). A newer text replaces
	 * the one shown. The game overlay draws it, see getScreenText.
	 */
	public static void renderTextOnScreen(String text, int duration) {
		screenText = text;
		// The product is computed as a long, so a large tick count cannot overflow int; for
		// example, 100 ticks sets the expiry 5000 ms from now.
		screenTextExpiry = System.currentTimeMillis() + duration * 50L;
	}

	/**
	 * The text to draw now, or null when there is none or its time ran out.
	 */
	public static String getScreenText() {
		// Expiry is applied lazily: the text is cleared on the first read after its time is up,
		// not by a timer.
		if (screenText != null && System.currentTimeMillis() >= screenTextExpiry)
			screenText = null;
		return screenText;
	}

}
