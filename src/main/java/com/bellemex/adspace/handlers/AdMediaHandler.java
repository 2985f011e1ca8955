/*
 * Defines the operations a media type must provide for the ad space: playback control, status
 * queries and cleanup. It also inherits player callbacks through AdMediaPlayerListener.
 */
package com.bellemex.adspace.handlers;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.interfaces.AdMediaPlayerListener;

public abstract class AdMediaHandler implements AdMediaPlayerListener {
	/**
	 * Set by subclasses when play starts; getMediaSrc returns null before then.
	 */
	protected String mediaSrc;
	private AdSpaceController adSpaceController;
	
	public AdMediaHandler(AdSpaceController adSpaceController){
		this.adSpaceController = adSpaceController;
	}
	public String getMediaSrc(){
		return mediaSrc;
	}
	
	public abstract void play(String src);
	public abstract void pause(String src);
	public abstract void resume(String src);
	public abstract void stop();
	public abstract boolean isPlaying();
	public abstract boolean isBuffering();
	public abstract void cleanUp();
}
