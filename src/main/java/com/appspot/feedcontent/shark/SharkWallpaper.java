/*
 * Runs a virtual pet shark as a live wallpaper on top of ShakeBase. attach loads the sounds, icons
 * and saved PetState, setSize builds the size-dependent parts, and drawFrame then renders each
 * frame. drawFrame pays out queued stat gains and fires sound and stat effects tied to animation
 * frame numbers. It draws the current animation, a room slide or the room scene plus bubbles into
 * an offscreen bitmap, passes that through RippleMesh onto the screen canvas, and overlays icons,
 * three stat bars and the pet's name. handleTouch turns swipes and taps into room changes,
 * feeding, washing, healing, music, sleep and skin choice, mostly by setting currentAnimation, the
 * pending gains and targetRoom for drawFrame to act on. An optional Christmas skin package, found
 * through PackageManager, swaps in its own sprites and falling flakes when it is installed and
 * chosen.
 */
package com.appspot.feedcontent.shark;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;

import com.appspot.feedcontents.AnimatedDrawable;
import com.appspot.feedcontents.EchoRecorder;
import com.appspot.feedcontents.FrameAnimation;
import com.appspot.feedcontents.LiveWallpaperSettings;
import com.appspot.feedcontents.MainActivity;
import com.appspot.feedcontents.RippleMesh;
import com.appspot.feedcontents.ShakeBase;
import com.appspot.feedcontents.SpriteButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class SharkWallpaper extends ShakeBase {

  /**
   * Package name of the optional skin: loadChristmasSkin checks for it with PackageManager and
   * loads drawables from its resources, and the skin icon opens its market page when it is absent.
   */
  private static final String CHRISTMAS_SKIN = "com.appspot.feedcontent.shark.christmas";

  /**
   * Preference key under which the skin icon stores skinPreferred and onSharedPreferenceChanged
   * reads it back.
   */
  private static final String SKIN_PREFFERED = "skin_preffered";

  /**
   * The sound ids from here through XMASTOWN are the keys attach registers with sounds.load and
   * the code later passes to play, toggle and stop; they run 1 to 35 with no value repeated, so
   * each maps to one raw resource.
   */
  private static final int BOMB = 4;

  private static final int AHAOHO = 1;

  private static final int APTEKA = 2;

  private static final int BANG = 3;

  /**
   * Static, so the room scenes built in setSize outlive an instance and are shared by all
   * instances; keyed by drawable resource id, and setSize only adds the entries that are missing.
   */
  private static Map<Integer, FrameAnimation> sceneCache;

  private static final int COINS = 9;

  private static final int CHAIN = 8;

  private static final int FART = 15;

  private static final int GLASSBREAK = 16;

  private static final int LAUGH = 28;

  private static final int BOKS = 29;

  private static final int DANCE2 = 12;

  private static final int DANCE0 = 10;

  private static final int DANCE1 = 11;

  private static final int ILL = 19;

  private static final int NO1 = 26;

  private static final int HMMNO = 18;

  private static final int EAT = 14;

  private static final int HALLO = 17;

  private static final int DRINK1 = 13;

  private static final int WASHING = 27;

  private static final int BANAN = 30;

  private static final int CAUGH = 31;

  private static final int SLIP = 32;

  private static final int BUTTON = 6;

  private static final int BUBBLE_SOUND = 5;

  private static final int CAMERA = 7;

  private static final int INSTRPERKUSII = 20;

  private static final int INSTRSAMBA0 = 21;

  private static final int INSTRSAMBA1 = 22;

  private static final int INSTRSAMBA2 = 23;

  private static final int INSTRSAMBA3 = 24;

  private static final int INSTRSAMBA4 = 25;

  private static final int XMASLAUGH = 33;
  
  private static final int XMASSONG = 34;

  private static final int XMASTOWN = 35;

  /**
   * Lifetime in milliseconds of the crack overlay that onPlay starts; drawFrame draws it until its
   * animation has ended.
   */
  private static long crackDuration = 6000;

  /**
   * Room numbers double as indices into roomIds, and changeRoom steps through them in order and
   * wraps, so their order decides which way swipes and slides go.
   */
  private static final int ROOM_HOLKOLEDA = 0;

  private static final int ROOM_KITCHEN = 1;

  private static final int ROOM_APTEKA = 2;

  private static final int ROOM_TOILET = 3;

  private static final int ROOM_BEDROOM = 4;

  /**
   * Marks that no slide target is pending; also passed as the last FrameAnimation argument for the
   * room scenes and the dance sprites.
   */
  private static final int ROOM_NONE = -1;

  /**
   * Room 0 to 4 on screen. setSize picks it, a finished slide in drawFrame and onPlay set it, and
   * getSceneForRoom forces it to ROOM_BEDROOM while the shark sleeps.
   */
  private int currentRoom;

  /**
   * Counts drawn non-preview frames only; the arrows blink by its value modulo 10, and the record
   * icon by modulo 6 while recording.
   */
  private int frameCounter;

  /**
   * Replaced by width/3 in setSize, e.g. 240 for a 720-pixel width.
   */
  private static int swipeThreshold = 150;

  /**
   * X of the last ACTION_DOWN, compared with the ACTION_UP x to detect a swipe.
   */
  private float touchStartX;

  private Drawable particle1;

  private Drawable particle2;

  private Drawable christmasParticle1;

  private Drawable christmasParticle2;

  private Drawable crackDrawable;

  /**
   * Scratch slot reused by reset and resetParticles while they pick particle1 or particle2 for
   * each new bubble.
   */
  private Drawable currentParticle;

  private SpriteButton wallpaperIcon;

  private SpriteButton appIcon;

  private SpriteButton skinIcon;

  private SpriteButton settingsIcon;

  private SpriteButton lifeIcon;

  private SpriteButton foodIcon;

  private SpriteButton dirtyIcon;

  private SpriteButton recordIcon;

  /**
   * attach gives the arrow drawables bounds of half the button height, and drawFrame and
   * handleTouch use that bounds height to place the pet name below them.
   */
  private SpriteButton leftArrow;

  private SpriteButton rightArrow;

  private SpriteButton lampIcon;
  
  private SpriteButton beerIcon;

  private SpriteButton steckIcon;

  private SpriteButton wcIcon;

  private SpriteButton dropsIcon;

  private SpriteButton fishIcon;

  private SpriteButton needleIcon;

  private SpriteButton giftIcon;

  private SpriteButton notesIcon;
  
  private SpriteButton maracasIcon;
  
  private SpriteButton whistleIcon;

  private SpriteButton drumIcon;

  /**
   * Christmas sprites stay null unless loadChristmasSkin finds each drawable in the skin package;
   * code that picks them first checks christmasActive, and some also test for null.
   */
  private FrameAnimation christmasBombSprite;

  private FrameAnimation christmasTalkSprite;

  private FrameAnimation christmasNovoDanceSprite;

  private FrameAnimation christmasTopkaSprite;
  
  private FrameAnimation christmasLaughSprite;

  private FrameAnimation christmasSprite;

  /**
   * The standard special animations are rebuilt on every setSize call at the new size, each given
   * this object and the room it belongs to.
   */
  private FrameAnimation bombSprite;

  private FrameAnimation boxingSprite;

  private FrameAnimation laughSprite;

  private FrameAnimation bananaSprite;

  private FrameAnimation topkaSprite;

  private FrameAnimation kitchenSprite;

  private FrameAnimation kitchenRibkaSprite;

  private FrameAnimation kitchenBiraSprite;

  private FrameAnimation pharmacySprite;

  private FrameAnimation novoDanceSprite;

  private FrameAnimation badroomSprite;

  private FrameAnimation badroomGrrSprite;

  /**
   * Shown in place of the room scene while the echo recorder plays back, unless the Christmas talk
   * sprite is used instead.
   */
  private FrameAnimation idleSprite;

  /**
   * Static and package-visible, so one PetState is shared by all instances; attach or
   * onSharedPreferenceChanged creates it once and both reload it from preferences.
   */
  static PetState gameState;

  /**
   * Crack overlay made by onPlay; drawn on the screen canvas after the ripple pass until its
   * animation ends.
   */
  private AnimatedDrawable crackAnimation;

  /**
   * Drawable id of each room's default scene, indexed by room number; getSceneForRoom uses it for
   * rooms without a special case, and changeRoom takes its length as the room count.
   */
  private Integer[] roomIds;

  /**
   * Offscreen RGB_565 bitmap the size of the surface; scenes and bubbles are drawn into it through
   * canvas, and RippleMesh.draw puts it on screen.
   */
  private Bitmap background;

  private Canvas canvas;

  private Interpolator linearInterpolator = new LinearInterpolator();

  /**
   * bubbles and bubblePositions are parallel: bubble i is drawn after translating to
   * bubblePositions[i], and reset rebuilds both together with bubbleCount as their length.
   */
  private List<Drawable> bubbles = new ArrayList<Drawable>();

  private List<Drawable> particles = new ArrayList<Drawable>();

  /**
   * 20 in the normal look; reset changes it to max(width, height)/5 for the Christmas flakes, e.g.
   * 256 on a 720x1280 surface.
   */
  private int bubbleCount = 20;

  private int particleCount = 30;

  private int[][] bubblePositions;

  private int[][] particlePositions;

  private Interpolator accelerateInterpolator = new AccelerateInterpolator(1.0f);

  /**
   * Set false when a gift animation starts; onPlay then shows the crack once and sets it back to
   * true.
   */
  private boolean idle = true;

  /**
   * Created on the first record tap and cleared in attach; drawFrame shows a talking sprite while
   * it plays back.
   */
  private EchoRecorder echoRecorder = null;

  /**
   * The one animation played in place of the room scene. Most touch handlers only start one when
   * it is null, and onPlay clears it.
   */
  private FrameAnimation currentAnimation = null;

  /**
   * Room a slide is heading to, or ROOM_NONE; goToRoom sets it with transitionFrames and drawFrame
   * clears it when the slide ends.
   */
  private int targetRoom = ROOM_NONE;

  /**
   * Slide counter: goToRoom sets 10, drawFrame counts down, and -1 means no slide, which also lets
   * swipes through again.
   */
  private int transitionFrames = -1;

  /**
   * Both flags are read from preferences in onSharedPreferenceChanged; either one, together with
   * an installed skin package, makes loadChristmasSkin set christmasActive.
   */
  private boolean redirected = false;

  private boolean skinPreferred = false;

  /**
   * loadChristmasSkin also uses christmasInstalled to tell whether the skin resources are loaded
   * already; setSize clears it to force a reload at the new size.
   */
  private boolean christmasInstalled = false;

  private boolean christmasActive = false;

  /**
   * Queued stat points that drawFrame pays out one per frame.
   */
  private int pendingDirtyGain = 0;

  private int pendingHealthGain = 0;

  private int pendingFoodGain = 0;

  /**
   * Shared by the stat bars and the name text; drawFrame sets its style, colour, text size and
   * typeface each frame.
   */
  Paint paint = new Paint();

  /**
   * Bounds of the pet name as last measured in drawFrame; handleTouch uses them to hit-test taps
   * on the name, and they stay empty until the first frame is drawn.
   */
  private Rect textBounds = new Rect();

  /**
   * One random source for bubbles, ripples, random reactions and sound choices.
   */
  Random random2 = new Random();

  /**
   * Registers every sound id, loads the particle and crack drawables and all icon buttons, and
   * loads the shared PetState; scenes and sprites wait for setSize because they need the surface
   * size.
   */
  @Override
  public boolean attach(Context ctx) {
    super.attach(ctx);
    // Load sound effects
    sounds.load(HALLO, R.raw.hallo);
    sounds.load(AHAOHO, R.raw.ahaoho);
    sounds.load(APTEKA, R.raw.apteka);
    sounds.load(BANG, R.raw.bang);
    sounds.load(BOMB, R.raw.bomb);
    sounds.load(BUBBLE_SOUND, R.raw.bubble_sound);
    sounds.load(BUTTON, R.raw.button);
    sounds.load(CAMERA, R.raw.camera);
    sounds.load(CHAIN, R.raw.chain);
    sounds.load(COINS, R.raw.coins);
    sounds.load(DANCE0, R.raw.dance0);
    sounds.load(DANCE1, R.raw.dance1);
    sounds.load(DANCE2, R.raw.dance2);
    sounds.load(DRINK1, R.raw.drink1);
    sounds.load(EAT, R.raw.eat);
    sounds.load(FART, R.raw.fart);
    sounds.load(GLASSBREAK, R.raw.glassbreak);
    sounds.load(HMMNO, R.raw.hmmno);
    sounds.load(ILL, R.raw.ill);
    sounds.load(INSTRPERKUSII, R.raw.instrperkusii);
    sounds.load(INSTRSAMBA0, R.raw.instrsamba0);
    sounds.load(INSTRSAMBA1, R.raw.instrsamba1);
    sounds.load(INSTRSAMBA2, R.raw.instrsamba2);
    sounds.load(INSTRSAMBA3, R.raw.instrsamba3);
    sounds.load(INSTRSAMBA4, R.raw.instrsamba4);
    sounds.load(NO1, R.raw.no1);
    sounds.load(WASHING, R.raw.washing);
    sounds.load(LAUGH, R.raw.laugh);
    sounds.load(BOKS, R.raw.boks);
    sounds.load(SLIP, R.raw.slip);
    sounds.load(BANAN, R.raw.banan);
    sounds.load(CAUGH, R.raw.caugh);
    sounds.load(XMASLAUGH, R.raw.xmaslaugh);
    sounds.load(XMASSONG, R.raw.xmassong);
    sounds.load(XMASTOWN, R.raw.xmastown);
    // bubble particle animations
    particle1 = ctx.getResources().getDrawable(R.drawable.particle1);
    // Bounds at intrinsic size, since reset and resetParticles draw these drawables directly.
    particle1.setBounds(0, 0, particle1.getIntrinsicWidth(), particle1.getIntrinsicHeight());
    particle2 = ctx.getResources().getDrawable(R.drawable.particle2);
    particle2.setBounds(0, 0, particle2.getIntrinsicWidth(), particle2.getIntrinsicHeight());
    // game screen crack animation
    crackDrawable = ctx.getResources().getDrawable(R.drawable.crack_shark);
    crackDrawable.setBounds(0, 0, crackDrawable.getIntrinsicWidth(), crackDrawable
        .getIntrinsicHeight());
    // Setup sprites
    leftArrow = new SpriteButton();
    leftArrow.setDrawable(ctx.getResources().getDrawable(R.drawable.left));
    leftArrow.getDrawable().setBounds(0, 0, leftArrow.getWidth(), leftArrow.getHeight() / 2);
    rightArrow = new SpriteButton();
    rightArrow.setDrawable(ctx.getResources().getDrawable(R.drawable.right));
    rightArrow.getDrawable().setBounds(0, 0, rightArrow.getWidth(), rightArrow.getHeight() / 2);
    lifeIcon = new SpriteButton();
    lifeIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.life));
    foodIcon = new SpriteButton();
    foodIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.food));
    dirtyIcon = new SpriteButton();
    dirtyIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.dirty));
    wallpaperIcon = new SpriteButton();
    wallpaperIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.wallpaper));
    settingsIcon = new SpriteButton();
    settingsIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.settings));
    recordIcon = new SpriteButton();
    recordIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.record));
    lampIcon = new SpriteButton();
    lampIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.lamp));
    beerIcon = new SpriteButton();
    beerIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.beer));
    steckIcon = new SpriteButton();
    steckIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.steck));
    fishIcon = new SpriteButton();
    fishIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.fish));
    dropsIcon = new SpriteButton();
    dropsIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.kapki));
    needleIcon = new SpriteButton();
    needleIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.igla));
    giftIcon = new SpriteButton();
    giftIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.gift));
    notesIcon = new SpriteButton();
    notesIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.notesing));
    drumIcon = new SpriteButton();
    drumIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.drum));
    maracasIcon = new SpriteButton();
    maracasIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.marakas));
    whistleIcon = new SpriteButton();
    whistleIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.whistle));
    wcIcon = new SpriteButton();
    wcIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.wc));
    skinIcon = new SpriteButton();
    skinIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.skin));
    appIcon = new SpriteButton();
    appIcon.setDrawable(ctx.getResources().getDrawable(R.drawable.icon));
    // Load the pet state
    if (gameState == null) {
      gameState = new PetState();
    }
    gameState.load(PreferenceManager.getDefaultSharedPreferences(ctx));
    // Drops any recorder from an earlier attach; the record icon creates a new one on demand.
    echoRecorder = null;
    return true;
  }

  /**
   * Re-checks the skin package each time the wallpaper is running after this call, so an install
   * or removal made while it was hidden takes effect; running is updated by the base call, which
   * therefore comes first.
   */
  @Override
  public void setActive(boolean isActive) {
    super.setActive(isActive);
    if (running) {
      loadChristmasSkin();
    }
  }

  /**
   * Recomputes christmasInstalled and christmasActive. initSkins keeps whether the package was
   * seen at the last check, so the skin sprites and flakes load only when it goes from absent to
   * installed, built at the current width and height. needsReload keeps the previous active state
   * for the bubble rebuild at the end.
   */
  private void loadChristmasSkin() {
    boolean initSkins = christmasInstalled;
    boolean needsReload = christmasActive;
    christmasActive = false;
    christmasInstalled = true;
    try {
      // Throws NameNotFoundException when the package is absent, so reaching the next statement
      // means it is installed.
      context.getPackageManager().getPackageInfo(CHRISTMAS_SKIN, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      christmasInstalled = false;
    }
    if (!initSkins && christmasInstalled) {
      Resources christmasResources = null;
      try {
        christmasResources = context.getPackageManager().getResourcesForApplication(CHRISTMAS_SKIN);
      } catch (Exception e) {
        christmasInstalled = false;
      }
      if (christmasResources != null) {
        // getIdentifier returns 0 for a name the skin lacks, leaving that sprite null while the
        // others still load.
        int resId = christmasResources.getIdentifier("holkoleda0", "drawable", CHRISTMAS_SKIN);
        if (resId > 0) {
          // Replaces room 0's scene, so it gets the null and ROOM_NONE arguments the scenes in
          // setSize use.
          christmasSprite = new FrameAnimation(christmasResources, resId, 4, 150, true, 0, width, height, null, ROOM_NONE);
        }
        resId = christmasResources.getIdentifier("holkoledabomb0", "drawable", CHRISTMAS_SKIN);
        if (resId > 0) {
          christmasBombSprite = new FrameAnimation(christmasResources, resId, 15, 150, false, 0, width, height,
              this, ROOM_HOLKOLEDA);
        }
        resId = christmasResources.getIdentifier("holkoleda3", "drawable", CHRISTMAS_SKIN);
        if (resId > 0) {
          christmasTalkSprite = new FrameAnimation(christmasResources, resId, 6, 150, false, 1, width, height,
              this, ROOM_HOLKOLEDA);
        }
        resId = christmasResources.getIdentifier("holkoledanovodance0", "drawable", CHRISTMAS_SKIN);
        if (resId > 0) {
          christmasNovoDanceSprite = new FrameAnimation(christmasResources, resId, 5, 150, false, 0, width, height,
              this, ROOM_NONE);
        }
        resId = christmasResources.getIdentifier("holkoledatopka0", "drawable", CHRISTMAS_SKIN);
        if (resId > 0) {
          christmasTopkaSprite = new FrameAnimation(christmasResources, resId, 8, 150, false, 0, width, height,
              this, ROOM_HOLKOLEDA);
        }
        resId = christmasResources.getIdentifier("holkoleda4", "drawable", CHRISTMAS_SKIN);
        if (resId > 0) {
          christmasLaughSprite = new FrameAnimation(christmasResources, resId, 2, 150, false, 2, width, height,
              this, ROOM_HOLKOLEDA);
        }
        
        resId = christmasResources.getIdentifier("particle1", "drawable", CHRISTMAS_SKIN);
        if (resId > 0) {
          christmasParticle1 = christmasResources.getDrawable(resId);
          christmasParticle1.setBounds(0, 0, christmasParticle1.getIntrinsicWidth(), christmasParticle1
              .getIntrinsicHeight());
        }
        resId = christmasResources.getIdentifier("particle2", "drawable", CHRISTMAS_SKIN);
        if (resId > 0) {
          christmasParticle2 = christmasResources.getDrawable(resId);
          christmasParticle2.setBounds(0, 0, christmasParticle2.getIntrinsicWidth(), christmasParticle2
              .getIntrinsicHeight());
        }
      }
    }
    // Active needs the package plus either the redirect flag or the user's skin preference.
    if (christmasInstalled && (redirected || skinPreferred)) {
      christmasActive = true;
    }
    // Rebuilds bubbles for the new look only when the active state changed. needsInit makes
    // drawFrame skip frames during the rebuild, and the check avoids nesting inside setSize,
    // which already holds needsInit.
    if (needsReload != christmasActive && !needsInit) {
      needsInit = true;
      reset();
      needsInit = false;
    }
  }

  /**
   * Renders one frame: game effects first, then the offscreen picture, ripple, overlay and the HUD
   * on c.
   */
  @Override
  public void drawFrame(Canvas c, boolean isPreview) {
    // Frames are skipped until setSize finishes and while a reset or room change holds
    // needsInit.
    if (!running || needsInit) {
      return;
    }

    // Each pending gain is paid out one point per frame. A steak adds 30 to pendingFoodGain, so
    // hunger rises by 1 on each of the next 30 frames.
    if (pendingDirtyGain > 0) {
      pendingDirtyGain--;
      gameState.setDirty(gameState.getDirty() + 1);
    }

    if (pendingFoodGain > 0) {
      pendingFoodGain--;
      gameState.setHunger(gameState.getHunger() + 1);
    }

    if (pendingHealthGain > 0) {
      pendingHealthGain--;
      gameState.setHealth(gameState.getHealth() + 1);
    }

    // kitchen sound
    if ((currentAnimation == kitchenSprite || currentAnimation == kitchenRibkaSprite)
        && currentAnimation.getFrameIndex() == 6) {
      // Both meals play the eat sound when their animation is on frame index 6.
      sounds.play(EAT, 0, false);
    }

    // boom
    if (currentAnimation == bombSprite && currentAnimation.getFrameIndex() == 8) {
      // The bomb on frame index 8 costs 10 health, 5 hunger and 15 dirty, each floored at 0; e.g.
      // health 7 becomes 0 and dirty 40 becomes 25.
      sounds.play(BOMB, 0, false);
      if (gameState.getHealth() > 9) {
        gameState.setHealth(gameState.getHealth() - 10);
      }
      else {
        gameState.setHealth(0);
      }
      if (gameState.getHunger() > 4) {
        gameState.setHunger(gameState.getHunger() - 5);
      }
      else {
        gameState.setHunger(0);
      }
      if (gameState.getDirty() > 14) {
        gameState.setDirty(gameState.getDirty() - 15);
      }
      else {
        gameState.setDirty(0);
      }
    }

    // punch
    if (currentAnimation == boxingSprite && currentAnimation.getFrameIndex() == 6) {
      // The punch on frame index 6 costs 10 health, floored at 0.
      sounds.play(BOKS, 0, false);
      if (gameState.getHealth() > 9) {
        gameState.setHealth(gameState.getHealth() - 10);
      }
      else {
        gameState.setHealth(0);
      }
    }

    // fall
    if (currentAnimation == bananaSprite) {
      // Banana: peel sound on frame 3, slip sounds on 4 and 6, and frame 6 also costs 10 health,
      // floored at 0.
      if (currentAnimation.getFrameIndex() == 3) {
        sounds.play(BANAN, 0, false);
      }
      else if (currentAnimation.getFrameIndex() == 4) {
        sounds.play(SLIP, 0, false);
      }
      else if (currentAnimation.getFrameIndex() == 6) {
        sounds.play(SLIP, 0, false);
        if (gameState.getHealth() > 9) {
          gameState.setHealth(gameState.getHealth() - 10);
        }
        else {
          gameState.setHealth(0);
        }
      }
    }

    // Random NO
    if (currentRoom == ROOM_HOLKOLEDA && currentAnimation == null && random2.nextInt(1000) == 0) {
      // About one idle frame in 1000 in room 0 starts a mishap: case 0 boxing, case 1 banana, case
      // 2 bomb. With the skin active only case 2 starts anything, using the Christmas bomb, yet
      // NO1 plays in every case.
      switch (random2.nextInt(3)) {
      case 0:
        if (!christmasActive) {
          currentAnimation = boxingSprite;
        }
        break;
      case 1:
        if (!christmasActive) {
          currentAnimation = bananaSprite;
        }
        break;
      default:
        if (christmasActive) {
          currentAnimation = christmasBombSprite;
        }
        else {
          currentAnimation = bombSprite;
        }
      }
      sounds.play(NO1, 0, false);
    }

    // Scenes, bubbles and particles go into the offscreen background bitmap through canvas.
    // RippleMesh.draw(c, background) is what puts that picture on c. Icons, bars and the name are
    // drawn on c after it.
    if (currentAnimation != null) {
      // Priority: a running animation replaces the room scene, then echo playback shows a talking
      // sprite, and only otherwise is the room scene or a slide drawn.
      currentAnimation.draw(canvas);
    }
    else if (echoRecorder != null && echoRecorder.isPlaying()) {
      if (christmasActive && christmasTalkSprite != null) {
        christmasTalkSprite.draw(canvas);
      }
      else {
        idleSprite.draw(canvas);
      }
    }
    else if (sceneCache != null) {
      if (targetRoom >= 0) {
        // Draw transition between rooms
        FrameAnimation currentScene = getSceneForRoom(currentRoom);
        FrameAnimation targetScene = getSceneForRoom(targetRoom);
        // goToRoom sets 10, so this is true on the second frame of a slide, when a burst of rising
        // particles and the bubble sound start.
        if (transitionFrames == 9) {
          resetParticles();
          sounds.play(BUBBLE_SOUND, 0, false);
        }
        // Counts down through 9 to 0, one drawn slide step per frame; the frame after step 0 ends
        // the slide without drawing a scene.
        transitionFrames--;
        if (transitionFrames < 0) {
          transitionFrames = -1;
          // Commits the room and puts the old room's scene back at offset 0 so it is aligned when
          // it is shown again.
          currentRoom = targetRoom;
          targetRoom = ROOM_NONE;
          currentScene.setPosition(0, width, height);
        }
        else {
          // Slides leftward when moving to a higher room, except on the wrap from 0 to 4, and also
          // on the wrap from 4 to 0, so the rooms behave as one strip. With width 720 and
          // transitionFrames 5 the current scene gets -360 and 360 and the target 360 and 1080; at
          // 0 the target reaches 0 and 720.
          if ((currentRoom < targetRoom && !(currentRoom == ROOM_HOLKOLEDA && targetRoom == ROOM_BEDROOM))
              || (currentRoom == ROOM_BEDROOM && targetRoom == ROOM_HOLKOLEDA)) {
            currentScene.setPosition((-(10 - transitionFrames) * width / 10), width
                - ((10 - transitionFrames) * width / 10), height);
            targetScene.setPosition((width - ((10 - transitionFrames) * width / 10)), (width + transitionFrames
                * width / 10), height);
          }
          else {
            // Mirror case: with width 720 and transitionFrames 5 the current scene gets 360 and
            // 1080 and the target -360 and 360.
            currentScene.setPosition(((10 - transitionFrames) * width / 10), (width + ((10 - transitionFrames)
                * width / 10)), height);
            targetScene.setPosition((-transitionFrames * width / 10), ((10 - transitionFrames) * width / 10), height);
          }
          currentScene.draw(canvas);
          targetScene.draw(canvas);
        }
      }
      else {
        // setSize loads only the room 0 and sleeping scenes in preview, so preview draws room 0;
        // getSceneForRoom still swaps in the sleeping scene while the shark sleeps.
        if (isPreview) {
          getSceneForRoom(ROOM_HOLKOLEDA).draw(canvas);
        }
        else {
          getSceneForRoom(currentRoom).draw(canvas);
        }
      }
    }
    // Draw bubbles and particles
    for (int i = 0; i < bubbleCount; i++) {
      // The canvas is translated to the bubble's start position and restored afterwards, so each
      // bubble draws relative to that point.
      Drawable d = bubbles.get(i);
      canvas.save();
      canvas.translate(bubblePositions[i][0], bubblePositions[i][1]);
      d.draw(canvas);
      canvas.restore();
    }
    // Loops on the list size rather than particleCount; resetParticles fills the list and
    // particlePositions together.
    for (int i = 0; i < particles.size(); i++) {
      Drawable d = particles.get(i);
      canvas.save();
      canvas.translate(particlePositions[i][0], particlePositions[i][1]);
      d.draw(canvas);
      canvas.restore();
    }

    // Update ripples and draw game screen
    if (random2.nextInt(25) == 0) {
      RippleMesh.disturb(random2.nextInt(width), random2.nextInt(height));
    }
    RippleMesh.step();
    RippleMesh.draw(c, background);

    // Draw game screen glass crack effect
    if (crackAnimation != null && !crackAnimation.getAnimation().hasEnded()) {
      // Drawn on c after the ripple pass, so the crack sits above the rippled scene.
      crackAnimation.draw(c);
    }

    // Draw settings icon
    settingsIcon.draw(c, width - settingsIcon.getWidth() - 10, 10);

    if (!isPreview) {

      // Draw wallpaper icon
      if (!MyApplication.hideWallpaperButton) {
        wallpaperIcon.draw(c, 10, 10);
      }

      // Top of the arrow row, 20 pixels below the wallpaper icon's height.
      final int vPad = wallpaperIcon.getHeight() + 20;

      // Draw navigation icons / arrows
      frameCounter++;
      // Arrows show for 5 frames and hide for the next 5.
      if ((frameCounter % 10) < 5) {
        int x = width - rightArrow.getWidth() - 10;
        rightArrow.draw(c, x, vPad);
        leftArrow.draw(c, 10, vPad);
      }

      // Three icon rows around the middle; with height 1280 and a 100-pixel record icon they are
      // at 540, 660 and 780.
      final int lHeight = height / 2 - recordIcon.getHeight();
      final int mHeight = height / 2 + 20;
      final int rHeight = height / 2 + recordIcon.getHeight() + 40;
      final int iconX = 10;
      switch (currentRoom) {
      default:
        break;
      case ROOM_KITCHEN:
        fishIcon.draw(c, iconX, rHeight);
        steckIcon.draw(c, iconX, lHeight);
        beerIcon.draw(c, iconX, mHeight);
        break;
      case ROOM_APTEKA:
        needleIcon.draw(c, iconX, height / 2 + 20);
        break;
      case ROOM_TOILET:
        dropsIcon.draw(c, iconX, rHeight);
        wcIcon.draw(c, width - wcIcon.getWidth() - 10, rHeight);
        break;
      case ROOM_HOLKOLEDA:
        // The skin and app icons share one spot and only one is shown, chosen by christmasActive;
        // handleTouch treats a tap on either the same way.
        if (christmasActive) {
          appIcon.draw(c, iconX, vPad + leftArrow.getHeight() + 10);
        }
        else {
          skinIcon.draw(c, iconX, vPad + leftArrow.getHeight() + 10);
        }

        whistleIcon.draw(c, iconX, lHeight);
        maracasIcon.draw(c, iconX, mHeight);
        drumIcon.draw(c, iconX, rHeight);

        giftIcon.draw(c, width - giftIcon.getWidth(), mHeight);
        notesIcon.draw(c, width - giftIcon.getWidth(), rHeight);

        // While recording, the record icon blinks, shown when frameCounter modulo 6 is 3 to 5.
        if (echoRecorder == null || !echoRecorder.isRecording() || frameCounter % 6 >= 3) {
          recordIcon.draw(c, width - recordIcon.getWidth() - 10, lHeight);
        }
        break;
      case ROOM_BEDROOM:
        lampIcon.draw(c, iconX, rHeight);
        break;
      }
    }

    // Draw bars
    paint.setStyle(Paint.Style.FILL);
    paint.setAlpha(100);
    int bpHeight;

    // Each bar is a rectangle behind its icon, filled from the bottom by the level; bpHeight is
    // the unfilled top. For an 80-pixel icon and health 75, bpHeight is 20, so y 30 to 90 is
    // filled in green.
    paint.setColor(colorForLevel(gameState.getHealth()));
    bpHeight = (100 - gameState.getHealth()) * lifeIcon.getHeight() / 100;
    c.drawRect(width / 2 - lifeIcon.getWidth() / 2, 10 + bpHeight, width / 2 + lifeIcon.getWidth() / 2, 10
        + lifeIcon.getHeight(), paint);
    lifeIcon.draw(c, width / 2 - lifeIcon.getWidth() / 2, 10);

    paint.setColor(colorForLevel(gameState.getHunger()));
    bpHeight = (100 - gameState.getHunger()) * foodIcon.getHeight() / 100;
    // The hunger bar sits left of the health icon and the dirty bar right of it, each 20 pixels
    // away.
    c.drawRect(width / 2 - foodIcon.getWidth() * 3 / 2 - 20, 10 + bpHeight,
        width / 2 - foodIcon.getWidth() / 2 - 20, 10 + foodIcon.getHeight(), paint);
    foodIcon.draw(c, width / 2 - foodIcon.getWidth() * 3 / 2 - 20, 10);

    paint.setColor(colorForLevel(gameState.getDirty()));
    bpHeight = (100 - gameState.getDirty()) * dirtyIcon.getHeight() / 100;
    c.drawRect(width / 2 + dirtyIcon.getWidth() / 2 + 20, 10 + bpHeight,
        width / 2 + dirtyIcon.getWidth() * 3 / 2 + 20, 10 + dirtyIcon.getHeight(), paint);
    dirtyIcon.draw(c, width / 2 + dirtyIcon.getWidth() / 2 + 20, 10);

    paint.setColor(Color.GREEN);
    paint.setTextSize(36.0f);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    // The measured bounds stay in textBounds for the name hit test in handleTouch.
    paint.getTextBounds(gameState.getPetName(), 0, gameState.getPetName().length(), textBounds);
    // Centred horizontally, with its baseline at the bottom of the arrows' drawable bounds.
    c.drawText(gameState.getPetName(), (width - textBounds.width()) / 2,
        wallpaperIcon.getHeight() + 20 + leftArrow.getDrawable().getBounds().height(), paint);
  }

  /**
   * Above 50 is green, 11 to 50 yellow and 10 or less red; e.g. 50 gives yellow and 10 gives red.
   */
  private static int colorForLevel(int level) {
    if (level > 50) {
      return Color.GREEN;
    }
    else if (level <= 10) {
      return Color.RED;
    }
    return Color.YELLOW;
  }

  /**
   * A sleeping shark always gets the bedroom2 scene, and currentRoom is forced to ROOM_BEDROOM as
   * a side effect. Otherwise the pharmacy and toilet switch scenes at a threshold of 10, and other
   * rooms use roomIds, with the Christmas scene for room 0 when the skin is active. The default
   * branch indexes roomIds, so room must be 0 to 4.
   */
  private FrameAnimation getSceneForRoom(int room) {
    FrameAnimation scene = null;
    if (gameState.getSleeps()) {
      scene = sceneCache.get(R.drawable.bedroom2);
      currentRoom = ROOM_BEDROOM;
    }
    else {
      switch (room) {
      default:
        if (christmasActive && room == ROOM_HOLKOLEDA && christmasSprite != null) {
          scene = christmasSprite;
        }
        else {
          scene = sceneCache.get(roomIds[room]);
        }
        break;
      case ROOM_APTEKA:
        // Health 11 or more shows apteka6; 10 or less shows apteka0.
        if (gameState.getHealth() > 10) {
          scene = sceneCache.get(R.drawable.apteka6);
        }
        else {
          scene = sceneCache.get(R.drawable.apteka0);
        }
        break;
      case ROOM_TOILET:
        // A dirty value above 10 shows badroom0; 10 or less shows badroomdirty0.
        if (gameState.getDirty() > 10) {
          scene = sceneCache.get(R.drawable.badroom0);
        }
        else {
          scene = sceneCache.get(R.drawable.badroomdirty0);
        }
        break;
      }
    }
    return scene;
  }

  /**
   * Rebuilds the rising particles and the bubble list for the current look and size: Christmas
   * flakes fall from above the top, normal bubbles rise in a loop. Several nextInt bounds come
   * from height/4 or height/5, so it needs a height of at least 5, and setSize must have set the
   * size first.
   */
  @Override
  public void reset() {
    resetParticles();
    bubbles.clear();
    if (christmasActive) {
      bubbleCount = Math.max(width, height) / 5;
      bubblePositions = new int[bubbleCount][];
      for (int i = 0; i < bubbleCount; i++) {
        // Each flake's period, e.g. 12800 to 19199 ms for height 1280, with a random start phase
        // inside it.
        int duration = height * 10 + random2.nextInt(height * 5);
        int offset = random2.nextInt(duration);
        // AnimationSet(false) lets each child keep its own interpolator: linear for motion and
        // rotation, accelerating for the shrink.
        AnimationSet as = new AnimationSet(false);
        Drawable bubble = random2.nextBoolean() ? christmasParticle1 : christmasParticle2;
        // Drifts sideways by up to height/8 either way while falling its own height plus the
        // screen height, from just above the top edge to the bottom.
        Animation moving = new TranslateAnimation(0, height / 8 - random2.nextInt(height / 4), 0, height
            + bubble.getIntrinsicHeight());
        moving.setDuration(duration);
        moving.setInterpolator(linearInterpolator);
        moving.setRepeatCount(Animation.INFINITE);
        moving.initialize(10, 10, 10, 10);
        bubblePositions[i] = new int[] { random2.nextInt(width), -bubble.getIntrinsicHeight() };
        // Turns from one random angle to another about the drawable's centre.
        Animation rotating = new RotateAnimation(random2.nextInt(360), random2.nextInt(360), bubble
            .getIntrinsicWidth() / 2, bubble.getIntrinsicHeight() / 2);
        rotating.setDuration(duration);
        rotating.setInterpolator(linearInterpolator);
        rotating.setRepeatCount(Animation.INFINITE);
        rotating.initialize(10, 10, 10, 10);
        // Shrinks to 5% on an accelerating curve, so most of the shrinking happens late in each
        // fall.
        Animation scaling = new ScaleAnimation(1.0f, 0.05f, 1.0f, 0.05f, bubble.getIntrinsicWidth() / 2, bubble
            .getIntrinsicHeight() / 2);
        scaling.setDuration(duration);
        scaling.setInterpolator(accelerateInterpolator);
        scaling.setRepeatCount(Animation.INFINITE);
        scaling.initialize(10, 10, 10, 10);
        as.addAnimation(scaling);
        as.addAnimation(rotating);
        as.addAnimation(moving);
        rotating.setStartOffset(offset);
        moving.setStartOffset(offset);
        scaling.setStartOffset(offset);
        as.setRepeatCount(Animation.INFINITE);
        // A further delay of up to height*5 ms staggers when the flakes start.
        as.setStartOffset(random2.nextInt(height * 5));
        as.startNow();
        bubbles.add(new AnimatedDrawable(bubble, as));
      }

    }
    else {
      bubbleCount = 20;
      bubblePositions = new int[bubbleCount][];
      for (int i = 0; i < bubbleCount; i++) {
        if (random2.nextBoolean()) {
          currentParticle = particle1;
        }
        else {
          currentParticle = particle2;
        }
        // Animate particle
        Animation anim = new TranslateAnimation(0, height / 10 - random2.nextInt(height / 5), height
            + currentParticle.getIntrinsicHeight(), 0);
        // Period for height 1280 is 6400 to 10239 ms; the start offset of up to height*20 ms
        // staggers first appearances.
        anim.setDuration(height * 5 + random2.nextInt(height * 3));
        anim.setRepeatCount(Animation.INFINITE);
        anim.initialize(10, 10, 10, 10);
        anim.setInterpolator(linearInterpolator);
        bubblePositions[i] = new int[] { random2.nextInt(width), -currentParticle.getIntrinsicHeight() };
        bubbles.add(new AnimatedDrawable(currentParticle, anim));
        anim.setStartOffset(random2.nextInt(height * 20));
        anim.startNow();
      }

    }
  }

  /**
   * Builds particleCount one-shot bubbles like those in reset but faster, 2 to 5 times height in
   * ms, each starting within height ms. drawFrame calls it on the second frame of each slide,
   * giving a burst. It uses the normal particle drawables in both looks.
   */
  private void resetParticles() {
    particles.clear();
    particlePositions = new int[particleCount][];
    for (int i = 0; i < particleCount; i++) {
      if (random2.nextBoolean()) {
        currentParticle = particle1;
      }
      else {
        currentParticle = particle2;
      }
      Animation anim = new TranslateAnimation(0, height / 10 - random2.nextInt(height / 5), height
          + currentParticle.getIntrinsicHeight(), 0);
      anim.setDuration(height * 2 + random2.nextInt(height * 3));
      // Repeat count 0, so each particle rises once and then ends.
      anim.setRepeatCount(0);
      anim.initialize(10, 10, 10, 10);
      anim.setInterpolator(linearInterpolator);
      particlePositions[i] = new int[] { random2.nextInt(width), -currentParticle.getIntrinsicHeight() };
      particles.add(new AnimatedDrawable(currentParticle, anim));
      anim.setStartOffset(random2.nextInt(height));
      anim.startNow();
    }
  }

  /**
   * Rebuilds everything size-dependent while needsInit keeps drawFrame out: cached scenes, special
   * sprites, bubbles, ripple grid, offscreen bitmap and skin sprites, and it picks the start room.
   */
  @Override
  public void setSize(int width, int height, boolean preview) {
    needsInit = true;
    swipeThreshold = width / 3;
    this.width = width;
    this.height = height;
    // Set up images
    if (background != null) {
      // The old bitmap is released here; a new one is made near the end once its size is known.
      background.recycle();
      background = null;
    }
    if (sceneCache == null) {
      // room scenes
      sceneCache = new HashMap<Integer, FrameAnimation>(5);
    }
    // Entries present from an earlier call are reused as they are; only missing scenes are built.
    if (sceneCache.get(R.drawable.bedroom2) == null) {
      sceneCache.put(R.drawable.bedroom2, new FrameAnimation(context.getResources(), R.drawable.bedroom2, 2, 250, true, 0,
          this.width, height, null, ROOM_NONE));
    }
    if (sceneCache.get(R.drawable.holkoleda0) == null) {
      sceneCache.put(R.drawable.holkoleda0, new FrameAnimation(context.getResources(), R.drawable.holkoleda0, 2, 150, true, 0,
          this.width, height, null, ROOM_NONE));
    }
    // Preview builds only the room 0 and sleeping scenes above.
    if (!preview) {
      if (sceneCache.get(R.drawable.apteka6) == null) {
        sceneCache.put(R.drawable.apteka6, new FrameAnimation(context.getResources(), R.drawable.apteka6, 2, 250, true, 0,
            this.width, height, null, ROOM_NONE));
      }
      if (sceneCache.get(R.drawable.apteka0) == null) {
        sceneCache.put(R.drawable.apteka0, new FrameAnimation(context.getResources(), R.drawable.apteka0, 2, 250, true, 0,
            this.width, height, null, ROOM_NONE));
      }
      if (sceneCache.get(R.drawable.badroom0) == null) {
        sceneCache.put(R.drawable.badroom0, new FrameAnimation(context.getResources(), R.drawable.badroom0, 2, 250, true, 0,
            this.width, height, null, ROOM_NONE));
      }
      if (sceneCache.get(R.drawable.badroomdirty0) == null) {
        sceneCache.put(R.drawable.badroomdirty0, new FrameAnimation(context.getResources(), R.drawable.badroomdirty0, 2,
            250, true, 0, this.width, height, null, ROOM_NONE));
      }
      if (sceneCache.get(R.drawable.bedroom0) == null) {
        sceneCache.put(R.drawable.bedroom0, new FrameAnimation(context.getResources(), R.drawable.bedroom0, 2, 250, true, 0,
            this.width, height, null, ROOM_NONE));
      }
      if (sceneCache.get(R.drawable.kitchen0) == null) {
        sceneCache.put(R.drawable.kitchen0, new FrameAnimation(context.getResources(), R.drawable.kitchen0, 2, 250, true, 0,
            this.width, height, null, ROOM_NONE));
      }
    }
    // Order matches the room constants: 0 main room, 1 kitchen, 2 pharmacy, 3 toilet, 4 bedroom.
    roomIds = new Integer[] { R.drawable.holkoleda0, R.drawable.kitchen0, R.drawable.apteka6, R.drawable.badroom0,
        R.drawable.bedroom0 };
    currentRoom = ROOM_HOLKOLEDA;

    // Start in the room that needs most attention
    int value = 20;
    // Starts in room 0 unless a stat is below 20, then in the room of the lowest, checked as
    // dirty, health, hunger with a strict less-than so ties keep the earlier room. E.g. dirty 15,
    // health 15, hunger 30 starts in the toilet; hunger 5 would start in the kitchen.
    if (gameState.getDirty() < value) {
      value = gameState.getDirty();
      currentRoom = ROOM_TOILET;
    }
    if (gameState.getHealth() < value) {
      value = gameState.getHealth();
      currentRoom = ROOM_APTEKA;
    }
    if (gameState.getHunger() < value) {
      value = gameState.getHunger();
      currentRoom = ROOM_KITCHEN;
    }

    // Special animations
    bombSprite = new FrameAnimation(context.getResources(), R.drawable.holkoledabomb0, 15, 150, false, 0, this.width,
        height, this, ROOM_HOLKOLEDA);
    topkaSprite = new FrameAnimation(context.getResources(), R.drawable.holkoledatopka0, 9, 150, false, 0, this.width,
        height, this, ROOM_HOLKOLEDA);
    boxingSprite = new FrameAnimation(context.getResources(), R.drawable.holboks0, 13, 150, false, 0, this.width,
        height, this, ROOM_HOLKOLEDA);
    bananaSprite = new FrameAnimation(context.getResources(), R.drawable.holbanan0, 8, 150, false, 0, this.width,
        height, this, ROOM_HOLKOLEDA);
    laughSprite = new FrameAnimation(context.getResources(), R.drawable.holsharklaugh0, 2, 150, false, 2, this.width,
        height, this, ROOM_HOLKOLEDA);
    kitchenRibkaSprite = new FrameAnimation(context.getResources(), R.drawable.sharkkitchanribka0, 10, 200, false, 0,
        this.width, height, this, ROOM_KITCHEN);
    kitchenSprite = new FrameAnimation(context.getResources(), R.drawable.kitchen1, 10, 200, false, 0, this.width,
        height, this, ROOM_KITCHEN);
    kitchenBiraSprite = new FrameAnimation(context.getResources(), R.drawable.sharkkitchanbira0, 12, 150, false, 0,
        this.width, height, this, ROOM_KITCHEN);
    badroomSprite = new FrameAnimation(context.getResources(), R.drawable.badroom2, 6, 200, false, 2, this.width,
        height, this, ROOM_TOILET);
    pharmacySprite = new FrameAnimation(context.getResources(), R.drawable.apteka2, 4, 300, false, 0, this.width,
        height, this, ROOM_APTEKA);
    idleSprite = new FrameAnimation(context.getResources(), R.drawable.holkoleda2, 3, 200, false, 1, this.width, height,
        this, ROOM_HOLKOLEDA);
    novoDanceSprite = new FrameAnimation(context.getResources(), R.drawable.holkoledanovodance0, 5, 100, false, 0,
        this.width, height, this, ROOM_NONE);
    badroomGrrSprite = new FrameAnimation(context.getResources(), R.drawable.sharkbadroomgrr0, 10, 150, false, 0,
        this.width, height, this, ROOM_TOILET);
    // Setup particles
    reset();
    // Setup ripple effect
    RippleMesh.setup(width, height, Math.max(width, height) / 360);
    // RGB_565 has no alpha channel, which suits an opaque full-screen picture.
    background = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    canvas = new Canvas(background);
    // Clearing this makes loadChristmasSkin reload the skin sprites at the new width and height.
    christmasInstalled = false;
    loadChristmasSkin();
    // Only from here on may drawFrame render.
    needsInit = false;
    sounds.play(HALLO, 0, false);
  }

  @Override
  public void release() {
    if (sceneCache != null) {
      for (FrameAnimation scene : sceneCache.values()) {
      }
    }
    // Releases the sound pool and asks the VM for a garbage collection.
    sounds.release();
    System.gc();
  }

  @Override
  public void updateSensor(float value) {
    // Not implemented
  }

  /**
   * Steps one room left or right with wrap-around over roomIds: left from 0 goes to 4, right from
   * 4 goes to 0.
   */
  private void changeRoom(boolean left) {
    if (left) {
      int r;
      if (currentRoom > 0) {
        r = currentRoom - 1;
      }
      else {
        r = roomIds.length - 1;
      }
      goToRoom(r);
    }
    else {
      int r;
      if (currentRoom < roomIds.length - 1) {
        r = currentRoom + 1;
      }
      else {
        r = 0;
      }
      goToRoom(r);
    }
  }

  /**
   * ACTION_UP may complete a swipe; ACTION_DOWN records the start x, disturbs the ripple, vibrates
   * and then tests the hit areas; ACTION_MOVE only disturbs the ripple.
   */
  @Override
  public void handleTouch(MotionEvent event, boolean isPreview) {

    // Handle swipes
    if (event.getAction() == MotionEvent.ACTION_UP && !isPreview && transitionFrames < 0) {
      // A swipe counts when the finger moves more than swipeThreshold, width/3; moving right gives
      // a negative xDiff and goes to the previous room. Swipes are ignored in preview and during a
      // slide.
      final float xDiff = touchStartX - event.getX();
      if (Math.abs(xDiff) > swipeThreshold) {
        changeRoom(xDiff < 0);
      }
    }

    // Handle button hits
    if (event.getAction() == MotionEvent.ACTION_DOWN) {

      // Kept for the swipe test on the following ACTION_UP.
      touchStartX = event.getX();

      // Disturb ripple effect
      RippleMesh.disturb((int) event.getX(), (int) event.getY());

      // Vibrate on touch
      if (vibrationEnabled) {
        // A 30 ms tap vibration when vibration is enabled and a vibrator exists.
        if (sounds.getVibrator() != null) {
          sounds.getVibrator().vibrate(30);
        }
      }

      // Touch on the shark in the middle of the screen

      if (event.getX() > (width / 4) && event.getX() < (width * 3 / 4) && event.getY() > (height / 4)
          && event.getY() < (height * 3 / 4)) {
        // The shark area is the middle half in both directions, e.g. x between 180 and 540 and y
        // between 320 and 960 on 720x1280.
        if (!gameState.getSleeps()) {
          // Speed up animations of the scene shown: preview shows room 0, the only room it loads
          getSceneForRoom(isPreview ? ROOM_HOLKOLEDA : currentRoom).speedUp();
          // Sound effects
          switch (random2.nextInt(6)) {
          // Six outcomes: 0 a hmm sound, 1 a bang, 2 the laugh animation if room 0 is idle, 3 to 5
          // nothing.
          case 0:
            sounds.play(HMMNO, 0, false);
            break;
          case 1:
            sounds.play(BANG, 0, false);
            break;
          case 2:
            if (currentAnimation == null && currentRoom == ROOM_HOLKOLEDA) {
              if (christmasActive) {
                currentAnimation = christmasLaughSprite;
              }
              else {
                currentAnimation = laughSprite;
              }
              sounds.play(LAUGH, 0, false);
            }
            break;
          default:
          }
        }
        else {
          // While sleeping, a tap on the shark makes a sound one time in four.
          if (random2.nextInt(4) == 0) {
            sounds.play(AHAOHO, 0, false);
          }
        }
      }

      // Settings menu
      if (settingsIcon.contains((int) event.getX(), (int) event.getY())) {
        // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a context
        // that is not an Activity.
        sounds.play(BUTTON, 0, false);
        Intent settingsIntent = new Intent(context, LiveWallpaperSettings.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settingsIntent);
      }

      if (!isPreview) {

        // Enter pet name
        int hitWidth = (int) event.getX() - (width - textBounds.width()) / 2;
        // The name's hit box runs from the baseline minus the text height down to the baseline,
        // across the centred text width, using the bounds from the last drawn frame.
        int hitHeight = (int) event.getY() - (wallpaperIcon.getHeight() + 20 + leftArrow.getDrawable().getBounds().height() - textBounds.height());
        if (hitWidth > 0 && hitWidth < textBounds.width() && hitHeight > 0 && hitHeight < textBounds.height()) {
          // Modal dialog with one text field; OK stores a non-empty name in gameState, and empty
          // input keeps the old name.
          final EditText nameField = new EditText(context);
          new AlertDialog.Builder(context).setTitle("Set Name").setView(nameField).setPositiveButton("Ok",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  Editable value = nameField.getText();
                  if (value.toString().length() > 0) {
                    gameState.setPetName(value.toString());
                  }
                }
              }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // Ignore. Close dialog
            }
          }).show();
        }

        // Hit arrows
        if (leftArrow.contains((int) event.getX(), (int) event.getY())) {
          // The hits below form one else-if chain: arrows first, then the three bars that jump to
          // their rooms, then the wallpaper button, and only when none matched, the icons of the
          // current room.
          sounds.play(BUTTON, 0, false);
          changeRoom(true);
        }
        else if (rightArrow.contains((int) event.getX(), (int) event.getY())) {
          sounds.play(BUTTON, 0, false);
          changeRoom(false);
        }

        // Hit buttons on top
        // Hunger bar
        else if (foodIcon.contains((int) event.getX(), (int) event.getY())) {
          sounds.play(BUTTON, 0, false);
          goToRoom(ROOM_KITCHEN);
        }
        // Dirty bar
        else if (dirtyIcon.contains((int) event.getX(), (int) event.getY())) {
          sounds.play(BUTTON, 0, false);
          goToRoom(ROOM_TOILET);
        }
        // Health bar
        else if (lifeIcon.contains((int) event.getX(), (int) event.getY())) {
          sounds.play(BUTTON, 0, false);
          goToRoom(ROOM_APTEKA);
        }
        // OS 2.1 trigger for Live Wallpapers
        else if (!MyApplication.hideWallpaperButton && wallpaperIcon.contains((int) event.getX(), (int) event.getY())) {
          sounds.play(BUTTON, 0, false);
          // The live wallpaper chooser action needs API level 7, ECLAIR_MR1; on older versions the
          // tap only plays the click.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            final Intent intent = new Intent();
            intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
            try {
              context.startActivity(intent);
              Toast
                  .makeText(
                      context,
                      context.getString(R.string.setWallpaperPre) + " " + context.getString(R.string.app_name) + " "
                          + context.getString(R.string.setWallpaperPost), Toast.LENGTH_LONG).show();
            }
            catch (ActivityNotFoundException e) {
              // Alarm when LWP picker not available
              Toast.makeText(context, "Sorry, NO Live Wallpaper picker available.", Toast.LENGTH_LONG).show();
            }
          }
        }
        // Room specific icons
        else {
          switch (currentRoom) {
          default:
            break;
          case ROOM_APTEKA:
            if (needleIcon.contains((int) event.getX(), (int) event.getY())) {
              // The needle queues 30 health unless health is 98 or more, and starts the pharmacy
              // animation without checking whether another one is running.
              if (gameState.getHealth() < 98) {
                pendingHealthGain = pendingHealthGain + 30;
                sounds.play(APTEKA, 0, false);
                try {
                  Thread.sleep(100);
                }
                catch (Exception e) {
                  // ignore
                }
                sounds.play(ILL, 0, false);
                currentAnimation = pharmacySprite;
              }
              else {
                sounds.play(NO1, 0, false);
              }
            }
            break;
          case ROOM_TOILET:
            // Only start a new animation if none is running
            if (currentAnimation == null && dropsIcon.contains((int) event.getX(), (int) event.getY())) {
              // Drops queue 20 dirty points and the toilet 10; both checks need currentAnimation
              // null, so one touch starts at most one of them.
              pendingDirtyGain = pendingDirtyGain + 20;
              currentAnimation = badroomSprite;
              sounds.play(WASHING, 0, false);
            }
            if (currentAnimation == null && wcIcon.contains((int) event.getX(), (int) event.getY())) {
              pendingDirtyGain = pendingDirtyGain + 10;
              currentAnimation = badroomGrrSprite;
              sounds.play(FART, 0, false);
            }
            break;
          case ROOM_KITCHEN:
            // Only start a new animation if none is running
            if (currentAnimation == null) {
              // soundId -1 means no sound; the gains are steak 30, fish 20 and beer 10.
              int soundId = -1;
              int foodGain = 0;
              int foodHit = 0;

              if (steckIcon.contains((int) event.getX(), (int) event.getY())) {
                soundId = CHAIN;
                currentAnimation = kitchenSprite;
                foodHit = 1;
                foodGain = 30;
              }
              else if (fishIcon.contains((int) event.getX(), (int) event.getY())) {
                soundId = CHAIN;
                currentAnimation = kitchenRibkaSprite;
                foodHit = 1;
                foodGain = 20;
              }
              else if (beerIcon.contains((int) event.getX(), (int) event.getY())) {
                soundId = DRINK1;
                currentAnimation = kitchenBiraSprite;
                foodHit = 1;
                foodGain = 10;
              }
              // foodHit marks that a food icon was hit. At hunger above 97 the food is refused
              // and nothing is queued.
              if (foodHit != 0 && gameState.getHunger() > 97) {
                currentAnimation = null;
                sounds.play(NO1, 0, false);
                soundId = -1;
                foodGain = 0;
              }
              // Gains add up across meals, but a new meal only starts once the previous animation
              // has ended.
              pendingFoodGain = pendingFoodGain + foodGain;
              if (soundId >= 0) {
                sounds.play(soundId, 0, false);
              }
            }
            break;
          case ROOM_HOLKOLEDA:
            // Only start a new animation if none is running
            if (currentAnimation == null && giftIcon.contains((int) event.getX(), (int) event.getY())) {
              // Under the skin the gift picks at random between the topka sprite, which clears
              // idle so onPlay shows the crack, and the talk sprite with a song, which leaves idle
              // set.
              if (christmasActive) {
                switch (random2.nextInt(2)) {
                case 0:
                  idle = false;
                  sounds.play(XMASLAUGH, 0, false);
                  currentAnimation = christmasTopkaSprite;
                  break;
                case 1:
                  sounds.play(XMASSONG, 0, false);
                  currentAnimation = christmasTalkSprite;
                  break;
                }
              }
              else {
                // In the normal look the gift always plays topka with the laugh, followed by the
                // crack.
                idle = false;
                sounds.play(LAUGH, 0, false);
                currentAnimation = topkaSprite;
              }
            }
            if (recordIcon.contains((int) event.getX(), (int) event.getY())) {
              // The recorder is made on first use; recording starts only when no animation runs
              // and it is neither recording nor playing.
              if (echoRecorder == null) {
                echoRecorder = new EchoRecorder();
              }
              if (currentAnimation == null && !echoRecorder.isRecording() && !echoRecorder.isPlaying()) {
                echoRecorder.startEcho();
              }
            }
            if (maracasIcon.contains((int) event.getX(), (int) event.getY())) {
              // Toggling the maracas loop also starts or stops the dance animation; turning it off
              // clears currentAnimation, whatever was running.
              sounds.toggle(INSTRSAMBA3);
              if (sounds.isPlaying(INSTRSAMBA3)) {
                if (christmasActive) {
                  currentAnimation = christmasNovoDanceSprite;
                }
                else {
                  currentAnimation = novoDanceSprite;
                }
              }
              else {
                currentAnimation = null;
              }
            }

            // Notes, drum and whistle only toggle their looping sounds; every goToRoom call stops
            // these loops.
            if (notesIcon.contains((int) event.getX(), (int) event.getY())) {
              sounds.toggle(DANCE1);
            }

            if (drumIcon.contains((int) event.getX(), (int) event.getY())) {
              sounds.toggle(INSTRSAMBA2);
            }

            if (whistleIcon.contains((int) event.getX(), (int) event.getY())) {
              sounds.toggle(INSTRSAMBA4);
            }

            if (skinIcon.contains((int) event.getX(), (int) event.getY())
                || (appIcon.contains((int) event.getX(), (int) event.getY()))) {

              // Stores the preference for the look not shown now; christmasActive itself changes
              // the next time loadChristmasSkin runs, e.g. from onSharedPreferenceChanged.
              if (christmasActive) {
                skinPreferred = false;
              }
              else {
                skinPreferred = true;
              }

              SharedPreferences.Editor editor = prefs.edit();
              editor.putBoolean(SKIN_PREFFERED, skinPreferred);
              // commit writes synchronously, so the new value is stored before the next step.
              editor.commit();

              // Without the skin package the tap opens its market details page.
              if (!christmasInstalled) {
                MainActivity.openMarket(context, "details?id=" + CHRISTMAS_SKIN);
              }
            }

            break;
          case ROOM_BEDROOM:
            // Lamp toggles sleeping
            if (lampIcon.contains((int) event.getX(), (int) event.getY())) {
              // The lamp wakes a sleeping shark; otherwise it plays a sound and puts it to sleep.
              // While it sleeps getSceneForRoom shows the sleeping scene and goToRoom ignores room
              // changes.
              if (gameState.getSleeps()) {
                gameState.setSleeps(false);
                break;
              }
              if (christmasActive) {
                sounds.play(XMASTOWN, 0, false);
              }
              else {
                sounds.play(AHAOHO, 0, false);
              }
              gameState.setSleeps(true);
            }
            break;
          }
        }
      }
      else {
        // In preview the three stat bars open MainActivity instead of changing rooms.
        if (isPreview) {
          if (foodIcon.contains((int) event.getX(), (int) event.getY())
              || dirtyIcon.contains((int) event.getX(), (int) event.getY())
              || lifeIcon.contains((int) event.getX(), (int) event.getY())) {
            Intent appmgrIntent = new Intent(context, MainActivity.class);
            appmgrIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appmgrIntent);
          }
        }
      }
    }

    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      // Touch disturbs ripples
      RippleMesh.disturb((int) event.getX(), (int) event.getY());
    }
  }

  /**
   * Does nothing while the shark sleeps. Otherwise every call, even to the current room, stops the
   * four music loops and ends a dance animation, with needsInit held true so drawFrame skips while
   * these fields change. A different room starts a 10-step slide and plays a greeting for room 0
   * or a cough for the pharmacy at health 10 or less.
   */
  private void goToRoom(int toRoom) {
    if (gameState.getSleeps()) {
      // Don't react when shark is sleeping
    }
    else {
      needsInit = true;
      sounds.stop(DANCE1);
      sounds.stop(INSTRSAMBA2);
      sounds.stop(INSTRSAMBA3);
      sounds.stop(INSTRSAMBA4);
      if (currentAnimation == novoDanceSprite || currentAnimation == christmasNovoDanceSprite) {
        currentAnimation = null;
      }
      if (toRoom != currentRoom) {
        transitionFrames = 10;
        targetRoom = toRoom;
        if (toRoom == ROOM_HOLKOLEDA) {
          sounds.play(HALLO, 0, false);
        }
        else if (toRoom == ROOM_APTEKA && gameState.getHealth() <= 10) {
          sounds.play(CAUGH, 0, false);
        }
      }
      needsInit = false;
    }
  }

  /**
   * Last accelerometer reading, compared with each new one in onSensorChanged.
   */
  float lastAccelX = 0;

  float lastAccelY = 0;

  float lastAccelZ = -9.0f;

  /**
   * Adds one random ripple when the reading moves by a distance that rounds to 2 or more: diff is
   * twice the rounded Euclidean change, so a change of 1.5 gives 4 and counts, while 1.4 gives 2
   * and does not.
   */
  @Override
  public void onSensorChanged(int sensor, float[] values) {
    if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
      float diffX = (lastAccelX - values[0]) * (lastAccelX - values[0]);
      float diffY = (lastAccelY - values[1]) * (lastAccelY - values[1]);
      float diffZ = (lastAccelZ - values[2]) * (lastAccelZ - values[2]);
      long diff = 2 * Math.round(Math.sqrt(diffX + diffY + diffZ));

      // Create small ripples when moving device
      if (diff > 2) {
        RippleMesh.disturb(random2.nextInt(width), random2.nextInt(height));
      }
      // Stored after the comparison, so each reading is compared with the one before it.
      lastAccelX = values[0];
      lastAccelY = values[1];
      lastAccelZ = values[2];
    }
  }

  /**
   * Reloads the pet state and both skin flags from the changed preferences and reapplies the skin
   * before passing on to the base class.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if (gameState == null) {
      gameState = new PetState();
    }
    gameState.load(prefs);
    redirected = prefs.getBoolean(MainActivity.REDIRECTED, false);
    skinPreferred = prefs.getBoolean(SKIN_PREFFERED, false);
    loadChristmasSkin();
    super.onSharedPreferenceChanged(prefs, key);
  }

  /**
   * Sets currentRoom to the given id and ends the current animation. After a gift animation (idle
   * false), it shows the centred crack for crackDuration ms once.
   */
  @Override
  public void onPlay(int room) {
    // Return to the given room and end the current animation
    this.currentRoom = room;
    currentAnimation = null;
    if (!idle) {
      idle = true;
      // Centres the crack; a TranslateAnimation from and to the same point holds it still for
      // crackDuration ms, and fillAfter false lets it vanish when it ends.
      int xPos = (width - crackDrawable.getIntrinsicWidth()) / 2;
      int yPos = (height - crackDrawable.getIntrinsicHeight()) / 2;
      Animation a = new TranslateAnimation(xPos, xPos, yPos, yPos);
      a.setDuration(crackDuration);
      a.initialize(10, 10, 10, 10);
      a.setInterpolator(linearInterpolator);
      a.setRepeatCount(0);
      a.setFillAfter(false);
      AnimationSet as = new AnimationSet(true);
      as.addAnimation(a);
      as.setRepeatCount(0);
      as.setFillAfter(false);
      as.startNow();
      crackAnimation = new AnimatedDrawable(crackDrawable, as);
      sounds.play(GLASSBREAK, 0, false);
      // Vibrates only with vibration on, sounds enabled and a vibrator available.
      if (vibrationEnabled && sounds.isEnabled() && sounds.getVibrator() != null) {
        sounds.getVibrator().vibrate(100);
      }
    }
  }

  /**
   * Plays the sound id it is given through sounds.
   */
  @Override
  public void onStop(int soundId) {
    // Play the given sound
    sounds.play(soundId, 0, false);
  }
}
