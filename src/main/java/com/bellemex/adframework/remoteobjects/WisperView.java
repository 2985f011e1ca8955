package com.bellemex.adframework.remoteobjects;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellemex.wisper.base.Wisper;
import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassProperty;
import com.bellemex.wisper.classrepresentation.RPCClassPropertyMode;
import com.bellemex.wisper.classrepresentation.RPCMethodParameterType;
import com.bellemex.wisper.controller.RemoteObjectController;

/**
 * Android Wisper Implementation for the base Wisper View.
 * 
 *
 */
public class WisperView implements Wisper {

    protected Context context;

    protected ViewGroup view;

    protected RemoteObjectController remoteObjectController;

    /** {@inheritDoc} */
    @Override
    public void setRemoteObjectController(RemoteObjectController remoteObjectController) {
        this.remoteObjectController = remoteObjectController;
        this.context = (Context) remoteObjectController.getExtra("context");

		if(view == null) {
            view = new FrameLayout(context);
		}
    }

    /** {@inheritDoc} */
    @Override
    public void destruct() {
    }
    
    /**
     * @return a WisperView RPCClass object
     */
    public static RPCClass registerRpcClass() {
    	RPCClass wisperViewRPCinterface = new RPCClass(WisperView.class, "wisp.ui.View");
    	
    	wisperViewRPCinterface.addProperty(new RPCClassProperty("frame" , RPCClassPropertyMode.READ_WRITE, "setFrame", RPCMethodParameterType.HASHMAP));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("superview", RPCClassPropertyMode.READ_WRITE, "setSuperView", RPCMethodParameterType.INSTANCE));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("subviews", RPCClassPropertyMode.READ_WRITE, "setSubViewReferences", RPCMethodParameterType.ARRAY));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("opacity", RPCClassPropertyMode.READ_WRITE, "setOpacity", RPCMethodParameterType.NUMBER));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("userInteractionEnabled", RPCClassPropertyMode.READ_WRITE, "setUserInteractionEnabled", RPCMethodParameterType.BOOLEAN));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("allowsSubviews", RPCClassPropertyMode.READ_ONLY, "setAllowsSubviews", RPCMethodParameterType.BOOLEAN));
        
        return wisperViewRPCinterface;
    }
    
    /**
     * Posts the runnable to the main looper so that view work runs on the main thread.
     * @param runnable
     *      the runnable task
     */
	protected void runOnMainLooper(Runnable runnable) {
		Looper looper = context.getMainLooper();
		Handler handler = new Handler(looper);
		handler.post(runnable);		
	}

}
