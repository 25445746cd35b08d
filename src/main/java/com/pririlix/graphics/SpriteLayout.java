package com.pririlix.graphics;

/**
 * Class containing layout information for a sprite.
 */
public final class SpriteLayout 
{
  public Alignment horizontalAlign = Alignment.LEFT;
  public Alignment verticalAlign = Alignment.BOTTOM;
  public SizeMode widthMode = SizeMode.NATIVE;
  public SizeMode heightMode = SizeMode.NATIVE;
  public Anchor anchor = Anchor.ANCHOR_CENTER;
  public Anchor secondaryAnchor = Anchor.ANCHOR_CENTER;

  public boolean hidden = false;
  public boolean paused = false;
  public boolean mirrored = false;
  public boolean flipped = false;
  public boolean finished = false;
  public float scaleX = 1.0f;
  public float scaleY = 1.0f;

  public int initialVelocity;
  public int distance;
  public int upperLimit;
  public int lowerLimit;
  public int position;
  public int velocity;
  public int originX;
  public int originY;
  
  public SpriteLayout(){}
  
  /**
   * Unlike the no-argument constructor, this one centers both axes instead of using LEFT and
   * BOTTOM.
   */
  public SpriteLayout(int originX, int originY,  
          int initialVelocity, int distance)
  {
      this(originX, originY, initialVelocity, distance, Alignment.CENTER,
              Alignment.CENTER);
  }
  
  private SpriteLayout(int originX, int originY, 
          int initialVelocity, int distance, Alignment horizontalAlignment, Alignment verticalAlignment)
  {
      this.originX = originX;
      this.originY = originY;
      this.initialVelocity = initialVelocity;
      this.distance = distance;
      // With originY 100 and distance 20, upperLimit is 120 and lowerLimit is -20.
      this.upperLimit = originY + distance;
      this.lowerLimit = -distance;
      this.position = originX;
      this.velocity = initialVelocity;
      this.horizontalAlign = horizontalAlignment;
      this.verticalAlign = verticalAlignment;
  }
  
  /**
   * Two calls in a row restore position, velocity and flipped. Position 10 with velocity 5 goes to
   * 15, then back to 10.
   */
  public final void bounce()
  {
      // Move the sprite so it doesnt get stuck at the limits.
      position += velocity; 
      // Change the velocity.
      velocity = -velocity;
      // Flip the direction flag.
      flipped = !flipped;
  }
  
}
