/*
 * A Runnable that keeps the BlockingQueue of strings it is given at construction; run returns at
 * once.
 */
package com.pelnevan.M7;

import java.util.concurrent.BlockingQueue;

class PCMAudioTrack implements Runnable {
    private final BlockingQueue<String> queue;

    PCMAudioTrack(BlockingQueue<String> q) {
        queue = q;
    }

    @Override
    public void run() {
    }
}
