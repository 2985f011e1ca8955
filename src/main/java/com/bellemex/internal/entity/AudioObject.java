/*
 * An audio media item whose source, name and autoplay flag are all set through setters inherited
 * from AVMediaObject.
 */
package com.bellemex.internal.entity;

public class AudioObject extends AVMediaObject{

    public AudioObject(String src, String name, boolean autoPlay){
        setSrc(src);
        setName(name);
        setAutoPlay(autoPlay);
    }
}
