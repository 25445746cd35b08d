/*
 * Draws an animated live-wallpaper scene through the GL10 OpenGL ES interface: a multi-strip
 * scrolling background, a robot built from one texture atlas with blink, eye, LED, antenna and
 * scene-specific animations, a random brightness flicker with interference lines, and touch
 * dragging of the robot. resizeSurface builds the two TextureSprite layers from frame layouts and
 * WeightedAnimation effects, then sets up a 2D projection with a top-left origin. drawFrame fills
 * one shared QuadBatch in three bind-and-draw passes per frame, then sleeps to hold the chosen
 * frame rate. Preferences, touches and home-screen offsets only change fields that the next
 * drawFrame reads. A background change through cycleBackground clears sceneReady and sets
 * sceneResetPending, so drawFrame calls resizeSurface, which runs onDestroy to drop the layers and
 * rebuilds them with the new scene's images.
 */
package com.pririlix.jazzcat.robotsquad;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLU;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pririlix.graphics.Alignment;
import com.pririlix.graphics.EnvelopeEvent;
import com.pririlix.graphics.EnvelopeState;
import com.pririlix.graphics.FrameTimer;
import com.pririlix.graphics.QuadBatch;
import com.pririlix.graphics.ScrollAnimator;
import com.pririlix.graphics.ScrollDirection;
import com.pririlix.graphics.SizeMode;
import com.pririlix.graphics.SpriteLayout;
import com.pririlix.graphics.TextureLoadException;
import com.pririlix.graphics.TextureSprite;
import com.pririlix.graphics.WallpaperRenderer;
import com.pririlix.graphics.WallpaperScene;
import com.pririlix.graphics.WeightedAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public final class RobotSquadRenderer implements WallpaperScene {
	/**
	 * Background atlases indexed by sceneIndex: 0 hospital, 1 warehouse, 2 science lab, 3 mars,
	 * matching the GREEN, BLUE, BROWN, RED mapping in updateScene.
	 */
	private static int[] backgroundImages = { R.drawable.background_hospital,
			R.drawable.background_warehouse, R.drawable.background_sciencelab,
			R.drawable.background_mars };
	/**
	 * Robot atlases in the same sceneIndex order; resizeSurface reads both arrays with one index,
	 * so their length and order must stay in step.
	 */
	private static int[] robotImages = { R.drawable.robot_hospital,
			R.drawable.robot_warehouse, R.drawable.robot_sciencelab,
			R.drawable.robot_mars };

	// frame indicies for background/robot
	private int eyeFrameIndex, warehouseFrameIndex, tailFrameBase, legFrameBase,
			armFrameBase, shadowFrameIndex;

	// touch handling / movement / offsetting
	private float touchX;
	private float touchY;
	/**
	 * Set on ACTION_UP or ACTION_CANCEL with the same nanoTime-based millisecond clock as
	 * frameTime, so drawFrame can time the return to center from it.
	 */
	private long lastTouchUpTime;
	/**
	 * Pan limits, recomputed on every dragging frame from the current width and orientation.
	 */
	private float panMaxX;
	private float panMinX;
	private long timeSinceTouchUp;
	/**
	 * Scratch offsets reused for each robot part in drawFrame and reassigned before every use.
	 */
	private float robotOffsetX;
	private float robotOffsetY;
	/**
	 * Extra vertical bob used only for the warehouse scene's static frame.
	 */
	private float bobOffsetY;

	// background color creation/manipulation
	private int gridRowY;
	/**
	 * Row and column cursors for tiling the interference-line frame; they only matter inside the
	 * flashing block.
	 */
	private int gridColX;
	private ScrollDirection scrollDirection;
	/**
	 * Recomputed every frame by the flash step (inverted for DIRTY); it also decides whether the
	 * last pass draws interference lines.
	 */
	private boolean flashing;
	private float flashBrightness;

	// colortracking, robot scaling/movement
	private float robotScale;
	private float robotHeight;
	/**
	 * Signed: negative while sceneFlipped, so every offset multiplied by it mirrors to the other
	 * side of the robot.
	 */
	private float robotWidth;
	/**
	 * Milliseconds since sceneStartTime; drives the sine-based sway and bob terms.
	 */
	private float elapsedTime;
	private float bodyBob;
	private float bobY;
	private float xTilt;

	// touch dragging
	private float dragDeltaX;
	/**
	 * Finger position minus the robot center saved on the previous frame.
	 */
	private float dragDeltaY;

	// times
	private long frameTime, renderEndTime, frameElapsed;

	private FrameTimer log;
	/**
	 * Set only at the end of resizeSurface and cleared by resizeSurface, onDestroy and
	 * updateScene(false). While it is false, drawFrame only checks for a pending reset and
	 * onTouchEvent ignores input.
	 */
	boolean sceneReady;

	// state
	private boolean isLandscape, texturesLoaded;

	// list of layers for the background/robot
	private ArrayList<TextureSprite> layers = new ArrayList<TextureSprite>();
	/**
	 * The two entries of layers; null after a reset until resizeSurface builds new ones.
	 */
	private TextureSprite backgroundLayer, robotLayer;

	// variables controlled by settings {{

	// scene/robot
	private long sceneStartTime = TimeUnit.MILLISECONDS.convert(
			System.nanoTime(), TimeUnit.NANOSECONDS);
	/**
	 * PERFECT skips the flash step in drawFrame entirely; the other values choose the flash timing
	 * set in onPreferenceChanged.
	 */
	private RobotCondition transmissionQuality = RobotCondition.GOOD;
	private boolean processOffsets = false;
	private boolean doubleTapBackground = false;
	/**
	 * One ScrollAnimator shared by every scrolled strip; its x offset is set for the two far
	 * background strips and reset before the shadow and near strips.
	 */
	private ScrollAnimator parallax = new ScrollAnimator();
	private int fpsTarget = 24;
	/**
	 * Must be recomputed whenever fpsTarget changes; integer division, so 24 FPS gives 41 ms.
	 */
	private long frameIntervalMs = 1000L / fpsTarget;
	/**
	 * Tells resizeSurface to call onDestroy first; onDestroy drops the layers only while this is
	 * set.
	 */
	private boolean sceneNeedsReset = false;
	private boolean touchEnabled = true;
	/**
	 * Single batch reused by all three drawing passes: reset after each texture bind and drawn
	 * before each unbind.
	 */
	private QuadBatch batch = new QuadBatch();
	private Random random = new Random();
	BackgroundColor background = BackgroundColor.RED;
	private List<EnvelopeEvent> pendingReleases = new ArrayList<EnvelopeEvent>();
	private boolean touchDown = false;
	private int sceneIndex = 0;
	/**
	 * Set by updateScene(false). While it is set and sceneReady is false, drawFrame calls
	 * resizeSurface itself; cycleBackground ignores calls while it is set.
	 */
	boolean sceneResetPending = false;
	/**
	 * Home-screen x offset, held at 0.5 whenever offset processing is off; scales the background
	 * parallax.
	 */
	private float processOffset = 0.5f;
	private Speed travelSpeed = Speed.MEDIUM;
	/**
	 * Length of the eased return to center after the finger lifts, in the same milliseconds as
	 * frameTime.
	 */
	private int releaseDelayMs = 5000;
	private boolean robotTouchEnabled = true;

	// robot position/scale/offset
	private float panX = 0;
	private float panY = 0;
	/**
	 * Growth factor applied to dragSpeed on each dragging frame; every non-dragging branch
	 * restores it and dragSpeed to their starting values.
	 */
	private float dragMultiplier = 1.15f;
	/**
	 * Fraction of the finger-to-center distance added to the pan per frame; grows from 0.02 up to
	 * a cap of 0.4.
	 */
	private float dragSpeed = 0.02f;
	/**
	 * Robot body center from the previous frame; drag deltas are measured from it.
	 */
	private float touchCenterX = 0;
	private float touchCenterY = 0;

	// scene rotation control
	private boolean sceneRight = false;
	/**
	 * Direction the robot frames currently face; drawFrame compares it with sceneRight to decide
	 * whether a flip pass is needed.
	 */
	boolean sceneFlipped = false;

	// flash effect control
	private int flashMaxCount = 3;
	/**
	 * The pause between flash bursts is flashMinDelay plus a random 0 to flashMaxDelay-1, so
	 * flashMaxDelay widens the range rather than capping it: GOOD gives 5000 to 14999 ms.
	 */
	private int flashMinDelay = 5000;
	private int flashMaxDelay = 10000;

	// time control
	private int travelDuration = 60 * 1000;
	/**
	 * Derived from the initial travelDuration only; onPreferenceChanged recomputes it for each
	 * moving speed.
	 */
	private int halfTravelDuration = travelDuration / 2;
	private int shadowDuration = 2500;
	private int reflectionDuration = 5000;
	/**
	 * Starts at 13000 rather than a quarter of 60000; applying the MEDIUM preference sets it to
	 * 15000.
	 */
	private int quarterTravelDuration = 13000;
	/**
	 * Start of the current or next flash window; a frame flashes while frameTime is past it and
	 * within flashDuration.
	 */
	private long nextFlashTime = 0;
	private int flashDuration = 0;
	private int flashCount = 1;
	/**
	 * Flashes already shown in the current burst of flashCount.
	 */
	private int flashCounter = 0;
	private boolean eyeMovement = true;
	/**
	 * Multiplier on the hospital leg effect's scale, re-rolled in drawFrame.
	 */
	private float legScale = 1.0f;
	private long lastLegScaleChange = 0;
	private WallpaperRenderer callback;
	Context context;
	private GestureDetector gestureDetector;

	/**
	 * The callback is cast to SquadRenderer, so any other WallpaperRenderer passed in throws
	 * ClassCastException here. Both gesture listeners receive this renderer.
	 */
	public RobotSquadRenderer(Context context, WallpaperRenderer callback) {
		this.context = context;
		log = new FrameTimer("RobotSquadRendererDelegate");
		this.callback = callback;
		((SquadRenderer) this.callback).initialize();
		// The detector only receives events when doubleTapBackground is on; onTouchEvent decides
		// this.
		gestureDetector = new GestureDetector(
				new WallpaperGestureListener(this));
		gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
	}

	/**
	 * Sets texturesLoaded first, then reloads sprites that have no texture and marks loaded ones
	 * dirty. Any TextureLoadException clears the flag, so drawFrame calls this again on the next
	 * frame instead of drawing. Resetting sceneStartTime restarts every scroll and animation
	 * phase.
	 */
	private synchronized void reloadTextures(GL10 gl) {
		texturesLoaded = true;
		sceneStartTime = TimeUnit.MILLISECONDS.convert(System.nanoTime(),
				TimeUnit.NANOSECONDS);
		for (TextureSprite sprite : layers) {
			try {
				if (!sprite.isLoaded()) {
					sprite.reload(gl, context);
				} else {
					sprite.markDirty();
				}
			} catch (TextureLoadException e) {
				texturesLoaded = false;
			}
		}
	}

	/**
	 * Maps the color to sceneIndex. With forceReload false it also clears texturesLoaded and
	 * sceneReady and sets sceneResetPending, which drawFrame turns into a resizeSurface call that
	 * rebuilds the textures. With true only the index changes.
	 */
	private void updateScene(boolean forceReload) {
		switch (background) {
		case GREEN:
			sceneIndex = 0;
			break;
		case BLUE:
			sceneIndex = 1;
			break;
		case BROWN:
			sceneIndex = 2;
			break;
		case RED:
			sceneIndex = 3;
			break;
		}
		if (!forceReload) {
			sceneNeedsReset = true;
		}
		if (!forceReload && sceneNeedsReset) {
			texturesLoaded = false;
			sceneReady = false;
			sceneResetPending = true;
		}
	}

	// advances to the next background and schedules a scene reload
	static void cycleBackground(RobotSquadRenderer renderer) {
		// Ignored while a rebuild is pending, so repeated calls cannot advance the color again
		// before the new scene's textures exist.
		if (renderer.sceneReady && !renderer.sceneResetPending) {
			switch (renderer.background) {
			case GREEN:
				renderer.background = BackgroundColor.BLUE;
				break;
			case BLUE:
				renderer.background = BackgroundColor.BROWN;
				break;
			case BROWN:
				renderer.background = BackgroundColor.RED;
				break;
			case RED:
				renderer.background = BackgroundColor.GREEN;
				break;
			}
			// Passing false schedules the full rebuild through drawFrame.
			renderer.updateScene(false);
			new BackgroundPrefsSaveTask(renderer).execute();
		}
	}

	static void resetSceneFlip(RobotSquadRenderer renderer) {
		renderer.sceneFlipped = false;
	}

	/**
	 * Sprites are always released. Layers are dropped only when a reset is pending, so the next
	 * resizeSurface rebuilds them, and their flip is forgotten, so the next drawFrame turns the new
	 * frames to the scene direction. Envelope events still holding move to RELEASE_1 at the current
	 * time.
	 */
	@Override
	public final synchronized void onDestroy() {
		texturesLoaded = false;
		sceneReady = false;
		for (TextureSprite sprite : layers) {
			sprite.release();
		}
		if (sceneNeedsReset) {
			layers.clear();
			backgroundLayer = null;
			robotLayer = null;
			resetSceneFlip(this);
			sceneNeedsReset = false;
			touchDown = false;
			for (EnvelopeEvent event : pendingReleases) {
				switch (event.getState()) {
				case HOLD:
					event.setState(
							EnvelopeState.RELEASE_1,
							TimeUnit.MILLISECONDS.convert(System.nanoTime(),
									TimeUnit.NANOSECONDS));
				}
			}
		}
		// Cleared on every call, whether or not the layers were dropped.
		batch.clear();
	}

	@Override
	public final void onOffsetChanged(float xOffset) {
		// When processing is off the stored value stays at 0.5, so the background parallax offset
		// does not follow home-screen swipes.
		if (processOffsets) {
			processOffset = xOffset;
		}
	}

	@Override
	public final synchronized void resizeSurface(int width,
			int height, GL10 gl) {
		// Cleared first so drawFrame and onTouchEvent stay idle while textures change; set again
		// as the last step.
		sceneReady = false;
		// Landscape makes drawFrame use height as the parallax base and turns on the landscape
		// robot shift and pan bounds.
		isLandscape = width > height;
		sceneStartTime = TimeUnit.MILLISECONDS.convert(System.nanoTime(),
				TimeUnit.NANOSECONDS);
		// onDestroy still sees sceneNeedsReset set, so it releases and drops the layers, forcing
		// the full build below with the current sceneIndex.
		if (sceneNeedsReset) {
			onDestroy();
			sceneNeedsReset = false;
		}
		// Layers are empty on first use and after a reset; otherwise only the GL textures are
		// cleared from the batch and reloaded.
		if (layers.size() == 0) {
			// init all layers
			texturesLoaded = true;
			backgroundLayer = new TextureSprite();
			robotLayer = new TextureSprite();
			// load background & robot textures
			try {
				// main background
				SpriteLayout frame0 = new SpriteLayout(0, 0, 1023, 434);
				frame0.widthMode = SizeMode.MATCH_HEIGHT;
				frame0.heightMode = SizeMode.MATCH_HEIGHT;
				frame0.horizontalAlign = Alignment.LEFT;
				frame0.verticalAlign = Alignment.BOTTOM;
				backgroundLayer.addFrame(frame0);
				// background layer 1
				SpriteLayout frame1 = new SpriteLayout(0, 435, 1023, 272);
				frame1.widthMode = SizeMode.MATCH_HEIGHT;
				frame1.heightMode = SizeMode.MATCH_HEIGHT;
				frame1.horizontalAlign = Alignment.LEFT;
				frame1.verticalAlign = Alignment.BOTTOM;
				frame1.scaleX = 0.55f;
				frame1.scaleY = 0.65f;
				backgroundLayer.addFrame(frame1);
				// background layer 2
				SpriteLayout frame2 = new SpriteLayout(0, 731, 1023, 95);
				frame2.widthMode = SizeMode.MATCH_HEIGHT;
				frame2.heightMode = SizeMode.MATCH_HEIGHT;
				frame2.horizontalAlign = Alignment.LEFT;
				frame2.verticalAlign = Alignment.BOTTOM;
				frame2.scaleX = 0.25f;
				frame2.scaleY = 0.25f;
				backgroundLayer.addFrame(frame2);
				// background layer 3
				SpriteLayout frame3 = new SpriteLayout(0, 835, 1023, 188);
				frame3.widthMode = SizeMode.MATCH_HEIGHT;
				frame3.heightMode = SizeMode.MATCH_HEIGHT;
				frame3.horizontalAlign = Alignment.LEFT;
				frame3.verticalAlign = Alignment.BOTTOM;
				frame3.scaleX = 0.5f;
				frame3.scaleY = 0.5f;
				backgroundLayer.addFrame(frame3);
				// background layer 4
				SpriteLayout frame4 = new SpriteLayout(0, 715, 1023, 15);
				// Unlike frames 0 to 3, this strip has no size mode or scale and is top aligned.
				frame4.horizontalAlign = Alignment.LEFT;
				frame4.verticalAlign = Alignment.TOP;
				backgroundLayer.addFrame(frame4);
				// The atlas comes from sceneIndex, so updateScene must have run before this build.
				// On failure texturesLoaded is cleared and drawFrame retries through
				// reloadTextures.
				backgroundLayer.loadTexture(gl, context,
						backgroundImages[sceneIndex]);
			} catch (TextureLoadException e) {
				texturesLoaded = false;
				e.printStackTrace();
			}
			// robot textures
			try {
				// main robot frame
				SpriteLayout robotFrame0 = new SpriteLayout(2, 0, 333, 412);
				robotFrame0.widthMode = SizeMode.MATCH_HEIGHT;
				robotFrame0.heightMode = SizeMode.MATCH_WIDTH;
				robotFrame0.scaleX = 0.85f;
				robotFrame0.scaleY = 0.85f;
				// Most robot frames are flipped when created; drawFrame's direction pass flips
				// frames again when the scene direction differs.
				robotFrame0.flip();
				robotLayer.addFrame(robotFrame0);
				// blink frames
				SpriteLayout blinkFrame0 = new SpriteLayout(333, 0, 189, 184);
				robotLayer.addFrame(blinkFrame0);
				SpriteLayout blinkFrame1 = new SpriteLayout(333, 185, 189, 184);
				robotLayer.addFrame(blinkFrame1);
				SpriteLayout blinkFrame2 = new SpriteLayout(333, 370, 189, 184);
				robotLayer.addFrame(blinkFrame2);
				SpriteLayout blinkFrame3 = new SpriteLayout(333, 555, 189, 184);
				robotLayer.addFrame(blinkFrame3);
				SpriteLayout blinkFrame4 = new SpriteLayout(333, 740, 189, 184);
				robotLayer.addFrame(blinkFrame4);
				// 2. blink effect
				WeightedAnimation blink = new WeightedAnimation(14); // blink layer
																		// 0
				blink.addFrame(1, 75);
				blink.addFrame(2, 75);
				blink.addFrame(3, 75);
				blink.addFrame(4, 75);
				blink.addFrame(3, 75);
				blink.addFrame(2, 75);
				blink.addFrame(1, 75);
				blink.addFrame(2, 75);
				blink.addFrame(3, 75);
				blink.addFrame(4, 75);
				blink.addFrame(5, 75);
				blink.addFrame(4, 75);
				blink.addFrame(3, 75);
				blink.addFrame(2, 75);
				robotLayer.addEffect(blink);

				// 3. eye movement images
				for (int i = 0; i < 17; i++) {
					SpriteLayout frame = new SpriteLayout(968, i * 52, 56, 51);
					frame.flip();
					robotLayer.addFrame(frame);
				}
				// eye movement animations (field values are frame sequences)
				eyeFrameIndex = 22;
				WeightedAnimation lookLeftRight = new WeightedAnimation(88); // layer
																				// 1
				lookLeftRight.addFrame(22, 750);
				lookLeftRight.addFrame(21, 75);
				lookLeftRight.addFrame(20, 75);
				lookLeftRight.addFrame(19, 75);
				lookLeftRight.addFrame(18, 3750);
				lookLeftRight.addFrame(17, 75);
				lookLeftRight.addFrame(16, 75);
				lookLeftRight.addFrame(15, 75);
				lookLeftRight.addFrame(14, 75);
				lookLeftRight.addFrame(13, 75);
				lookLeftRight.addFrame(12, 2250);
				lookLeftRight.addFrame(11, 75);
				lookLeftRight.addFrame(10, 75);
				lookLeftRight.addFrame(9, 75);
				lookLeftRight.addFrame(8, 75);
				lookLeftRight.addFrame(7, 75);
				lookLeftRight.addFrame(6, 1500);
				lookLeftRight.addFrame(7, 75);
				lookLeftRight.addFrame(8, 75);
				lookLeftRight.addFrame(9, 75);
				lookLeftRight.addFrame(10, 75);
				lookLeftRight.addFrame(11, 75);
				lookLeftRight.addFrame(12, 3000);
				lookLeftRight.addFrame(13, 75);
				lookLeftRight.addFrame(14, 75);
				lookLeftRight.addFrame(15, 75);
				lookLeftRight.addFrame(16, 75);
				lookLeftRight.addFrame(17, 75);
				lookLeftRight.addFrame(18, 75);
				lookLeftRight.addFrame(19, 75);
				lookLeftRight.addFrame(20, 75);
				lookLeftRight.addFrame(21, 75);
				lookLeftRight.addFrame(22, 6000);
				lookLeftRight.addFrame(21, 75);
				lookLeftRight.addFrame(20, 75);
				lookLeftRight.addFrame(19, 75);
				lookLeftRight.addFrame(18, 75);
				lookLeftRight.addFrame(17, 75);
				lookLeftRight.addFrame(16, 75);
				lookLeftRight.addFrame(15, 75);
				lookLeftRight.addFrame(14, 75);
				lookLeftRight.addFrame(13, 75);
				lookLeftRight.addFrame(12, 3750);
				lookLeftRight.addFrame(11, 75);
				lookLeftRight.addFrame(10, 75);
				lookLeftRight.addFrame(9, 75);
				lookLeftRight.addFrame(8, 75);
				lookLeftRight.addFrame(7, 75);
				lookLeftRight.addFrame(6, 7500);
				lookLeftRight.addFrame(7, 75);
				lookLeftRight.addFrame(8, 75);
				lookLeftRight.addFrame(9, 75);
				lookLeftRight.addFrame(10, 75);
				lookLeftRight.addFrame(11, 75);
				lookLeftRight.addFrame(12, 3000);
				lookLeftRight.addFrame(11, 75);
				lookLeftRight.addFrame(10, 75);
				lookLeftRight.addFrame(9, 75);
				lookLeftRight.addFrame(8, 75);
				lookLeftRight.addFrame(7, 75);
				lookLeftRight.addFrame(6, 1500);
				lookLeftRight.addFrame(8, 75);
				lookLeftRight.addFrame(9, 75);
				lookLeftRight.addFrame(10, 75);
				lookLeftRight.addFrame(11, 75);
				lookLeftRight.addFrame(12, 75);
				lookLeftRight.addFrame(13, 75);
				lookLeftRight.addFrame(14, 75);
				lookLeftRight.addFrame(15, 75);
				lookLeftRight.addFrame(16, 75);
				lookLeftRight.addFrame(17, 75);
				lookLeftRight.addFrame(18, 75);
				lookLeftRight.addFrame(19, 75);
				lookLeftRight.addFrame(20, 75);
				lookLeftRight.addFrame(21, 75);
				lookLeftRight.addFrame(22, 7500);
				robotLayer.addEffect(lookLeftRight); // layer 1

				// 4. LED frames (layer 2)
				for (int i = 0; i < 5; i++) {
					SpriteLayout frame = new SpriteLayout(940, i * 32, 23, 32);
					frame.flip();
					robotLayer.addFrame(frame);
				}

				// 5. Leds animation (layer 2)
				WeightedAnimation leds = new WeightedAnimation(8);
				leds.addFrame(23, 300);
				leds.addFrame(24, 300);
				leds.addFrame(25, 300);
				leds.addFrame(26, 300);
				leds.addFrame(27, 300);
				leds.addFrame(26, 300);
				leds.addFrame(25, 300);
				leds.addFrame(24, 300);
				leds.enableShuffle();
				robotLayer.addEffect(leds);

				// 6. Antennae flicker animation
				for (int i = 0; i < 7; i++) {
					SpriteLayout frame = new SpriteLayout(757, i * 62, 14, 62);
					frame.flip();
					robotLayer.addFrame(frame);
				}
				WeightedAnimation antennae = new WeightedAnimation(12); // layer
																		// 3
				antennae.addFrame(28, 75);
				antennae.addFrame(29, 75);
				antennae.addFrame(30, 75);
				antennae.addFrame(31, 75);
				antennae.addFrame(32, 75);
				antennae.addFrame(33, 75);
				antennae.addFrame(34, 75);
				antennae.addFrame(33, 75);
				antennae.addFrame(32, 75);
				antennae.addFrame(31, 75);
				antennae.addFrame(30, 75);
				antennae.addFrame(29, 75);
				robotLayer.addEffect(antennae);

				// static frame drawn in the warehouse scene
				warehouseFrameIndex = 35;
				SpriteLayout warehouseFrame = new SpriteLayout(525, 0, 73, 82);
				warehouseFrame.flip();
				robotLayer.addFrame(warehouseFrame);

				// 7. tail animation
				tailFrameBase = warehouseFrameIndex + 1;
				for (int i = 0; i < 6; i++) {
					SpriteLayout frame = new SpriteLayout(527, i * 42, 62, 41);
					frame.flip();
					robotLayer.addFrame(frame);
				}
				WeightedAnimation tail = new WeightedAnimation(10); // layer 4
				tail.addFrame(tailFrameBase, 150);
				tail.addFrame(tailFrameBase + 1, 150);
				tail.addFrame(tailFrameBase + 2, 150);
				tail.addFrame(tailFrameBase + 3, 150);
				tail.addFrame(tailFrameBase + 4, 150);
				tail.addFrame(tailFrameBase + 5, 75);
				robotLayer.addEffect(tail);

				// 8. leg animation
				legFrameBase = tailFrameBase + 5 + 1;
				for (int i = 0; i < 5; i++) {
					SpriteLayout frame = new SpriteLayout(526, i * 117, 117, 117);
					frame.flip();
					robotLayer.addFrame(frame);
				}
				WeightedAnimation legs = new WeightedAnimation(26); // layer
																	// 5
				legs.addFrame(legFrameBase, 100);
				legs.addFrame(legFrameBase + 1, 100);
				legs.addFrame(legFrameBase + 2, 100);
				legs.addFrame(legFrameBase + 3, 100);
				legs.addFrame(legFrameBase + 4, 100);
				legs.addFrame(legFrameBase + 3, 100);
				legs.addFrame(legFrameBase + 2, 100);
				legs.addFrame(legFrameBase + 1, 100);
				legs.addFrame(-1, 2000); // empty frame
				legs.addFrame(legFrameBase, 100);
				legs.addFrame(legFrameBase + 1, 100);
				legs.addFrame(legFrameBase + 2, 100);
				legs.addFrame(legFrameBase + 3, 100);
				legs.addFrame(legFrameBase + 4, 100);
				legs.addFrame(legFrameBase + 3, 100);
				legs.addFrame(legFrameBase + 2, 100);
				legs.addFrame(legFrameBase + 1, 100);
				legs.addFrame(legFrameBase, 100);
				legs.addFrame(legFrameBase + 1, 100);
				legs.addFrame(legFrameBase + 2, 100);
				legs.addFrame(legFrameBase + 3, 100);
				legs.addFrame(legFrameBase + 4, 100);
				legs.addFrame(legFrameBase + 3, 100);
				legs.addFrame(legFrameBase + 2, 100);
				legs.addFrame(legFrameBase + 1, 100);
				legs.addFrame(-1, 800); // empty frame
				robotLayer.addEffect(legs);

				// 9. arm animation
				armFrameBase = legFrameBase + 4 + 1;
				for (int i = 0; i < 6; i++) {
					SpriteLayout frame = new SpriteLayout(526, i * 37, 28, 36);
					frame.flip();
					robotLayer.addFrame(frame);
				}
				WeightedAnimation arms = new WeightedAnimation(10); // layer
																	// 6
				arms.addFrame(armFrameBase, 150);
				arms.addFrame(armFrameBase + 1, 150);
				arms.addFrame(armFrameBase + 4, 150);
				arms.addFrame(armFrameBase + 3, 150);
				arms.addFrame(armFrameBase + 2, 150);
				arms.addFrame(armFrameBase + 5, 600);
				arms.addFrame(armFrameBase + 1, 150);
				arms.addFrame(armFrameBase + 3, 150);
				arms.addFrame(armFrameBase + 4, 150);
				arms.addFrame(armFrameBase + 2, 150);
				robotLayer.addEffect(arms);

				// 10. robot shadow frame
				shadowFrameIndex = armFrameBase + 5 + 1;
				// The shadow strip uses the same MATCH_HEIGHT, left-aligned layout as the
				// background strips and is not flipped when created.
				SpriteLayout robotFrame1 = new SpriteLayout(0, 938, 1023, 85);
				robotFrame1.widthMode = SizeMode.MATCH_HEIGHT;
				robotFrame1.heightMode = SizeMode.MATCH_HEIGHT;
				robotFrame1.horizontalAlign = Alignment.LEFT;
				robotFrame1.verticalAlign = Alignment.TOP;
				robotFrame1.scaleX = 0.15f;
				robotFrame1.scaleY = 0.13f;
				robotLayer.addFrame(robotFrame1);
				// load robot texture
				robotLayer.loadTexture(gl, context,
						robotImages[sceneIndex]);
			} catch (TextureLoadException e) {
				texturesLoaded = false;
				e.printStackTrace();
			}
			// add layers to batch
			layers.add(backgroundLayer);
			// Both layers are added even when a load failed, so later resizeSurface calls take the
			// reload branch and reloadTextures retries the missing texture.
			layers.add(robotLayer);
		} else {
			// no need to re-initialize everything, just clear out old textures
			batch.clear();
			// reload OpenGL textures
			reloadTextures(gl);
		}
		// Fixed-function setup for flat 2D sprites: no depth test, alpha blending, and GL_MODULATE
		// so the color set on the batch tints textured quads.
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glClearColor(0f, 0f, 0f, 1);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0, 0, 0, 1);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
				GL10.GL_FASTEST);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV,
				GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		// Origin at the top-left with y growing downward, so drawFrame works in screen pixels and
		// subtracting bobY raises the robot.
		GLU.gluOrtho2D(gl, 0, width, height, 0);
		// touchDown is cleared so a press from before the rebuild does not keep dragging the new
		// robot.
		sceneResetPending = false;
		touchDown = false;
		sceneReady = true;
	}

	/* Settings Were Changed, update textures */
	@Override
	public final void onPreferenceChanged(SharedPreferences prefs, String key) {
		// A null key reapplies every setting.
		if (key == null || "background".equals(key)) {
			String newColor = prefs.getString("background", "Red");
			BackgroundColor targetColor = null;
			if ("Green".equals(newColor)) {
				targetColor = BackgroundColor.GREEN;
			} else if ("Blue".equals(newColor)) {
				targetColor = BackgroundColor.BLUE;
			} else if ("Brown".equals(newColor)) {
				targetColor = BackgroundColor.BROWN;
			} else if ("Red".equals(newColor)) {
				targetColor = BackgroundColor.RED;
			}
			// The first call only refreshes sceneIndex from the current color. When the color
			// differs, sceneNeedsReset makes the next resizeSurface tear down and rebuild with the
			// new images. Unlike cycleBackground, nothing here makes drawFrame start that rebuild.
			updateScene(true);
			if (background != targetColor) {
				background = targetColor;
				sceneNeedsReset = true;
				updateScene(true);
			}
		}
		if (key == null || "robot_touch".equals(key)) {
			robotTouchEnabled = prefs.getBoolean("robot_touch", robotTouchEnabled);
		}
		if (key == null || "scene_direction".equals(key)) {
			// Left sets sceneRight to true; drawFrame compares it with sceneFlipped and flips the
			// robot frames on the next frame.
			String sceneDir = prefs.getString("scene_direction", "Right");
			if ("Left".equals(sceneDir)) {
				sceneRight = true;
			} else if ("Right".equals(sceneDir)) {
				sceneRight = false;
			}
		}
		if (key == null || "process_offsets".equals(key)) {
			processOffsets = prefs.getBoolean("process_offsets", processOffsets);
			if (!processOffsets) {
				processOffset = 0.5f;
			}
		}
		if (key == null || "robot_eye_movement".equals(key)) {
			eyeMovement = prefs.getBoolean("robot_eye_movement", eyeMovement);
		}
		if (key == null || "touch_enabled".equals(key)) {
			touchEnabled = prefs.getBoolean("touch_enabled", touchEnabled);
		}
		if (key == null || "doubletap_background".equals(key)) {
			doubleTapBackground = prefs.getBoolean("doubletap_background", doubleTapBackground);
		}
		// An unrecognized label keeps the previous fpsTarget, and the interval is recomputed
		// either way.
		if (key == null || "fps_setting".equals(key)) {
			String fps = prefs.getString("fps_setting",
					"Smooth (24 FPS)");
			if ("Maxed Out (Not Recommended)".equals(fps)) {
				fpsTarget = 60;
			} else if ("Smoothest (30 FPS)".equals(fps)) {
				fpsTarget = 30;
			} else if ("Smooth (24 FPS)".equals(fps)) {
				fpsTarget = 24;
			} else if ("Medium (20 FPS)".equals(fps)) {
				fpsTarget = 20;
			} else if ("Efficient (15 FPS)".equals(fps)) {
				fpsTarget = 15;
			} else if ("Most Efficient (10 FPS)".equals(fps)) {
				fpsTarget = 10;
			}
			// Integer milliseconds: 60 FPS gives 16 ms, 24 gives 41 ms, 15 gives 66 ms, so the
			// frame pacing lands slightly above each label.
			frameIntervalMs = 1000L / fpsTarget;
		}
		if (key == null || "transmission_quality".equals(key)) {
			String quality = prefs.getString("transmission_quality",
					"Good");
			if ("Perfect".equals(quality)) {
				transmissionQuality = RobotCondition.PERFECT;
			} else if ("Good".equals(quality)) {
				transmissionQuality = RobotCondition.GOOD;
			} else if ("Sketchy".equals(quality)) {
				transmissionQuality = RobotCondition.SKETCHY;
			} else if ("Poor".equals(quality)) {
				transmissionQuality = RobotCondition.POOR;
			} else if ("Dirty".equals(quality)) {
				transmissionQuality = RobotCondition.DIRTY;
			}
			// PERFECT keeps the earlier flash values because drawFrame never uses them for it.
			switch (transmissionQuality) {
			case PERFECT:
				break;
			case GOOD:
				flashMaxCount = 2;
				flashMinDelay = 5000;
				flashMaxDelay = 10000;
				break;
			case SKETCHY:
				flashMaxCount = 2;
				flashMinDelay = 2000;
				flashMaxDelay = 6000;
				break;
			case POOR:
				flashMaxCount = 4;
				flashMinDelay = 1000;
				flashMaxDelay = 4000;
				break;
			case DIRTY:
				flashMaxCount = 3;
				flashMinDelay = 3000;
				flashMaxDelay = 9000;
				break;
			}
		}
		if (key == null || "travel_speed".equals(key)) {
			String speed = prefs.getString("travel_speed",
					"Medium");
			if ("Fast".equals(speed)) {
				travelSpeed = Speed.FAST;
			} else if ("Medium".equals(speed)) {
				travelSpeed = Speed.MEDIUM;
			} else if ("Slow".equals(speed)) {
				travelSpeed = Speed.SLOW;
			} else if ("Stationary".equals(speed)) {
				travelSpeed = Speed.STATIONARY;
			}
			// STATIONARY keeps the previous durations; drawFrame instead scrolls with
			// NONE_FILL_RIGHT and uses a smaller body sway.
			switch (travelSpeed) {
			case FAST:
				travelDuration = 16 * 1000;
				halfTravelDuration = travelDuration / 2;
				quarterTravelDuration = travelDuration / 4;
				reflectionDuration = 3000;
				shadowDuration = 1500;
				break;
			case MEDIUM:
				travelDuration = 60 * 1000;
				halfTravelDuration = travelDuration / 2;
				quarterTravelDuration = travelDuration / 4;
				reflectionDuration = 5000;
				shadowDuration = reflectionDuration / 2;
				break;
			case SLOW:
				travelDuration = 140 * 1000;
				halfTravelDuration = travelDuration / 2;
				quarterTravelDuration = travelDuration / 4;
				reflectionDuration = 30000;
				shadowDuration = reflectionDuration / 2;
				break;
			case STATIONARY:
				break;
			}
		}
		// Pushed on every call, whichever key changed.
		callback.setTouchEventsEnabled(touchEnabled);
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		// Only raw coordinates, press state and release time are stored here; drawFrame turns them
		// into robot pan.
		if (sceneReady) {
			if (doubleTapBackground) {
				gestureDetector.onTouchEvent(event);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				touchY = event.getY();
				touchDown = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				touchDown = false;
				// drawFrame eases the pan back to zero over releaseDelayMs from this timestamp.
				lastTouchUpTime = TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				touchX = event.getX();
				touchY = event.getY();
			}
		}
	}

	@Override
	public final void drawFrame(GL10 gl, int width, int height) {
		if (sceneReady) {
			if (texturesLoaded) {
				// flip robot frames if the scene direction changed
				if (sceneRight != sceneFlipped) {
					for (SpriteLayout frame : robotLayer.getFrames()) {
						if (frame.flipped == sceneRight) {
							frame.flip();
						}
					}
					// Toggling makes sceneFlipped equal sceneRight, so the pass runs once per
					// direction change.
					sceneFlipped = !sceneFlipped;
					sceneRight = sceneFlipped;
				}

				// Single timestamp for the whole frame, so every scroll, animation and flash check
				// uses the same time.
				frameTime = TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				gl.glMatrixMode(GL10.GL_MODELVIEW);

				// process env effects {{{

				// process flash effect {{{
				flashing = false;
				if (transmissionQuality != RobotCondition.PERFECT) {
					// The current flash window has ended. Within a burst, the next flash starts 0
					// to 499 ms later and lasts 75 to 324 ms. After flashCount flashes, a new
					// burst size of 1 to flashMaxCount is picked and the wait becomes
					// flashMinDelay plus up to flashMaxDelay-1 ms.
					if (nextFlashTime + flashDuration < frameTime) {
						if (flashCounter < flashCount) {
							flashCounter++;
							nextFlashTime = frameTime + random.nextInt(500);
							// flash live time
							flashDuration = (random.nextInt(250) + 75);
						} else {
							flashCount = random.nextInt(flashMaxCount) + 1;
							flashCounter = 0;
							nextFlashTime = frameTime + flashMinDelay + random
									.nextInt(flashMaxDelay);
							flashDuration = (random.nextInt(250) + 75);
						}
					} else {
						// flashing?
						if (frameTime > nextFlashTime) {
							flashing = true;
						}
					}
					// DIRTY inverts the result, so the dim tint and interference lines show most
					// of the time and drop out during flash windows.
					if (transmissionQuality == RobotCondition.DIRTY) {
						flashing = !flashing;
					}
					if (flashing) {
						// RGB tint between 0.85 and 1.0, picked fresh each frame so a flash
						// flickers.
						flashBrightness = random.nextFloat() * 0.15f;
						batch.setColor(0.85f + flashBrightness, 0.85f
								+ flashBrightness, 0.85f + flashBrightness,
								1.0f);
					} else {
						batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					}
				}
				// }}}

				// process scene background {{{
				// set valid clipping area for ScrollAnimator
				parallax.resetOffset().setArea(width, height);
				backgroundLayer.bindTexture(gl);
				batch.reset();

				// control transition & background drawing speed
				scrollDirection = (sceneRight ? ScrollDirection.RIGHT
						: ScrollDirection.LEFT);
				// Stationary overrides the chosen direction for every scrolled strip this frame.
				if (travelSpeed == Speed.STATIONARY) {
					scrollDirection = ScrollDirection.NONE_FILL_RIGHT;
				}

				// draw background
				backgroundLayer.drawFrame(0, width, height);

				// scroll main background - offset via home-screen parallax
				parallax.setOffsetX(
						(-processOffset * 0.6f) * 2 * (isLandscape ? height : width))
						.animate(	batch, backgroundLayer, scrollDirection,
									travelDuration, sceneStartTime, frameTime);
				backgroundLayer.drawFrame(1, width, height);

				// scroll bg layer 1 - offset via home-screen parallax
				parallax.setOffsetX(
						(-processOffset * 0.9f) * 2 * (isLandscape ? height : width))
						.animate(batch, backgroundLayer, scrollDirection,
								halfTravelDuration, sceneStartTime, frameTime);
				
				// reset parallax offsets
				parallax.resetOffset();

				// dump batches to canvas 
				batch.draw(gl);
				
				// unbind background texture / finish scene
				TextureSprite.unbindTexture(gl);
				// }}}

				// draw robot {{{
				robotLayer.bindTexture(gl);
				batch.reset();
				robotLayer.drawFrame(0, width, height); // robot drawing frame
				// Ratio of the drawn body height to its texture height, made positive by Math.abs;
				// passed to drawEffect so the parts scale with the body.
				robotScale = Math.abs((float) robotLayer.height
						/ robotLayer.texHeight);

				// common controls
				robotHeight = robotLayer.height;
				// The sign follows the facing, so each later width-based offset mirrors with the
				// robot.
				robotWidth = sceneFlipped ? -robotLayer.width : robotLayer.width;

				// bounce offset effect
				elapsedTime = frameTime - sceneStartTime;
				// Half a sine cycle over 11340 ms stays at or above zero, so the body sways to one
				// side and back: at 5670 ms it peaks at 0.12 * robotWidth, or 0.05 when
				// stationary.
				bodyBob = (travelSpeed == Speed.STATIONARY ? 0.05f : 0.12f)
						* (float) Math.sin((elapsedTime % 11340.0f)
								/ 11340.0f * Math.PI)
						* robotWidth;

				// bob line offset for single-motion
				bobY = (float) Math.sin((elapsedTime % 2000.0f) / 2000.0f
								* Math.PI * 2)
						* 0.025f
						* robotHeight;

				// robot forward tilt
				xTilt = (sceneFlipped ? -robotLayer.width : robotLayer.width)
						* -0.1f;

				// adjust robot position in landscape
				if (isLandscape) {
					// In landscape the lean is dropped and the body moves by 17% of the screen
					// width, mirrored when flipped.
					xTilt = 0;
					bodyBob -= 0.17f * (sceneFlipped ? -width : width);
				}

				// stationary shift to middle
				if (travelSpeed == Speed.STATIONARY) {
					// Moves the robot 6% of its signed width while nothing scrolls.
					bodyBob += 0.06f * robotWidth;
				}

				// {{{ process touch panning / dragging
				if (robotTouchEnabled) {
					if (touchDown) {
						// Measured from the center saved on the previous frame, so the pan chases
						// the finger and settles as the robot reaches it.
						dragDeltaX = touchX - touchCenterX;
						dragDeltaY = touchY - touchCenterY;
						// soft lock on panning
						panMaxX = width * 0.80f / 2f;
						panMinX = -width * 0.80f / 2f;
						if (isLandscape) {
							panMaxX += 0.17f * width;
							panMinX += 0.1f * width;
						}
						// Speed grows 15% per dragging frame from 0.02: 0.023 on the first frame,
						// reaching the 0.4 cap on the 22nd, so a drag starts gently and then
						// follows faster.
						dragSpeed = Math.min(dragSpeed * dragMultiplier, 0.4f);
						panX += dragSpeed * dragDeltaX;
						panY += dragSpeed * dragDeltaY;
						// hard lock on panning
						panX = Math.max(Math.min(panX, panMaxX), panMinX);
						panY = Math.max(Math.min(panY, height * 0.50f / 2f),
								-height * 0.50f / 2f);
					}
					// automatically move back to center for up to
					// $releaseDelayMs
					else if (frameTime - lastTouchUpTime < releaseDelayMs) {
						// Each frame multiplies the pan by 1 - t/releaseDelayMs, so the decay
						// compounds: the frame at t = 1000 ms keeps 80%, and from 5000 ms the next
						// branch zeroes it.
						timeSinceTouchUp = frameTime - lastTouchUpTime;
						panX *= (1.0f - ((float) timeSinceTouchUp
								/ (float) releaseDelayMs));
						panY *= (1.0f - ((float) timeSinceTouchUp
								/ (float) releaseDelayMs));
						dragMultiplier = 1.15f;
						dragSpeed = 0.02f;
					} else {
						panX = 0;
						panY = 0;
						dragMultiplier = 1.15f;
						dragSpeed = 0.02f;
					}
				} else {
					panX = 0;
					panY = 0;
					dragMultiplier = 1.15f;
					dragSpeed = 0.02f;
				}
				// }}}

				// process effects for robot layer
				// 1. draw robot body
				robotOffsetX = -(0.08f * robotWidth) + bodyBob + panX + xTilt;
				robotOffsetY = 0.3f * robotHeight - bobY + panY;
				// Effect 0 is the blink sequence, offset by -0.08 * robotWidth plus the shared
				// sway, pan, tilt and bob terms.
				robotLayer.drawEffect(0, batch, sceneStartTime, frameTime,
						robotOffsetX, robotOffsetY, width, height, robotScale);

				// draw main robot frame
				robotLayer.drawFrame(0, width, height);
				// addToBatch takes screen coordinates: the body frame's own aligned offset plus
				// sway, pan, tilt and bob.
				robotLayer.addToBatch(batch, robotLayer.offsetX + bodyBob + panX + xTilt,
						robotLayer.offsetY - bobY + panY); // no scaling

				// save robot center offsets for touch dragging
				touchCenterX = robotLayer.offsetX + bodyBob + panX + xTilt
						+ robotLayer.width / 2f;
				touchCenterY = robotLayer.offsetY - bobY + panY
						+ robotLayer.height / 2f;

				// 2. eye movement, or a static eye frame
				robotOffsetX = -(0.06f * robotWidth) + bodyBob + panX + xTilt;
				robotOffsetY = -0.31f * robotHeight - bobY + panY;
				if (eyeMovement) {
					// draw eye effect animation
					robotLayer.drawEffect(1, batch, sceneStartTime, frameTime,
							robotOffsetX, robotOffsetY, width, height, robotScale);
				} else {
					// draw static eye frame
					robotLayer.drawFrameScaled(eyeFrameIndex, width, height,
							robotScale);
					robotLayer.addToBatch(batch, robotLayer.offsetX + robotOffsetX,
							robotLayer.offsetY + robotOffsetY); // no scaling
				}

				// 3. LEDs animation
				robotOffsetX = -(0.305f * robotWidth) + bodyBob + panX + xTilt;
				robotOffsetY = 0.28f * robotHeight - bobY + panY;
				robotLayer.drawEffect(2, batch, sceneStartTime, frameTime,
						robotOffsetX, robotOffsetY, width, height, robotScale);

				// 4. antennae animation
				robotOffsetX = -(0.312f * robotWidth) + bodyBob + panX + xTilt;
				robotOffsetY = 0.084f * robotHeight - bobY + panY;
				robotLayer.drawEffect(3, batch, sceneStartTime, frameTime,
						robotOffsetX, robotOffsetY, width, height, robotScale);

				// warehouse: static frame with its own bob
				if (sceneIndex == 1) {
					// BLUE maps to sceneIndex 1, the warehouse atlases; this static extra frame
					// gets its own 1000 ms bob of 2% of robot height on top of bobY.
					robotLayer.drawFrameScaled(warehouseFrameIndex, width,
							height, robotScale);
					bobOffsetY = (float) Math.sin((elapsedTime % 1000.0f) / 1000.0f
									* Math.PI * 2)
							* 0.02f
							* robotHeight;
					robotOffsetX = 0.4f * robotWidth + bodyBob + panX + xTilt;
					robotOffsetY = -0.42f * robotHeight - bobY + panY
							+ bobOffsetY;
					robotLayer.addToBatch(batch, robotLayer.offsetX + robotOffsetX,
							robotLayer.offsetY + robotOffsetY); // no scaling
				}
				// science lab: arm animation
				else if (sceneIndex == 2) {
					robotOffsetX = 0.405f * robotWidth + bodyBob + panX + xTilt;
					robotOffsetY = -0.235f * robotHeight - bobY + panY;
					// Effect 6 is the arm sequence, used only for the science lab.
					robotLayer.drawEffect(6, batch, sceneStartTime, frameTime,
							robotOffsetX, robotOffsetY, width, height, robotScale);
				}
				// mars: tail animation
				else if (sceneIndex == 3) {
					robotOffsetX = 0.361f * robotWidth + bodyBob + panX + xTilt;
					robotOffsetY = -0.193f * robotHeight - bobY + panY;
					// Effect 4 is the tail sequence, used only for mars.
					robotLayer.drawEffect(4, batch, sceneStartTime, frameTime,
							robotOffsetX, robotOffsetY, width, height, robotScale);
				}
				// hospital: leg animation with a random scale
				else if (sceneIndex == 0) {
					// lastLegScaleChange is set to the current frame time, so a new scale between 1.0
					// and 1.8 is picked on nearly every frame.
					if (frameTime > lastLegScaleChange) {
						lastLegScaleChange = frameTime;
						legScale = 1f + (0.8f * random.nextFloat());
					}
					robotOffsetX = 0.47f * robotWidth + bodyBob + panX + xTilt;
					robotOffsetY = -0.24f * robotHeight - bobY + panY;
					// Effect 5 is the leg sequence; its scale is robotScale times 1.0 to 1.8.
					robotLayer.drawEffect(5, batch, sceneStartTime, frameTime,
							robotOffsetX, robotOffsetY, width, height, robotScale
									* legScale);
				}
				// {{{ draw robot shadow, scroll w/ background
				if (sceneIndex != 3) {
				    // Drawn in the robot pass while the parallax offset is still reset, scrolling
				    // with period shadowDuration; mars has no shadow.
				    robotLayer.drawFrame(shadowFrameIndex, width, height);
					parallax.animate(batch, robotLayer, scrollDirection,
							shadowDuration, sceneStartTime, frameTime);
				}
				// }}}

				// draw robot
				batch.draw(gl);
				// Unbinds after the robot batch is drawn, because the next pass binds the
				// background atlas again.
				TextureSprite.unbindTexture(gl);
				// }}}

				// draw additional effects {{{
				backgroundLayer.bindTexture(gl);
				batch.reset();

				// bg layer 3, scrolled
				backgroundLayer.drawFrame(3, width, height);
				// Frame 3 scrolls with quarterTravelDuration and frame 2 with reflectionDuration,
				// both without the home-screen offset.
				parallax.animate(batch, backgroundLayer, scrollDirection,
						quarterTravelDuration, sceneStartTime, frameTime);

				// bg layer 2, scrolled
				backgroundLayer.drawFrame(2, width, height);
				parallax.animate(batch, backgroundLayer, scrollDirection,
						reflectionDuration, sceneStartTime, frameTime);

				// interference lines while the signal flickers
				if (flashing) {
					// Selects the interference-line strip for the tiling below.
					backgroundLayer.drawFrame(4, width, height);

					// Alpha between 0.4 and 0.6 on white, so the lines are translucent and vary
					// per frame.
					batch.setColor(1f, 1f, 1f, 0.4f + (random.nextFloat() * 0.2f));

					// tile the line frame across the whole screen
					gridRowY = ((random.nextFloat() < 0.7 ? 0 : -5));
					while (gridRowY < height) {
						gridColX = 0;
						while (gridColX < width) {
							backgroundLayer.addToBatch(batch, gridColX, gridRowY);
							// Math.abs keeps the step positive when the sprite reports a negative
							// size.
							gridColX += Math.abs(backgroundLayer.width);
						}
						gridRowY += Math.abs(backgroundLayer.height);
					}
					// Restores opaque white after the translucent lines.
					batch.setColor(1f, 1f, 1f, 1.0f);
				}

				// dump batch to canvas
				batch.draw(gl);
				// unbind layer
				TextureSprite.unbindTexture(gl);
				// }}}

				// synchronize frame rate
				renderEndTime = TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
				// Render time of this frame; e.g. at 24 FPS a 10 ms frame sleeps 41 - 10 = 31 ms,
				// and a frame slower than the interval does not sleep.
				frameElapsed = renderEndTime - frameTime;
				if (frameElapsed < frameIntervalMs) {
					try {
						// An interrupt only ends the wait early.
						Thread.sleep(frameIntervalMs - frameElapsed);
					} catch (InterruptedException e) {
						// interrupt'd
					}
				}
			} else {
				// A texture failed to load earlier: this retries each frame and draws nothing
				// until it succeeds.
				reloadTextures(gl);
			}
		} else {
			// A rebuild requested by updateScene(false) is done here with this frame's gl handle
			// and surface size, under the same lock as the other synchronized methods.
			if (sceneResetPending) {
				synchronized (this) {
					resizeSurface(width, height, gl);
					sceneResetPending = false;
				}
			}
		}
	}
}
