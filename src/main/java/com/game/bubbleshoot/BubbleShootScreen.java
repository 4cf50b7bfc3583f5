/*
 * Runs one game mode of a bubble shooter on top of GameBoard. Each frame, onFrame advances play
 * time, retunes difficulty, scrolls the bubble rows, moves shots in flight and runs the end
 * sequence. Difficulty comes from whole minutes played, gems hit (shotCount), the colour count and
 * how far the top row has come down, and it becomes a scroll rate in pixels per unit of
 * frameRatio. Shots are tested in 16 sub-steps per frame, first against the gem (aimGuide) and
 * then against grid cells, and they snap into the grid. resetLevel prepares rows 0 to 8 and starts
 * the opening drop; onHide starts the ending, which clears rows and fades in a menu before showing
 * screen 3.
 */
package com.game.bubbleshoot;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BubbleShootScreen extends GameBoard
{

  /**
   * Set when onRailDone rolls a rapid bubble. While it is true, each difficulty recompute adds 15
   * to rapidChance, which makes further rapid rolls rarer.
   */
  boolean rapidActive;

  /**
   * Non-rapid refills left before rapidActive clears. Each rapid roll adds rapidInterval to it.
   */
  int rapidCount;

  /**
   * Between 2 and 7 (see pickRapidInterval), re-rolled each time rapidCount runs out.
   */
  int rapidInterval;

  /**
   * Holds up to two colour indices from the top row, captured when danger mode begins. Only the
   * first colorCount entries are valid.
   */
  int[] safeColors = new int[2];

  int colorCount;

  /**
   * The gem target. updateDifficulty launches it once a minute, and shootAt tests shots against
   * it.
   */
  Bubble2 aimGuide = new Bubble2();

  /**
   * Pixels the rows scroll per unit of frameRatio during play. Taken from baseDropRate and raised
   * to at least 1.
   */
  int dropRate = 20;

  /**
   * Fraction of a pixel of the opening drop that is not yet applied.
   */
  float dropAccum;

  /**
   * Pixels of the opening drop still to apply. It starts at half of GameLayout.dropDistance.
   */
  int dropRemaining;

  boolean dropActive;

  /**
   * Constant rate of the opening drop, in pixels per unit of frameRatio.
   */
  static float DROP_GRAVITY = 300.0F;

  /**
   * Time spent on each row that the ending clears in phase 0.
   */
  static float FADE_IN_DURATION = 0.08F;

  /**
   * Timer for the ending phases. It is static, so all instances share it.
   */
  static float stateTimer3;

  /**
   * fadeAlpha2 grows by this much per unit of stateTimer3.
   */
  static int END_FADE_SPEED = 100;

  /**
   * Raw fade value after which the game leaves for screen 3. At a rate of 100 this is reached
   * after about 4.67 time units, long after alpha caps at 255.
   */
  static int END_FADE_MAX = 466;

  int fadeAlpha2;

  boolean endingActive;

  /**
   * Ending phase: 0 clears rows, 1 fades the menu in.
   */
  int phase;

  /**
   * Whole second at which the gem was last launched. It keeps a launch from repeating during that
   * same second.
   */
  int lastSecond;

  /**
   * isDangerMode after updateDanger in moveShots. Paired with wasReady to detect entry into danger
   * mode.
   */
  boolean isReady;

  boolean wasReady;

  /**
   * Sum of frameRatio over frames where gameState is 1.
   */
  float elapsedTime;

  /**
   * Whole second of the last difficulty recompute. resetLevel sets it to -1 so that the first
   * recompute happens at time 0.
   */
  int lastLevelTime;

  /**
   * Fraction of a pixel of play scroll carried into the next frame.
   */
  float dropCarry = 0.0F;

  /**
   * Rolled 1 in 6 per level. It lowers the speed tables and shifts the danger-line check.
   */
  boolean easyMode;

  /**
   * Scroll speed as a percentage of bubbleSpacing per time unit, rebuilt on each recompute.
   */
  int speedPercent;

  int baseDropRate;

  /**
   * Gems hit since the colour count last rose. It raises speed and scales the gem score.
   */
  int shotCount;

  Paint markerPaint = new Paint();

  /**
   * startDrop uses half of this distance for the opening drop.
   */
  void updateLayout() {
    GameLayout.dropDistance = GameLayout.screenHeight - GameLayout.bubbleSpacing * 3;
  }

  /**
   * A non-negative random value mod 6 gives 0 to 5, so the result is 2 to 7.
   */
  public int pickRapidInterval() {
    return BubbleHelper.nextPositiveRandom() % 6 + 2;
  }

  /**
   * Fills every cell of rows currentRow through lastRow with a random colour below colorLimit and
   * activates it. Columns are 1-based up to columnsInRow.
   */
  public void randomizeRows() {
    int i1 = currentRow;
    while (i1 <= lastRow) {
      int i2 = columnsInRow(i1);
      int i3 = 1;
      while (i3 <= i2) {
        this.cellGrid[i1][i3].setImageIndex(BubbleHelper.randomBelow(this.colorLimit));
        this.cellGrid[i1][i3].setActive(true);
        i3++;
      }
      i1++;
    }
  }

  /**
   * Outside danger mode every colour below colorLimit is equally likely. In danger mode, about one
   * draw in three picks from safeColors, which favours colours present in the top row.
   */
  public int pickBubbleColor() {
    if (!isDangerMode) {
      return BubbleHelper.randomBelow(this.colorLimit);
    }
    if (this.colorCount > 0) {
      if (BubbleHelper.nextPositiveRandom() % 3 == 0) {
        return this.safeColors[BubbleHelper.nextPositiveRandom() % this.colorCount];
      }
      return BubbleHelper.randomBelow(this.colorLimit);
    }
    return BubbleHelper.randomBelow(this.colorLimit);
  }

  /**
   * Scans the top row left to right and keeps the colours of the first two active cells, stopping
   * at two because the array has two slots. An empty row leaves colorCount at 0 and slot 0 at 0.
   */
  public void collectSafeColors() {
    this.colorCount = 0;
    this.safeColors[this.colorCount] = 0;
    int i1 = 1;
    while (i1 <= columnsInRow(currentRow)) {
      if (this.cellGrid[currentRow][i1].active) {
        this.safeColors[this.colorCount] = this.cellGrid[currentRow][i1].imageIndex;
        this.colorCount += 1;
        if (this.colorCount >= 2) {
          return;
        }
      }
      i1 += 1;
    }
  }

  public void nextLevel() {
    // colorLimit never goes above GameLayout.colorCount - 1; raising it also resets the gem count,
    // and both are published to AdConfig.
    if (this.colorLimit < GameLayout.colorCount - 1) {
      this.colorLimit += 1;
      AdConfig.values.put(AdConfig.KEY_COLORS, this.colorLimit);
      // Resetting the gem count also drops the shotCount speed bonus back to zero.
      this.shotCount = 0;
      AdConfig.values.put(AdConfig.KEY_GEMS, this.shotCount);
    }
  }

  public void updateDifficulty() {
    // the target gem is respawned once per full minute
    if ((int)this.elapsedTime % 60 == 0 && (int)this.elapsedTime != this.lastSecond)
    {
      this.lastSecond = ((int)this.elapsedTime);
      // The gem level is capped at GameLayout.colorCount - 2 once colorLimit reaches its own cap
      // of GameLayout.colorCount - 1.
      if (this.colorLimit < GameLayout.colorCount - 1) {
        this.aimGuide.launch(this.colorLimit, this.shotCount);
      } else {
        this.aimGuide.launch(GameLayout.colorCount - 2, this.shotCount);
      }
    }
    // Recomputes at most once per whole second. Because lastLevelTime starts at -1, the first call
    // after resetLevel recomputes at time 0.
    if (this.elapsedTime >= this.lastLevelTime + 1)
    {
      // rowDropChance N means a 1-in-N chance each rowDropInterval, so the falling values make
      // random drops more frequent over time.
      if (this.elapsedTime < 300.0F) {
        rowDropChance = 8;
      } else if (this.elapsedTime < 480.0F) {
        rowDropChance = 6;
      } else if (this.elapsedTime < 720.0F) {
        rowDropChance = 5;
      } else {
        rowDropChance = 4;
      }
      // Whole minutes played choose the base rapid chance, special chance and speed. From minute
      // 16 on, the default values hold.
      int i4 = (int)this.elapsedTime / 60;
      switch (i4)
      {
      case 0:
        rapidChance = 100;
        specialChance = 240;
        this.speedPercent = 12;
        break;
      case 1:
        rapidChance = 95;
        specialChance = 220;
        this.speedPercent = this.easyMode ? 13 : 14;
        break;
      case 2:
        rapidChance = 90;
        specialChance = 220;
        this.speedPercent = this.easyMode ? 15 : 16;
        break;
      case 3:
        rapidChance = 85;
        specialChance = 180;
        this.speedPercent = this.easyMode ? 16 : 17;
        this.speedPercent += 0;
        break;
      case 4:
        rapidChance = 80;
        specialChance = 160;
        this.speedPercent = this.easyMode ? 18 : 19;
        this.speedPercent -= 1;
        break;
      case 5:
        rapidChance = 75;
        specialChance = 160;
        this.speedPercent = 19;
        break;
      case 6:
        rapidChance = 70;
        specialChance = 140;
        this.speedPercent = this.easyMode ? 19 : 20;
        break;
      case 7:
        rapidChance = 65;
        specialChance = 100;
        this.speedPercent = this.easyMode ? 20 : 21;
        break;
      case 8:
        rapidChance = 65;
        specialChance = 90;
        this.speedPercent = this.easyMode ? 21 : 22;
        break;
      case 9:
        rapidChance = 60;
        specialChance = 90;
        this.speedPercent = this.easyMode ? 22 : 23;
        break;
      case 10:
        rapidChance = 60;
        specialChance = 90;
        this.speedPercent = this.easyMode ? 23 : 24;
        break;
      case 11:
      case 12:
        rapidChance = 55;
        specialChance = 80;
        this.speedPercent = this.easyMode ? 24 : 26;
        break;
      case 13:
      case 14:
      case 15:
        rapidChance = 50;
        specialChance = 40;
        this.speedPercent = 28;
        break;
      default:
        rapidChance = 50;
        specialChance = 30;
        this.speedPercent = 30;
      }
      int i2;
      // Speed bonus for gems hit, growing with minutes. For example, shotCount 2 at minute 3 gives
      // 10 + (int)1.8 = 11.
      switch (this.shotCount)
      {
      case 0: 
        i2 = 0;
        break;
      case 1: 
        i2 = 6 + (int)(0.6D * i4);
        break;
      case 2: 
        i2 = 10 + (int)(0.6D * i4);
        break;
      case 3: 
        i2 = (int)(0.7D * i4) + 16;
        break;
      case 4: 
        i2 = 20 + (int)(i4 * 0.8D);
        break;
      case 5: 
        i2 = 24 + (int)(i4 * 0.8D);
        break;
      case 6: 
        i2 = 28 + (int)(i4 * 0.8D);
        break;
      default: 
        i2 = 32 + (int)(0.9D * i4);
      }
      this.speedPercent += i2;
      // Higher color counts take speed back off, e.g. colorLimit 6 at minute 2: 33 - 4 - (int)0.8
      // = 29.
      switch (this.colorLimit)
      {
      case 6: 
        this.speedPercent -= 4;
        this.speedPercent -= (int)(i4 * 0.4D);
        break;
      case 7: 
        this.speedPercent -= 5;
        this.speedPercent -= (int)(i4 * 0.4D);
        break;
      case 8: 
        this.speedPercent -= 6;
        this.speedPercent -= (int)(i4 * 0.4D);
        break;
      case 9: 
      case 10: 
      case 11: 
        this.speedPercent -= 8;
        this.speedPercent -= (int)(i4 * 0.4D);
        break;
      case 12: 
      case 13: 
        this.speedPercent -= 9;
        this.speedPercent -= (int)(i4 * 0.4D);
      }
      // the closer the top row is to the danger line, the slower it moves
      int i3 = this.easyMode ? this.rowOffsets[currentRow] - 10 : this.rowOffsets[currentRow];
      if (i3 < GameLayout.dangerLineY0)
      {
        this.speedPercent += 60;
      }
      else if (i3 < GameLayout.dangerLineY1)
      {
        this.speedPercent += 45;
      }
      else if (i3 < GameLayout.dangerLineY2)
      {
        this.speedPercent += 40;
      }
      else if (i3 < GameLayout.dangerLineY3)
      {
        this.speedPercent += 30;
      }
      else if (i3 < GameLayout.dangerLineY4)
      {
        this.speedPercent += 12;
      }
      else if (i3 < GameLayout.dangerLineY5)
      {
        this.speedPercent += 8;
      }
      else if (i3 < GameLayout.dangerLineY6)
      {
        this.speedPercent += 3;
      }
      else if (i3 < GameLayout.dangerLineY7)
      {
        this.speedPercent += 0;
      }
      else
      {
        this.speedPercent += -5;
      }
      // Turns the percentage into whole pixels. For example, speedPercent 29 with bubbleSpacing 60
      // gives (int)17.4 = 17. The floor of 1 keeps the rows moving.
      this.baseDropRate = ((int)(this.speedPercent / 100.0D * GameLayout.bubbleSpacing));
      this.dropRate = this.baseDropRate;
      if (this.dropRate <= 0) {
        this.dropRate = 1;
      }
      this.lastLevelTime = ((int)this.elapsedTime);
      // The table above rewrites rapidChance on every recompute, so this +15 does not stack from
      // one second to the next.
      if (this.rapidActive) {
        rapidChance += 15;
      }
    }
    // Runs every frame, whatever the state or the once-per-second recompute.
    rowDropTimer += GameLayout.frameRatio;
    if (rowDropTimer >= rowDropInterval)
    {
      maybeDropRow();
      rowDropTimer = 0.0F;
    }
  }

  /**
   * rowDropChance is 4 to 8 in this class, so the modulo always has a non-zero divisor here.
   */
  public void maybeDropRow() {
    if (BubbleHelper.nextPositiveRandom() % rowDropChance == 0) {
      dropRandomBubble();
    }
  }

  /**
   * Setting gameState to 4 also hides the launch path in drawScene.
   */
  void beginEnding() {
    this.endingActive = true;
    this.phase = 0;
    SoundManager.playBubbleLoop(-1);
    this.fadeAlpha2 = 0;
    stateTimer3 = 0.0F;
    GameLayout.gameState = 4;
  }

  void updateEnding()
  {
    if (!this.endingActive) {
      return;
    }
    stateTimer3 += GameLayout.frameRatio;
    switch (this.phase)
    {
    case 0: 
      if (stateTimer3 > FADE_IN_DURATION)
      {
        // clears one row per step until the top row has left the screen
        if (this.rowOffsets[currentRow] > 0)
        {
          // Rows are cleared at one per FADE_IN_DURATION: each active cell is switched off and
          // leaves smoke at its row x position and row offset. Subtracting FADE_IN_DURATION rather
          // than zeroing the timer keeps the leftover time.
          EffectLayer localObject = (EffectLayer)particleSource.acquire();
          for (int i1 = 1; i1 <= columnsInRow(currentRow); i1++)
          {
            JitterSprite localCell = this.cellGrid[currentRow][i1];
            if (localCell.active)
            {
              localCell.active = false;
              spawnSmoke(localCell.imageIndex, isOddRow(currentRow) ? this.oddRowX[i1] : this.evenRowX[i1], this.rowOffsets[currentRow]);
            }
          }
          currentRow = nextRow(currentRow);
          stateTimer3 -= FADE_IN_DURATION;
          break;
        }
        // Reached once the top row's offset is no longer above 0. The timer restarts for the fade.
        this.phase = 1;
        stateTimer3 = 0.0F;
        SoundManager.stopCurrentSound();
        showBottomBar = false;
      }
      break;
    case 1: 
      // The raw value is compared with END_FADE_MAX before it is capped at 255, so the fade stays
      // fully opaque for a while before the screen changes.
      this.fadeAlpha2 = ((int)(stateTimer3 * END_FADE_SPEED));
      if (this.fadeAlpha2 > END_FADE_MAX)
      {
        GameLayout.gameState = 3;
        onPause();
        GameLayout.activity.showScreen(3);
      }
      if (this.fadeAlpha2 > 255) {
        this.fadeAlpha2 = 255;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Only arms the drop. updateStages applies it once boardStartDelay has run out.
   */
  void startDrop()
  {
    this.dropActive = true;
    this.dropRemaining = (GameLayout.dropDistance / 2);
    this.dropAccum = 0.0F;
  }

  @Override
  public void updateStages()
  {
    if (this.dropActive)
    {
      // boardStartDelay is a start delay set in resetLevel (1.0 or 0.5); the drop waits until it has
      // run out.
      if (boardStartDelay > 0.0F)
      {
        boardStartDelay -= GameLayout.frameRatio;
      }
      else
      {
        // Whole pixels are applied and the fraction is kept. For example, frameRatio 0.016 adds
        // 4.8, which shifts 4 and keeps 0.8. The last step is clamped to dropRemaining and ends
        // the drop.
        this.dropAccum += GameLayout.frameRatio * DROP_GRAVITY;
        if ((int)this.dropAccum > 0)
        {
          if ((int)this.dropAccum > this.dropRemaining)
          {
            this.dropAccum = this.dropRemaining;
            this.dropActive = false;
          }
          shiftRows((int)this.dropAccum);
          this.dropRemaining -= (int)this.dropAccum;
          this.dropAccum -= (int)this.dropAccum;
        }
      }
    }
    if (GameLayout.gameState == 1)
    {
      if (!isDangerMode)
      {
        if (!levelDone)
        {
          // Same carry scheme as the opening drop. At dropRate 17 and frameRatio 0.05, one frame
          // adds 0.85 and shifts nothing; the next reaches 1.7, shifts 1 and keeps 0.7.
          this.dropCarry += GameLayout.frameRatio * this.dropRate;
          if (this.dropCarry >= 1.0F)
          {
            int i1 = (int)this.dropCarry;
            this.dropCarry -= i1;
            shiftRows(i1);
          }
        }
      }
      else
      {
        // In danger mode the rows stop scrolling and flashActive toggles every flashInterval.
        fadeTimer += GameLayout.frameRatio;
        if (fadeTimer >= flashInterval)
        {
          flashActive = (!flashActive);
          fadeTimer = 0.0F;
        }
      }
      if (this.wasFlashing)
      {
        // Pushes the rows back with a negative shift at up to 600 per time unit until dangerDelay
        // is used up. The step is clamped so it never passes the remaining delay.
        float f2 = GameLayout.frameRatio * 600.0F;
        if (f2 > dangerDelay) {
          f2 = dangerDelay;
        }
        shiftRows((int)-f2);
        dangerDelay -= f2;
        if (dangerDelay <= 0.0F) {
          this.wasFlashing = false;
        }
      }
      updateDanger();
      // Rows are laid out upward with negative offsets. Once lastRow's offset rises above minus
      // four spacings, another row is added.
      if (this.rowOffsets[lastRow] > GameLayout.bubbleSpacing * -4) {
        addRowBelow();
      }
    }
  }

  @Override
  public void updateLaunchGuide() {
    // Builds the seven corners of the guide polygon. The first two reflections follow the aim
    // vector, from aimPoint to the pivot and from the pivot to the tip. The last three use the
    // perpendicular (-dy, dx) to place pairs of side points around the pivot at rowSpacing and
    // cellSpacing and around launchPoint at dropSpacing.
    aimPoint.set(aimX, aimY);
    int i1 = aimPoint.x - launchPoint.x;
    int i2 = aimPoint.y - launchPoint.y;
    motion.dx = i1;
    motion.dy = i2;
    motion.x = aimPoint.x;
    motion.y = aimPoint.y;
    motion.speed = bubbleSpacing;
    motion.direction = ScaleMode.ySmall;
    BubbleHelper.computeReflection(motion, reflected);
    pathPivot.set(reflected.x, reflected.y);
    motion.x = pathPivot.x;
    motion.y = pathPivot.y;
    motion.speed = GameLayout.bubbleSize;
    motion.direction = ScaleMode.ySmall;
    BubbleHelper.computeReflection(motion, reflected);
    pathEnd.set(reflected.x, reflected.y);
    // The perpendicular is set once and reused by the three remaining calls.
    motion.dx = (-i2);
    motion.dy = i1;
    motion.x = pathPivot.x;
    motion.y = pathPivot.y;
    motion.speed = rowSpacing;
    motion.direction = ScaleMode.both;
    BubbleHelper.computeReflection(motion, reflected);
    pathMidA.set(reflected.x, reflected.y);
    pathMidB.set(reflected.x2, reflected.y2);
    motion.x = pathPivot.x;
    motion.y = pathPivot.y;
    motion.speed = cellSpacing;
    motion.direction = ScaleMode.both;
    BubbleHelper.computeReflection(motion, reflected);
    pathMidC.set(reflected.x, reflected.y);
    pathMidD.set(reflected.x2, reflected.y2);
    motion.x = launchPoint.x;
    motion.y = launchPoint.y;
    motion.speed = dropSpacing;
    motion.direction = ScaleMode.both;
    BubbleHelper.computeReflection(motion, reflected);
    pathStart.set(reflected.x, reflected.y);
    pathStartEnd.set(reflected.x2, reflected.y2);
  }

  @Override
  public void moveShots()
  {
    for (int i1 = 0; i1 < shotsInFlight.size(); i1++)
    {
      Bubble localBubble = (Bubble)shotsInFlight.get(i1);
      boolean bool = localBubble.landed;
      float f1 = localBubble.posX;
      float f2 = localBubble.posY;
      float f3 = localBubble.velX;
      float f4 = localBubble.velY;
      // The frame's displacement is checked at 16 sub-positions, from the current position up to
      // 15/16 of the step. move() then advances the full step when nothing is hit.
      float f5 = f3 * GameLayout.frameRatio;
      float f6 = f4 * GameLayout.frameRatio;
      int i2 = 0;
      // the movement of one frame is checked in 16 sub-steps
      int i3 = 0;
      while (i3 < 16)
      {
        float f7 = i3 * f5 / 16.0F + f1;
        float f8 = f2 + i3 * f6 / 16.0F;
        // A sub-position past a side bound is mirrored back across it. For example, bound 400 and
        // x 410 give 390.
        if (f7 > GameLayout.buttonRightCenterX) {
          f7 = GameLayout.buttonRightCenterX + GameLayout.buttonRightCenterX - f7;
        } else if (f7 < GameLayout.buttonLeftCenterX) {
          f7 = GameLayout.buttonLeftCenterX + GameLayout.buttonLeftCenterX - f7;
        }
        findTouchedCell(f7, f8, this.hitCell);
        int i4 = this.hitCell.x;
        int i5 = this.hitCell.y;
        localBubble.setGridCell(i4, i5);
        // The gem is tested before the grid, and a gem hit retires the shot with no landing.
        if ((Bubble2.active) && (shootAt((int)f7, (int)f8, localBubble, false)))
        {
          i2 = 1;
          break;
        }
        // Landing only happens while gameState is 1 and isAimOnCell accepts the sub-position.
        // Otherwise the next sub-step is tried.
        if ((GameLayout.gameState != 1) || (!isAimOnCell(f7, f8)))
        {
          i3++;
          continue;
        }
        SoundManager.playSound(SoundManager.gemLandSound);
        int i6;
        int i7;
        // an occupied cell falls back to the last free cell the bubble passed
        if (this.cellGrid[i4][i5].active)
        {
          i6 = localBubble.prevRow;
          i7 = localBubble.prevCol;
          // A previous cell of -1 means none is recorded, so the hit cell is used even though it
          // is occupied.
          if ((i6 == -1) || (i7 == -1))
          {
            i7 = i5;
            i6 = i4;
          }
        }
        else
        {
          i7 = i5;
          i6 = i4;
        }
        // A cell in the row before currentRow lies above the top row. A row is added above, and
        // the bubble lands in the new currentRow.
        if (nextRow(i6) == currentRow)
        {
          addRowAbove();
          i6 = currentRow;
        }
        Bubble.assignCell(localBubble, this.cellGrid[i6][i7]);
        this.cellGrid[i6][i7].setActive(true);
        // A cluster settles the shot and grows the combo; a shot that forms no cluster ends the
        // combo.
        if (findCluster(i6, i7, bool))
        {
          settleShot();
          increaseCombo();
          moveCursorUp();
        }
        else
        {
          resetCombo();
        }
        i2 = 1;
        break;
      }
      if (i2 != 0)
      {
        localBubble.reset();
        // Decrementing i1 keeps the loop on the element that slid into this index. The bubble goes
        // back to the lineSource pool.
        shotsInFlight.remove(i1--);
        lineSource.release(localBubble);
      }
      else
      {
        localBubble.move();
        // Outside play, shots that never land are dropped once they pass 100 pixels above the top.
        if ((GameLayout.gameState != 1) && (localBubble.posY < -100.0F))
        {
          localBubble.reset();
          shotsInFlight.remove(i1--);
          lineSource.release(localBubble);
        }
      }
    }
    // Compares danger mode before and after updateDanger, so safe colours are taken only on the
    // frame danger mode begins.
    this.wasReady = isDangerMode;
    updateDanger();
    this.isReady = isDangerMode;
    if ((!this.wasReady) && (this.isReady)) {
      collectSafeColors();
    }
  }

  @Override
  public void onFrame()
  {
    // Elapsed time advances only in state 1. update and updateDifficulty run even while paused;
    // everything below them does not.
    updateDeltaTime();
    if (GameLayout.gameState == 1)
    {
      this.elapsedTime += GameLayout.frameRatio;
    }
    update();
    updateDifficulty();
    if (!GameLayout.isPaused)
    {
      if (isDangerMode)
      {
        flashTimer += GameLayout.frameRatio;
        // When the danger period runs out, the ending starts and the rest of this frame is
        // skipped.
        if (flashTimer >= dangerDuration)
        {
          wasDangerFlag = true;
          onHide();
          return;
        }
      }
      updateStages();
      updateParticles();
      updateScorePopups();
      updateAiming();
      if (Bubble2.active) {
        this.aimGuide.update();
      }
      moveShots();
      updateLaunchGuide();
      super.updateStages();
      if (loaded)
      {
        rightRail.setOverlayIndex(3);
        loaded = false;
      }
      if (this.endingActive) {
        updateEnding();
      }
      // A saved touch-up waits until gameState is 1. If the level is still in its start state
      // (levelDone), the touch switches to state 1 and fires right away.
      if (savedTouchUp)
      {
        if (levelDone)
        {
          levelDone = false;
          GameLayout.gameState = 1;
        }
        if (GameLayout.gameState == 1)
        {
          fireShot();
          savedTouchUp = false;
        }
      }
    }
  }

  @Override
  public void updateScorePopups() {
    super.updateScorePopups();
  }

  /**
   * Uses the absolute row index, so row i sits at -i spacings. With spacing 60, row 8 is at -480.
   * The layout assumes it is called with currentRow 0, as resetLevel does.
   */
  @Override
  public void layoutRowOffsets() {
    int i1 = currentRow;
    while (i1 <= lastRow) {
      this.rowOffsets[i1] = (0 - GameLayout.bubbleSpacing * i1);
      i1++;
    }
  }

  /**
   * When shooting is not yet possible, the overlay is deferred through loaded, which onFrame
   * applies on the next frame.
   */
  @Override
  public void onEnd()
  {
    super.onEnd();
    if (canShoot) {
      rightRail.setOverlayIndex(3);
    } else {
      loaded = true;
    }
  }

  /**
   * Progress shows comboCount - 2 from the third combo on; for example, combo 5 shows 3. Reaching
   * comboLimit (9) resets it, so the most ever shown is 7.
   */
  @Override
  public void increaseCombo() {
    this.comboCount += 1;
    if (this.comboCount >= 3)
    {
      timer.setProgress(this.comboCount - 2);
      if (this.comboCount >= comboLimit) {
        resetCombo();
      }
    }
  }

  @Override
  public void resetCombo() {
    this.comboCount = 0;
    timer.setProgress(0);
  }

  @Override
  void loadShotBitmap() {
    super.loadShotBitmap();
    // draw and drawEndingOverlay use only targets[0].
    targets = new FadingBubble[7];
    targets[0] = buttonPlay;
    targets[1] = buttonBlue;
    targets[2] = buttonRed;
    targets[3] = buttonSound;
    targets[4] = buttonGreen;
    targets[5] = buttonYellow;
    targets[6] = buttonMenu;
  }

  /**
   * Refills a rail bubble. A 1-in-rapidChance roll gives it a rapid overlay (0 to 2) and extends
   * rapidCount. Otherwise each refill counts rapidCount down; at zero, rapid mode ends and a new
   * interval is rolled. For example, with rapidInterval 4, the fourth non-rapid refill clears
   * rapidActive.
   */
  @Override
  public void onRailDone(Bubble paramBubble)
  {
    paramBubble.reset();
    paramBubble.setImageIndex(pickBubbleColor());
    if (BubbleHelper.nextPositiveRandom() % rapidChance == 0)
    {
      this.rapidActive = true;
      this.rapidCount += this.rapidInterval;
      paramBubble.setOverlayIndex(BubbleHelper.nextPositiveRandom() % 3);
    }
    else
    {
      if (this.rapidCount > 0)
      {
        this.rapidCount -= 1;
        if (this.rapidCount <= 0)
        {
          this.rapidActive = false;
          this.rapidCount = 0;
          this.rapidInterval = pickRapidInterval();
        }
      }
      // Special overlay 3 can only appear on a refill that did not roll rapid.
      if (BubbleHelper.nextPositiveRandom() % specialChance == 0) {
        paramBubble.setOverlayIndex(3);
      }
    }
  }

  boolean shootAt(int paramInt1, int paramInt2, Bubble paramBubble, boolean paramBoolean)
  {
    // On a gem hit, the gem count rises and is published. Two popped-gem effects are added, the
    // shot's colour at the hit point and the gem's colour at the gem. The score popup is shotCount
    // * 1000, so the third gem shows 3000.
    if (this.aimGuide.isHit(paramInt1, paramInt2))
    {
      SoundManager.playSound(SoundManager.gemBreakSound);
      this.aimGuide.drop();
      this.shotCount += 1;
      AdConfig.values.put(AdConfig.KEY_GEMS, this.shotCount);
      EffectLayer localObject = (EffectLayer)particleSource.acquire();
      localObject.addPoppedGem(paramBubble.imageIndex, paramInt1, paramInt2);
      localObject.addPoppedGem(this.aimGuide.colorIndex, this.aimGuide.x, this.aimGuide.y);
      localObject.addScorePopup(this.shotCount * 1000, shotMultiplier(), paramBubble.imageIndex, paramInt1, paramInt2);
      burstEffects.add(localObject);
      if (GameLayout.isMarketAvailable) {
        spawnSparks(this.aimGuide.colorIndex, this.aimGuide.x, this.aimGuide.y, this.shotCount);
      }
      // Any overlay except 7 runs its power-up.
      if (paramBubble.overlayIndex != 7) {
        runPowerUp(paramBubble.overlayIndex);
      }
      // Returning true makes moveShots retire the shot.
      return true;
    }
    return false;
  }

  @Override
  public void onHide()
  {
    // Locks the play button before the ending sequence starts.
    buttonPlay.setLocked(true);
    stopDangerFlash();
    beginEnding();
  }

  @Override
  public void startTransitionOut()
  {
    super.startTransitionOut();
    // returnState is stored by onStateChanged: 6 starts a fresh level, 9 returns to screen 0.
    switch (returnState)
    {
    case 6: 
      resetLevel();
      break;
    case 9: 
      GameLayout.activity.showScreen(0);
    }
  }

  @Override
  public void drawLaunchPath(Canvas paramCanvas)
  {
    // Joins the corners from updateLaunchGuide in the order start, mid A, mid C, tip, mid D, mid
    // B, start end, which traces the polygon around its outline.
    pathShape.reset();
    pathShape.moveTo(pathStart.x, pathStart.y);
    pathShape.lineTo(pathMidA.x, pathMidA.y);
    pathShape.lineTo(pathMidC.x, pathMidC.y);
    pathShape.lineTo(pathEnd.x, pathEnd.y);
    pathShape.lineTo(pathMidD.x, pathMidD.y);
    pathShape.lineTo(pathMidB.x, pathMidB.y);
    pathShape.lineTo(pathStartEnd.x, pathStartEnd.y);
    pathShape.close();
    paramCanvas.drawPath(pathShape, pathPaint);
  }

  @Override
  public void drawScene(Canvas paramCanvas)
  {
    // Drawn back to front. The launch path is skipped in states 3 and 4 and while paused.
    drawBackground(paramCanvas);
    drawCells(paramCanvas);
    drawParticles(paramCanvas);
    drawBottomBar(paramCanvas);
    drawEndingOverlay(paramCanvas);
    drawBurstEffects(paramCanvas);
    if (Bubble2.active) {
      this.aimGuide.draw(paramCanvas);
    }
    drawShots(paramCanvas);
    if ((GameLayout.gameState != 4) && (GameLayout.gameState != 3) && (!GameLayout.isPaused)) {
      drawLaunchPath(paramCanvas);
    }
    drawAim(paramCanvas);
    drawOverlay(paramCanvas);
    drawPowerEffects(paramCanvas);
    scoreBoard.drawValue(paramCanvas, score);
    draw(paramCanvas);
    drawMenu(paramCanvas);
  }

  @Override
  public void onStateChanged(int paramInt)
  {
    // 0 opens the pause menu. Any other value is kept in returnState for startTransitionOut, and
    // the cases below act on it straight away.
    if (paramInt == 0)
    {
      GameLayout.isReady = true;
      openPauseMenu();
    }
    else
    {
      returnState = paramInt;
      switch (paramInt)
      {
      case 5: 
        resetTransition();
        break;
      case 6: 
        resetTransition();
        resetLevel();
        break;
      case 7: 
        toggleSound();
        break;
      case 8: 
        HighScoreView.backPending = true;
        GameLayout.activity.showScreen(3);
        break;
      case 10: 
        GameLayout.openMarketPage();
        break;
      case 9: 
        GameLayout.activity.showScreen(0);
        GameLayout.isPaused = false;
      }
    }
  }

  @Override
  public void drawOverlay(Canvas paramCanvas)
  {
    // The help bitmap goes at overlayX/overlayY, which initAll centres on the left shooter.
    paramCanvas.drawBitmap(GameLayout.menuBackgroundBitmap, 0.0F, 0.0F, null);
    paramCanvas.drawBitmap(GameLayout.titleBitmap, 0.0F, GameLayout.statusBarHeight, null);
    paramCanvas.drawBitmap(GameLayout.helpScreenBitmap, this.overlayX, this.overlayY, null);
  }

  @Override
  public void draw(Canvas paramCanvas)
  {
    targets[0].draw(paramCanvas);
  }

  void drawEndingOverlay(Canvas paramCanvas)
  {
    if (!this.endingActive) {
      return;
    }
    switch (this.phase)
    {
    case 1: 
      // The menu bitmap fades in through cellPaint's alpha, and the first target is drawn over it.
      cellPaint.setAlpha(this.fadeAlpha2);
      paramCanvas.drawBitmap(GameLayout.menuBitmap, GameLayout.menuBitmapCenterX, GameLayout.menuBitmapY, cellPaint);
      draw(paramCanvas);
      break;
    default:
      break;
    }
  }

  @Override
  public void initAll()
  {
    // The layout must be updated before the overlay position is computed, because both read
    // GameLayout sizes. The combo limit must be set before the timer range is derived from it.
    super.initAll();
    updateLayout();
    loadShotBitmap();
    setLevel(9);
    this.aimGuide.setListener(this);
    sprites = new FlashEffect[3];
    sprites[0] = bombPower;
    sprites[1] = laserPower;
    sprites[2] = doublePower;
    comboLimit = 9;
    timer.loadTrack(true);
    // The timer range matches the highest value increaseCombo sets, comboLimit - 2.
    timer.setMaxProgress(comboLimit - 2);
    this.markerPaint.setARGB(255, 255, 0, 0);
    // Centres the help bitmap on the point (leftShooterX, shooterY).
    this.overlayX = (GameLayout.leftShooterX - GameLayout.helpScreenBitmap.getWidth() / 2);
    this.overlayY = (GameLayout.shooterY - GameLayout.helpScreenBitmap.getHeight() / 2);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume starts a fresh level.
    resetLevel();
    resetAim();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Clears the three power-ups and the combo timer so none carries into the next resume.
    bombPower.reset();
    laserPower.reset();
    doublePower.reset();
    timer.reset();
  }

  @Override
  public void resetLevel()
  {
    super.resetLevel();
    // currentRow and lastRow must be set before layoutRowOffsets, which lays out offsets for rows 0 to
    // 8 at one spacing apart upward.
    this.currentRow = 0;
    this.lastRow = 8;
    this.colorLimit = 4;
    AdConfig.values.put(AdConfig.KEY_COLORS, this.colorLimit);
    this.shotCount = 0;
    AdConfig.values.put(AdConfig.KEY_GEMS, this.shotCount);
    this.elapsedTime = 0.0F;
    rowDropChance = 6;
    rapidChance = 90;
    specialChance = 240;
    this.speedPercent = 16;
    // The drop rate is 0 until the first recompute. Scrolling is in any case held while levelDone
    // is true and gameState is 0.
    this.dropRate = 0;
    AdConfig.values.put(AdConfig.KEY_DROP_RATE, this.dropRate);
    this.lastLevelTime = -1;
    layoutRowOffsets();
    initCells();
    randomizeRows();
    startDrop();
    // Any rapid state set by these two refills is cleared a few lines below.
    onRailDone(this.rightRail);
    onRailDone(this.leftRail);
    GameLayout.gameState = 0;
    levelDone = true;
    this.aimGuide.deactivate();
    this.lastSecond = 0;
    this.endingActive = false;
    this.rapidActive = false;
    this.rapidCount = 0;
    this.rapidInterval = pickRapidInterval();
    // easyMode is rolled after the rows are filled. The first difficulty recompute reads it.
    this.easyMode = (BubbleHelper.nextPositiveRandom() % 6 == 0);
    AdConfig.values.put(AdConfig.KEY_EASY_MODE, this.easyMode ? 1 : 0);
    showBottomBar = true;
    buttonPlay.setLocked(false);
    // After at least 300 has elapsed by AdManager's check, the start delay doubles to 1.0 and an
    // ad message is posted.
    if (AdManager.hasElapsedAtLeast(300))
    {
      boardStartDelay = 1.0F;
      AdManager.postAdMessage();
    }
    else
    {
      boardStartDelay = 0.5F;
    }
  }
}
