/*
 * Lists five scale modes: xSmall, xBig, ySmall, yBig and both.
 */
package com.game.bubbleshoot;

enum ScaleMode {
    xSmall,
    xBig,
    ySmall,
    yBig,
    both;
}
