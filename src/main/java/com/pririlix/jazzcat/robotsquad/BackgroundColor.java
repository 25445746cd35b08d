package com.pririlix.jazzcat.robotsquad;

/*
 * Enum describing the background color of the wallpaper.
 */

public enum BackgroundColor
{
    /**
     * BackgroundPrefsSaveTask stores each value by name, for example GREEN as "Green".
     */
    GREEN, BLUE, BROWN, RED;
}
