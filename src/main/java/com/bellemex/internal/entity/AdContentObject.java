/*
 * Holds an ad's video and audio lists. Non-null lists passed in are kept, not copied, so additions
 * here reach the caller's list and the getters expose the live lists; null becomes a new empty
 * list.
 */
package com.bellemex.internal.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos and audios of an ad. A null list starts empty.
 */
public class AdContentObject {

    private final List<VideoObject> videos;
    private final List<AudioObject> audios;

    public AdContentObject(List<VideoObject> videos, List<AudioObject> audios) {
        this.videos = videos != null ? videos : new ArrayList<VideoObject>();
        this.audios = audios != null ? audios : new ArrayList<AudioObject>();
    }

    /**
     * No null check: a null video is stored and still makes hasVideo true.
     */
    public void addVideo(VideoObject video) {
        videos.add(video);
    }

    public void addAudio(AudioObject audio) {
        audios.add(audio);
    }

    public boolean hasVideo() {
        return !videos.isEmpty();
    }

    public boolean hasAudio() {
        return !audios.isEmpty();
    }

    public List<VideoObject> getVideos() {
        return videos;
    }

    public List<AudioObject> getAudios() {
        return audios;
    }
}
