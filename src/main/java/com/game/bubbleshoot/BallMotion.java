/*
 * Plain input for computeReflection: position, direction vector, speed and the ScaleMode case that
 * picks the end.
 */
package com.game.bubbleshoot;

class BallMotion {
    ScaleMode direction;
    int x, y;
    int dx, dy;
    int speed;
}
