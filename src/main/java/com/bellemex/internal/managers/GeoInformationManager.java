package com.bellemex.internal.managers;

import android.net.Uri;

import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.util.StringUtils;

import java.util.Date;

/**
 * This class is responsible for collecting and manages
 * the information that related to device's geographic
 * location both cell towers and Wi-Fi spots.
 * 
 */
public class GeoInformationManager
{
    
    /**
     * 1000 * 60 * 30 = 1,800,000 ms.
     */
    private static final long GEO_UPDATE_WAIT_TIME = 1000 * 60 * 30; // 30 * 60 * 1000 Half hour.

    /**
     * Starting at 0, the first call always clears the cell and Wi-Fi data.
     */
    private long lastUpdateTime = 0;
   
    private DeviceInfo deviceInfo;
    
    /**
     * Instantiates a GeoInformationManager object
     * with DeviceInfo object passed to one for
     * further using.
     * 
     * @param deviceInfo object that provide the
     *                   current device geographic
     *                   content.
     */
    public GeoInformationManager(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }
    
    /**
     * Reads geographic information of device that provided by
     * the provider and append them into the URL builder.
     * 
     * @param requestUriBuilder intended builder to add the geographic 
     *            information.
     */
    public void appendGEOInformationIntoURL(Uri.Builder requestUriBuilder)
    {
        // Update the information after specified amount of time.
        if((new Date().getTime() - lastUpdateTime > GEO_UPDATE_WAIT_TIME) )
        {
            deviceInfo.clearAvailableCellInfo();
            deviceInfo.clearAvailableWifiInfo();
            lastUpdateTime = new Date().getTime();
        }
        
        // A blank value leaves out its parameter, so a request can carry cells, Wi-Fi networks,
        // both or neither.
        if (!StringUtils.isBlank(deviceInfo.getAvailableCellInfo()))
        {
            requestUriBuilder.appendQueryParameter(AdUrlHelper.URL_PARAMETER_NEIGHBOUR_CELLS, deviceInfo.getAvailableCellInfo());
        }
        
        if (!StringUtils.isBlank(deviceInfo.getAvailableWifiInfo()))
        {
            requestUriBuilder.appendQueryParameter(AdUrlHelper.URL_PARAMETER_NEIGHBOUR_WIFIS, deviceInfo.getAvailableWifiInfo());
        }
    }
}
