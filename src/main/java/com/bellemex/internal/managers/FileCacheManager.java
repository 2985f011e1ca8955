package com.bellemex.internal.managers;

import android.content.Context;

import com.bellemex.AdInfo;
import com.bellemex.exception.NetworkException;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.entity.AdContentObject;
import com.bellemex.internal.entity.AudioObject;
import com.bellemex.internal.entity.VideoObject;
import com.bellemex.internal.util.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a list of cached ads, at most maxSize of them, in insertion order, and stores their media
 * files in the media cache directory under hashed URL names.
 */
public class FileCacheManager
{
    /**
     * 1000*60*30 = 1,800,000 ms. Files not modified for longer than this are deleted during
     * cleanup.
     */
    private static final int DEFAULT_CACHE_CLEAR_TIME = 1000*60*30; // 30 Minutes, in ms
    private static final int DEFAULT_CACHE_SIZE = 3;
	private boolean stopIndicator = false;
	private CopyOnWriteArrayList<AdObject> fileCache = new CopyOnWriteArrayList<AdObject>();
	
    private int         maxSize             = DEFAULT_CACHE_SIZE;
    
    private HttpManager httpManager             = new HttpManager();
    
    private File        mediaCachedDirectory;
    
    /**
     * Tries of the current download; reset when it succeeds or its tries run out.
     */
    private int         downloadTryCount;
    
    private String      userAgent;
   
    private static void closeSilently(Closeable closeable)
    {
        try
        {
            if (closeable != null)
                closeable.close();
        }
        catch (IOException ioe)
        {
        }
    }
    
    //-------------------- Public Methods ------------------------
    public FileCacheManager(Context context, DeviceInfo deviceInfo)
    {
        this.userAgent = deviceInfo.getDeviceUserAgent();
        mediaCachedDirectory = IOUtils.getMediaCacheDir(context);
        downloadTryCount = 0;
    }
    
    /**
     * Check if a given AdInfo has been cached or not
     * @param adInfoObj
     * @return
     */
    public boolean isCached(final AdInfo adInfoObj)
    {
        boolean isCached = false;
        // check if there is any cached ad id that matches this AdInfo
        for (AdObject adObj : fileCache)
        {
            // IDs are compared without regard to case, so two IDs that differ only in case count
            // as the same ad.
            if (adObj.adId.equalsIgnoreCase(adInfoObj.getAdId()))
            {
                isCached = true;
                break;
            }
        }
        return isCached;
    }
    
    /**
     * Inserts given AdInfo to the File Cache List, removing the oldest cached ad when full
     * @param adInfoObj
     * @return
     */
    public boolean insert(final AdInfo adInfoObj)
    {
        // cache is full; we need to remove the oldest AdInfo
        if (isFull())
        {
            // First element in the list is the oldest in the list
            removeAd(fileCache.get(0));
        }

        // Add the new AdInfo to the Cache
        AdObject adObj = new AdObject(adInfoObj.getAdId());
        // The same ID can be added more than once, because insert does not check isCached.
        fileCache.add(adObj);
        return true;
    }
    
    public boolean isFull()
    {
        // Equality is used, not >=, so the list has to grow one entry at a time through insert.
        return (fileCache.size() == maxSize);
    }
    
    //-------------------- Accessors ------------------------
    public void setStopIndicator(boolean stop)
    {
        stopIndicator = stop;
    }
    
    /**
     * Gets AdObject in the Cached List for the given ad id
     * @param adId
     * @return
     */
    private AdObject getAdObject(final String adId)
    {
         for (AdObject adObj : fileCache)
         {
               if (adObj.adId.equalsIgnoreCase(adId))
               {
                     return adObj;
               }
         }
         return null;
    }
    
    /**
     * Initiates the downloading process as well as
     * saving the downloaded files to device internal
     * memory.
     */
    public void downloadMediaFiles(final AdInfo adInfoObj) throws NetworkException
    {
        // Get the Cached AdObject as per the ad id
        AdObject adObject = getAdObject(adInfoObj.getAdId());
        AdContentObject adContentManager = adInfoObj.getContentObject();
          
        // Nothing is downloaded when the ad was not inserted first or has no content.
        if(adContentManager != null && adObject != null)
        {
            // Handle Video Files
            if(adContentManager.hasVideo())
            {
                List<VideoObject> videos = adContentManager.getVideos();
                for(VideoObject videoObj : videos)
                {
                    // When stopIndicator is set, the remaining files are skipped without breaking
                    // the loop, and no decorator is added for them.
                    if (stopIndicator)
                        continue;
                    
                    String videoUrl = videoObj.getSrc();
                    if(videoUrl.length() != 0)
                    {
                        // Add the new FileDecorator to the AdObject
                        adObject.getContentFiles().add(new FileDecorator(IOUtils.getHashedUrl(videoUrl)));
                        // Download and Cache the video if it does not exists
                        downloadAndCache(videoUrl, adObject);
                    }
                }
            }
            
            // Handle Audio Files
            if(adContentManager.hasAudio())
            {
                List<AudioObject> audios = adContentManager.getAudios();
                for(AudioObject audioObj : audios)
                {
                    if (stopIndicator)
                        continue;
                    
                    String audioUrl = audioObj.getSrc();
                    if(audioUrl.length() != 0)
                    {
                        // Add the new FileDecorator to the AdObject
                        adObject.getContentFiles().add(new FileDecorator(IOUtils.getHashedUrl(audioUrl)));
                        // Download and Cache the audio if it does not exists
                        downloadAndCache(audioUrl, adObject);
                    }
                }
            }
        }
     }
    
