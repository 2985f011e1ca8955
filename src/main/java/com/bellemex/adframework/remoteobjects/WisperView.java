/*
 * Backs the remote class wisp.ui.View with an Android ViewGroup, starting as a FrameLayout, and
 * maps the remote properties frame, superview, subviews, opacity and userInteractionEnabled onto
 * setters. setRemoteObjectController must run first. It stores the controller and the Context
 * taken from its "context" extra, which every setter needs in order to reach the main looper.
 * Setters that touch the view post their work to the main thread, so they return before the change
 * is applied. Parent-child links are made by moving one WisperView's view inside another's.
 */
package com.bellemex.adframework.remoteobjects;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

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

    /**
     * Set only in setRemoteObjectController; runOnMainLooper reads it, so no setter may be called
     * before the controller is assigned.
     */
    protected Context context;

    /**
     * The native view this object controls; subclasses may replace it, and
     * setRemoteObjectController creates one only if it is still null.
     */
    protected ViewGroup view;

    protected RemoteObjectController remoteObjectController;

    /** {@inheritDoc} */
    @Override
    public void setRemoteObjectController(RemoteObjectController remoteObjectController) {
        this.remoteObjectController = remoteObjectController;
        // The Context is used both to build the default view and to find the main looper.
        this.context = (Context) remoteObjectController.getExtra("context");

		// An existing view is kept, so calling this again does not replace the view or drop its
		// children.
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
    	
    	// Each property names the setter used for writes and the parameter type expected for its
    	// value.
    	wisperViewRPCinterface.addProperty(new RPCClassProperty("frame" , RPCClassPropertyMode.READ_WRITE, "setFrame", RPCMethodParameterType.HASHMAP));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("superview", RPCClassPropertyMode.READ_WRITE, "setSuperView", RPCMethodParameterType.INSTANCE));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("subviews", RPCClassPropertyMode.READ_WRITE, "setSubViewReferences", RPCMethodParameterType.ARRAY));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("opacity", RPCClassPropertyMode.READ_WRITE, "setOpacity", RPCMethodParameterType.NUMBER));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("userInteractionEnabled", RPCClassPropertyMode.READ_WRITE, "setUserInteractionEnabled", RPCMethodParameterType.BOOLEAN));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("allowsSubviews", RPCClassPropertyMode.READ_ONLY, "setAllowsSubviews", RPCMethodParameterType.BOOLEAN));
        
        return wisperViewRPCinterface;
    }
    
    /**
     * Places the view at the frame's x and y, with its width and height, in pixels.
     */
    public void setFrame(final HashMap frame) {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                // Missing or non-numeric entries count as 0. For {x=10, y=20, width=300,
                // height=250} the view becomes 300 by 250 pixels, with margins of 10 left and 20
                // top inside a FrameLayout parent.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(intOf(frame, "width"), intOf(frame, "height"));
                params.leftMargin = intOf(frame, "x");
                params.topMargin = intOf(frame, "y");
                view.setLayoutParams(params);
            }
        });
    }

    private static int intOf(HashMap frame, String key) {
        Object value = frame.get(key);
        // intValue truncates, so 12.9 becomes 12.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public void setSuperView(final Wisper superView) {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                // An Android view can have only one parent, so it is detached first; otherwise
                // addView throws IllegalStateException.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // A null or non-WisperView superview leaves the view detached.
                if (superView instanceof WisperView) {
                    ((WisperView) superView).view.addView(view);
                }
            }
        });
    }

    /**
     * The views of the listed instance ids become this view's children, in order.
     */
    public void setSubViewReferences(List subViews) {
        // Each id is turned into a string before lookup, and ids with no WisperView instance are
        // skipped. Children already attached but not listed stay in place. Each setSuperView posts
        // in list order, so children are added in that order.
        for (Object subView : subViews) {
            Object instance = remoteObjectController.getInstance(String.valueOf(subView));
            if (instance instanceof WisperView) {
                ((WisperView) instance).setSuperView(this);
            }
        }
    }

    public void setOpacity(final float opacity) {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(opacity);
            }
        });
    }

    public void setUserInteractionEnabled(final boolean enabled) {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(enabled);
            }
        });
    }

    /**
     * Posts the runnable to the main looper so that view work runs on the main thread.
     * @param runnable
     *      the runnable task
     */
	protected void runOnMainLooper(Runnable runnable) {
		// A new Handler bound to the main looper is made on each call. The posted work runs later,
		// so this returns before the view changes.
		Looper looper = context.getMainLooper();
		Handler handler = new Handler(looper);
		handler.post(runnable);		
	}

}
