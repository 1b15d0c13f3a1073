package com.pelnevan.M7;

import android.media.MediaPlayer;

import java.util.concurrent.Semaphore;

/**
 * A player whose completion listener releases sem, so the caller can wait for the end of play.
 */
public class SemaphorePlayer extends MediaPlayer {
	/**
	 * Starts with no permits, so acquire blocks until the completion listener releases one.
	 */
	final Semaphore sem = new Semaphore(0);
}
