/*
 * loadTexture throws it without generating a texture name.
 */
package com.pririlix.graphics;

/*
 * Thrown when a texture's drawable cannot be decoded.
 */

public class TextureLoadException extends Exception
{
  public TextureLoadException(String message)
  {
    super(message);
  }
}
