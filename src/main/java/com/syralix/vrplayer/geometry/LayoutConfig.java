package com.syralix.vrplayer.geometry;

/**
 * Used to handle configurable layout shape and mappings
 * The 3x2 layout maps square cube faces to a 3x2 aspect ratio layout
 * The 6x1 layout maps square cube faces to a 6x1 aspect ratio layout
 */
public class LayoutConfig {
    /**
     * CubeMesh builds any value other than exactly "6x1" as 3x2.
     */
    public String layout = "3x2";  // can be 3x2 or 6x1. 3x2 is the default
}