    /**
     * Deletes the media files of an ad from the device memory
     * @param adObject
     */
    private void removeAd(AdObject adObject)
    {
        for (FileDecorator fd : adObject.getContentFiles())
        {
            try
            {
                // fileUrl already holds the hashed file name
                File f = new File(mediaCachedDirectory, fd.fileUrl);
                // The return value of delete() is ignored, so a file that cannot be deleted stays
                // on disk while the ad is still removed from the list.
                f.delete();
            }
            catch (Exception e)
            {
                // Ignore files that can't be deleted.
            }
        }
        // Remove the Ad object from the Cached list
        fileCache.remove(adObject);
    }
 
    /**
     * Downloads a file from URL path and saves it in the device cache. 
     * 
     * @param url URL path to the file to download.
     * @return true if the file was successfully downloaded; false otherwise.
     */
    private boolean downloadAndCache(String url, AdObject adObj) throws NetworkException
    {
          byte[] byteArray = null;
          FileOutputStream outputStream = null;
            
          try
          {
            downloadTryCount++;     
            File cachedVideo = new File(mediaCachedDirectory, IOUtils.getHashedUrl(url));
            // A file that already exists under the hashed name is reused and not downloaded again.
            if(!cachedVideo.exists())
            {
                byteArray = httpManager.getResponseFromHttpRequest(url, userAgent);
                outputStream = new FileOutputStream(cachedVideo);
                    
                outputStream.write(byteArray);
            }
            // A null return here would throw inside the try block and trigger the retry path.
            adObj.getFileDecorator(IOUtils.getHashedUrl(url)).setCached(true);
            downloadTryCount = 0;
          }
          catch(Exception e)
          {
               // a file this call began writing is dropped, so the retry downloads it again
               if (outputStream != null)
                    new File(mediaCachedDirectory, IOUtils.getHashedUrl(url)).delete();
               // remove stale files from the cache directory
               sanitizeCacheDirectory();
               
               // download fail, try download it again
               if (downloadTryCount > 2)
               {
                    downloadTryCount = 0;
                    throw new NetworkException(e.getMessage());
               }
               downloadAndCache(url, adObj);
               return false;
          }
          finally
          {
               // Closes the stream even when the write fails. A null stream is ignored.
               closeSilently(outputStream);
          }

        // The file is successfully downloaded and it is now cached
          return true;
    }
    
    /**
     * Deletes files based only on their age, whichever ad they belong to. The list of cached ads
     * is not updated.
     */
    private void sanitizeCacheDirectory()
    {
        if (mediaCachedDirectory != null)
        {
            File[] cachedVideos = mediaCachedDirectory.listFiles();
            if (cachedVideos != null)
            {
                for (File f : cachedVideos)
                {
                    // Get the last modified time
                    long lastModified = f.lastModified();
                    // If the time since it is last modified time is larger than cache clear time, then
                    // the file should be deleted from the cache
                    if (System.currentTimeMillis() - lastModified > DEFAULT_CACHE_CLEAR_TIME)
                    {
                        // Delete the file from the disk
                        f.delete();
                    }
                }
            }
        }
    }
    
    
    //-------------------- Private Inner Classes ------------------------
    /**
     * Wrapper class for the Ad Files
     * 
     */
    private class AdObject implements Comparable<AdObject>
    {
          private final String adId;
          private final long timeStamp;
          private boolean isCached;
          private List<FileDecorator> contentFiles;
          
          public AdObject(final String adId)
          {
              // Saves the time instance to use for comparison in "compareTo" method
              timeStamp = System.currentTimeMillis();
              this.adId = adId;
              isCached = false;
              contentFiles = new ArrayList<FileDecorator>();
          }
          
          //-------------------- Accessors ------------------------
          public List<FileDecorator> getContentFiles()
          {
               return contentFiles;
          }

          //-------------------- Utility ------------------------
          /**
           * Compares the time instance of different objects to check which ad object
           * is the oldest and which one is the newest
           * @return -1 if newer; 1 if older; 0 if time stamps are the same
           */
          @Override
          public int compareTo(AdObject targetObj)
          {
              int compareResult = 0;
              
              if(timeStamp>targetObj.timeStamp)
              {
                     compareResult = -1;
               }
               else if(timeStamp<targetObj.timeStamp)
               {
                     compareResult = 1;
               }
               return compareResult;
          }
     
          @Override
          public boolean equals(Object object)
          {
               // Equality depends only on the creation timestamp, so two ads created in the same
               // millisecond are equal, and fileCache.remove can then remove the wrong one.
               return (object instanceof AdObject && compareTo((AdObject)object) == 0);
          }
          
          public FileDecorator getFileDecorator(String fileUrl)
          {
               for(FileDecorator fd : contentFiles)
               {
                    if (fd.fileUrl.equalsIgnoreCase(fileUrl))
                         return fd;
               }
               return null;
          }
     }
    
    /**
     * A wrapper class to check if an Ad file needs to
     * be download or not.
     */
    private class FileDecorator
    {
         private String fileUrl;
         private boolean isCached;
          
         public FileDecorator(String fileUrl)
         {
              this.fileUrl = fileUrl;
              isCached = false;
         }
         
         public void setCached(boolean isCached)
         {
              this.isCached = isCached;
         }
    }
}
