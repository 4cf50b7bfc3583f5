/*
 * Output of computeReflection: x and y hold the chosen end, and x2 and y2 hold the second end, set
 * only in the both case.
 */
package com.game.bubbleshoot;

class ReflectedPoints {
    int x, y;
    int x2, y2;
}
