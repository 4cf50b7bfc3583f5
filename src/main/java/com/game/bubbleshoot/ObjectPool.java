/*
 * Recycles objects. acquire() takes the most recently released one, or asks the factory for a new
 * one when the pool is empty. release() keeps an object only while fewer than capacity are stored.
 */
package com.game.bubbleshoot;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool {
    private final Factory factory;
    private final int capacity;
    private final List items;

    public ObjectPool(Factory factory, int capacity) {
        this.factory = factory;
        this.capacity = capacity;
        this.items = new ArrayList(capacity);
    }

    public Object acquire() {
        return this.items.size() == 0 ? this.factory.create() : this.items.remove(this.items.size() - 1);
    }

    public void release(Object object) {
        if (this.items.size() < this.capacity) {
            this.items.add(object);
        }
    }
}
