package eu.bl.hexxagon;

import android.graphics.Canvas;
import android.graphics.Rect;

import eu.talrolor.common.graphics.TileFrame;

/**
 * One board piece: a primary sprite drawn in place and a secondary sprite that can slide by
 * moveDx, moveDy. Modes: 0 shows frame 0, 3 loops, others play once and hold the last frame.
 */
public final class AnimatedPiece
{
  /**
   * Slide speed in pixels per second for modes other than 2; shared by all pieces.
   */
  public static int speed = 0;
  
  public byte flags = 0;
  
  public int posX, posY,
             curDx, curDy,
             moveDx, moveDy;
  
  public boolean needsRedraw = false,
                 secondaryActive = false,
                 primaryActive = false;
  
  public AnimatedPiece nextPiece;
  public long startTime, nextStartTime;
  public TileFrame oldSprite, nextSprite, sprite;
  
  public int moveMode, nextMode;
  
  /**
   * Releases the sprites and the chained piece held by this piece.
   */
  public final void clearSprites()
  {
    nextPiece = null;
    nextSprite = null;
    sprite = null;
  }

  /**
   * Draws nothing: grows the rectangle to cover every area that must be repainted, both ends of a
   * slide and the old sprite.
   */
  public final void unionBounds(Rect bounds, long rowStartTime)
  {
    // Check all active sprites and...
    if (primaryActive)
    {
      if (sprite != null)
      {
        // Add the sprite's area at its current position...
        sprite.unionBounds(bounds, posX, posY);
      }
      else
      {
        // Finish the main sprite
        primaryActive = false;
        
        needsRedraw = secondaryActive;
      }
    }
    
    if (secondaryActive)
    {
      if (nextSprite != null)
      {
        nextSprite.unionBounds(bounds, posX + curDx, posY + curDy);
        
        if ((curDx != moveDx) || (curDy != moveDy))
        {
          nextSprite.unionBounds(bounds, posX + moveDx, posY + moveDy);
        }
      }
      else
      {
        // Finish the current sprite
        secondaryActive = false;
        
        needsRedraw = primaryActive;
      }
    }
    
    if (oldSprite != null)
    {
      oldSprite.unionBounds(bounds, posX + curDx, posY + curDy);
    }
  }
  
  protected final int computeFrame(int moveMode, TileFrame sprite, long startTime, long curTime)
  {
    int frameId = 0;
    if (moveMode != 0)
    {
      // Compute the animation frame at 30 frames per second
      frameId = (int) (((curTime - startTime) * 30L) / 1000L);
      
      int maxFrames = sprite.frameCount;
      if (moveMode != 3)
      {
        if (frameId >= maxFrames)
        {
          frameId = maxFrames -1;
        }
      }
      else
      {
        frameId %= maxFrames;
      }
    }
    return frameId;
  }
  
  protected final boolean hasFramesLeft(int moveMode, TileFrame sprite, int frameId)
  {
    // Mode 3 never runs out of frames, so a looping sprite keeps the piece redrawing.
    return (sprite != null)
           && (moveMode != 0)
           && ((moveMode == 3) || ((frameId + 1) < sprite.frameCount));
  }
  
  public final void drawPrimary(Canvas canvas, long rowStartTime)
  {
    int frameId = 0;
    
    if (sprite != null)
    {
      frameId = computeFrame(moveMode, sprite, startTime, rowStartTime);
      sprite.drawFrame(canvas, posX, posY, frameId);
    }
    
    primaryActive = hasFramesLeft(moveMode, sprite, frameId);
    
    // Ask for this animated piece to be redrawn again if either of its 
    // piece images are to be redrawn again...
    needsRedraw = primaryActive || secondaryActive;
  }
  
