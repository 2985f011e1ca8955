/*
 * Builds four detached views for the RPC video player: a header bar, a footer bar, a central play
 * button and a buffering spinner. Each comes with FrameLayout params, so they stack in a
 * FrameLayout over the video, the bars at top and bottom and the other two centred. Nothing is
 * wired to events here. Callers find the pieces by their numeric ids, so an id changed here must
 * also change wherever it is looked up, and the RIGHT_OF and LEFT_OF rules inside the bars refer
 * to these ids too.
 */
package com.bellemex.internal.views.avrpc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.ImageUtils;

/**
 * Builds the RPC video player's controls, with the ids WsVideoView looks them up by.
 */
public class VideoLayoutCreator {

    /**
     * Height of both bars and side of their square icons in dp; the play button is twice that.
     */
    private static final int BAR_HEIGHT_DP = 40;

    /**
     * Top bar: provider icon and title on the left; close button and close countdown on the right.
     */
    public View createHeaderLayout(Context context) {
        // Converted once so every square child matches the bar height exactly.
        int barHeight = IOUtils.getDpToPix(context, BAR_HEIGHT_DP);
        RelativeLayout header = new RelativeLayout(context);
        header.setId(2344658);
        // Full width and pinned to the top of the FrameLayout it is added to.
        header.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
        ImageView icon = new ImageView(context);
        icon.setId(234465347);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        header.addView(icon, iconParams);
        TextView title = new TextView(context);
        title.setId(234465348);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        // Places the title just right of the icon, so it must name the icon's id.
        titleParams.addRule(RelativeLayout.RIGHT_OF, 234465347);
        title.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(title, titleParams);
        ImageView close = new ImageView(context);
        close.setId(2344652);
        close.setImageBitmap(ImageUtils.getImageBitMapData("modalClose"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
        // The close image and the countdown text below are both right-aligned in the same spot,
        // and the countdown starts GONE.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header.addView(close, closeParams);
        TextView closable = new TextView(context);
        closable.setId(24344652);
        closable.setTextColor(Color.WHITE);
        closable.setGravity(Gravity.CENTER_VERTICAL);
        closable.setVisibility(View.GONE);
        RelativeLayout.LayoutParams closableParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        closableParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header.addView(closable, closableParams);
        return header;
    }

    /**
     * Bottom bar: time label, progress bar and fullscreen button.
     */
    public View createFooterLayout(Context context) {
        int barHeight = IOUtils.getDpToPix(context, BAR_HEIGHT_DP);
        LinearLayout master = new LinearLayout(context);
        master.setId(2344659);
        // Full width and pinned to the bottom, holding one translucent bar.
        master.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));
        RelativeLayout bar = new RelativeLayout(context);
        bar.setId(2344656);
        // Alpha 160 of 255 gives a translucent black, so the video shows through.
        bar.setBackgroundColor(Color.argb(160, 0, 0, 0));
        master.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        TextView time = new TextView(context);
        time.setId(2344653);
        time.setTextColor(Color.WHITE);
        time.setGravity(Gravity.CENTER_VERTICAL);
        // The leading space keeps the time off the left edge.
        time.setText(" 0:00");
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(time, timeParams);
        ImageView fullscreen = new ImageView(context);
        fullscreen.setId(2344655);
        fullscreen.setImageBitmap(ImageUtils.getImageBitMapData("newexpandicon"));
        RelativeLayout.LayoutParams fullscreenParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
        fullscreenParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(fullscreen, fullscreenParams);
        CustomProgressBar progress = new CustomProgressBar(context);
        progress.setId(2344657);
        // A quarter of the bar height, so a 120 px bar gives a 30 px track.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight / 4);
        progressParams.addRule(RelativeLayout.RIGHT_OF, 2344653);
        // Stretched between the time label and the fullscreen button by their ids, so the track
        // fills whatever width they leave.
        progressParams.addRule(RelativeLayout.LEFT_OF, 2344655);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(progress, progressParams);
        return master;
    }

    public View createPlayButton(Context context) {
        // Twice the bar size, 80 dp, so the play button stands out in the centre.
        int size = IOUtils.getDpToPix(context, BAR_HEIGHT_DP * 2);
        ImageView play = new ImageView(context);
        play.setId(2344651);
        play.setImageBitmap(ImageUtils.getImageBitMapData("newplayicon"));
        play.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return play;
    }

    public View createBufferLoading(Context context) {
        ProgressBar spinner = new ProgressBar(context);
        spinner.setId(234465349);
        // Indeterminate, so it spins without any progress value to update.
        spinner.setIndeterminate(true);
        spinner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return spinner;
    }
}
