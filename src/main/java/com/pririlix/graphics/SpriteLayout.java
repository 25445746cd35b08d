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

  public int width;
  public int height;
  public int cropBottom;
  public int cropHeight;
  public int cropX;
  public int cropWidth;
  public int originX;
  public int originY;
  
  public SpriteLayout(){}
  
  /**
   * Unlike the no-argument constructor, this one centers both axes instead of using LEFT and
   * BOTTOM.
   */
  public SpriteLayout(int originX, int originY,  
          int width, int height)
  {
      this(originX, originY, width, height, Alignment.CENTER,
              Alignment.CENTER);
  }
  
  private SpriteLayout(int originX, int originY, 
          int width, int height, Alignment horizontalAlignment, Alignment verticalAlignment)
  {
      this.originX = originX;
      this.originY = originY;
      this.width = width;
      this.height = height;
      // With originY 100 and height 20, cropBottom is 120 and cropHeight is -20.
      this.cropBottom = originY + height;
      this.cropHeight = -height;
      this.cropX = originX;
      this.cropWidth = width;
      this.horizontalAlign = horizontalAlignment;
      this.verticalAlign = verticalAlignment;
  }
  
  /**
   * Mirrors the frame. Two calls in a row restore cropX, cropWidth and flipped. cropX 10 with
   * cropWidth 5 goes to 15, then back to 10.
   */
  public final void flip()
  {
      // Start the crop at its other edge.
      cropX += cropWidth; 
      // Run the crop the other way.
      cropWidth = -cropWidth;
      // Flip the direction flag.
      flipped = !flipped;
  }
  
}