  public final void drawSecondary(Canvas canvas, long rowStartTime)
  {
    if (oldSprite != null)
    {
      // Kept for one frame only, so drawFrame included its area and the stale image is painted
      // over.
      oldSprite = null;
    }
    
    if (nextSprite != null)
    {
      int frameId = computeFrame(nextMode, nextSprite, nextStartTime, rowStartTime);
      
      curDx = moveDx;
      curDy = moveDy;
      
      if ((moveDx != 0) || (moveDy != 0))
      {
        // Perform a translation from the current position to the 
        // destination position
        int diffX = Math.abs(moveDx),
        diffY = Math.abs(moveDy);
        // The longer axis sets the distance, so a diagonal move takes as long as its larger side.
        int totalMoveDistance = Math.max(diffX, diffY);
        
        // Compute the distance covered since the move started
        int timeDiff = (int) (rowStartTime - nextStartTime);
        int spriteDistance;
        if (nextMode == 2)
        {
          // Move at the pace of the sprite's animation
          spriteDistance = timeDiff * totalMoveDistance * 30 / (nextSprite.frameCount * 1000);
        }
        else
        {
          // With speed 300, after 100 ms the sprite has moved 30 px.
          spriteDistance = timeDiff * speed / 1000;
        }
        
        // Check whether we should clip it against the destination position
        if (spriteDistance < totalMoveDistance)
        {
          // Scales both axes by the same fraction: move 60, -30 at 18 of 60 px gives 18, -9.
          curDx = (moveDx * spriteDistance) / totalMoveDistance;
          curDy = (moveDy * spriteDistance) / totalMoveDistance;
        }
      }
      
      nextSprite.drawFrame(canvas, posX + curDx, posY + curDy, frameId);
      
      // Keep the transition active until the move and animation finish
      secondaryActive = (curDx != moveDx)
            || (curDy != moveDy)
            || hasFramesLeft(nextMode, nextSprite, frameId);
    }
    else
    {
      secondaryActive = false;
    }
    
    // Ask for this animated piece to be redrawn again if either of its 
    // piece images are to be redrawn again...
    needsRedraw = primaryActive || secondaryActive;
  }
  
  /**
   * Notify any chained sprites that this one has completed its transition,
   * since they were awaiting for its completion.
   */
  public final void chainNext(long rowStartTime)
  {
    // Runs only once this piece's secondary transition has ended; it hands the destination sprite
    // to the waiting piece.
    if (!secondaryActive)
    {
      if (nextPiece != null)
      {
        AnimatedPiece waitingSprite = nextPiece;
        nextPiece = null;
        
        // Start the sprite at the destination location
        TileFrame destSprite = nextSprite;
        if ((nextSprite != null) && (nextSprite.getLinked() != null))
        {
          destSprite = nextSprite.getLinked();
        }
        
        TileFrame prevSprite = nextSprite;
        // Clearing the secondary makes the vacated sprite the old one, so its area is repainted.
        setSecondary(null, 0, rowStartTime, 0, 0, null);
        
        // A static destination is shown at once; a sprite from another sheet loops as primary; one
        // from the same sheet plays once with the piece set as its own nextPiece, so chainNext
        // runs again on it when that ends.
        if ((destSprite == null) || (destSprite.frameCount == 1))
        {
          waitingSprite.setPrimary(destSprite, 0, rowStartTime);
        }
        else if (prevSprite.sheet != destSprite.sheet)
        {
          waitingSprite.setPrimary(destSprite, 3, rowStartTime);
        }
        else
        {
          waitingSprite.setSecondary(destSprite, 1, rowStartTime, 0, 0, waitingSprite);
        }
        
        // Mark both pieces for redrawing
        waitingSprite.needsRedraw = true;
        waitingSprite.primaryActive = true;
        needsRedraw = true;
        primaryActive = true;
      }
    }
  }
  
  public final void setPrimary(TileFrame sprite, int moveMode, long rowStartTime)
  {
    // A missing or single-frame sprite cannot animate, so it is forced to mode 0.
    if ((sprite == null) || (sprite.frameCount == 1))
    {
      moveMode = 0;
    }
    
    // Modes 1 and 2 restart even for the same sprite; modes 0 and 3 keep running when unchanged.
    if ((this.sprite != sprite)
        || (this.moveMode != moveMode)
        || (moveMode == 1)
        || (moveMode == 2))
    {
      oldSprite = this.sprite;
      needsRedraw = true;
      primaryActive = true;

      this.moveMode = moveMode;
      this.sprite = sprite;
      startTime = rowStartTime;
    }
  }
  
  public final void setSecondary(TileFrame sprite, int moveMode, long rowStartTime, int moveDx, int moveDy, AnimatedPiece nextPiece)
  {
    if ((sprite == null) || (sprite.frameCount == 1))
    {
      moveMode = 0;
    }
    
    // Any change of sprite, mode, offset or chain restarts the transition; the offset is reset so
    // the slide starts at posX, posY.
    if ((nextSprite != sprite)
        || (nextMode != moveMode)
        || (moveMode == 1) 
        || (moveMode == 2)
        || (this.moveDx != moveDx)
        || (this.moveDy != moveDy)
        || (nextPiece != null)
        || (this.nextPiece != null))
    {
      oldSprite = nextSprite;
      needsRedraw = true;
      secondaryActive = true;
      
      nextMode = moveMode;
      nextSprite = sprite;
      nextStartTime = rowStartTime;
      
      this.moveDx = moveDx;
      this.moveDy = moveDy;
      curDx = 0;
      curDy = 0;
      
      this.nextPiece = nextPiece;
    }
  }
}
