/*
 * Shows a video on a TextureView with overlaid controls: a header, a footer with a progress bar
 * and time label, a centre play/pause button and a buffering spinner. Control visibility comes
 * from a VideoControlPanel, and clicks, touches and surface events go to a VideoViewCallbacks
 * listener. The controllersHidden, controlsVisible, animatingControls and isBuffering flags are
 * shared by the show/hide animations, the progress ticks and the click handler.
 * setVideoControlPanel must be called before initiate, which builds the children and applies the
 * panel flags; setListener must precede surface creation; setMediaPlayer must precede any resize.
 */
package com.bellemex.internal.views.avrpc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellemex.internal.animation.AdAnimationController;
import com.bellemex.internal.util.ImageUtils;

import java.util.HashMap;
import java.util.Map;

public class WsVideoView extends FrameLayout{
	
	RelativeLayout topControlBar;
	private ProgressBar spinner;
	private TextView progressText,providerText;
	private ImageView playButton,closeButton,providerIcon,expandButton;
	private LinearLayout bottomBarMaster;
	private RelativeLayout bottomBar;
	private TextView closableTextView;
	private CustomProgressBar customProgressBar;
	private AdAnimationController adAnimationController;
	/**
	 * True while the bottom bar is slid out and the play button is hidden; animateShowControls and
	 * animateHideControls each act only when this flag is in the matching state.
	 */
	private boolean controllersHidden;
	/**
	 * Set for the length of a slide animation so that a second show or hide cannot start halfway
	 * through.
	 */
	private boolean animatingControls;
	/**
	 * Fixed pixel height for setVideoHeightMatchParent; 0 means keep MATCH_PARENT.
	 */
	private double videoHeight;
	private Surface surface;
	private AvMediaPlayer media;
	private Context context;
	/**
	 * Set by play() and cleared by animateHideControls, so a hide that has already happened
	 * cancels the delayed auto-hide that play() posted.
	 */
	private boolean shouldAnimateAfterPlay;
	private String providerIconString,providerTextString;
	/**
	 * Seconds before closing is allowed, compared with progress values in seconds.
	 */
	private int closeDelay;
	/**
	 * Player position in milliseconds at the last tap; onProgressChanged hides the controls 3000
	 * ms after it.
	 */
	private int userLastInteractionTime;
	/**
	 * Master switch: while false, neither animation runs and onProgressChanged will not reveal the
	 * close button.
	 */
	private boolean controlsVisible;
	private VideoViewCallbacks videoViewCallbacks;
	private CloseDialogListener dialogCloseListener;
	private TextureView textureView;
	private VideoTouchListener touchListener;
	/**
	 * Given to this view in initiate; ButtonHandler uses it to recognise taps on the container
	 * itself.
	 */
	private static final int VIDEO_VIEW_ID = 234523;
	private static final long HIDE_CONTROLLERS_MILLISEC = 3000;
	private PlayerState playerState;
	private VideoControlPanel videoControlPanel;
	private boolean isBuffering;
	/**
	 * The stored size, translation and params are captured by setContainerFullscreen and replayed
	 * by setContainerStandardSize.
	 */
	private float storedTranslationX;
	private float storedTranslationY;
	private int storedWidth;
	private int storedHeight;
	private ViewGroup.LayoutParams storedLayoutParams;
	
	
	public void setListener(VideoViewCallbacks listener)
	{
		this.videoViewCallbacks = listener;
	}
	
	public void updatePlayerState(PlayerState playerState)
	{
		this.playerState = playerState;
	}
	
	public void setMediaPlayer(AvMediaPlayer media)
	{
		this.media = media;
	}
	public void setDialogCloseListener(CloseDialogListener closeDialogListener)
	{
		this.dialogCloseListener = closeDialogListener;
	}

	public void setVideoControlPanel(VideoControlPanel videoControlPanel) 
	{
		this.videoControlPanel = videoControlPanel;
	}

	protected WsVideoView() {
		super(null);
	}

	/**
	 * The context is kept for building children in initiate, and one touch listener is reused by
	 * every TextureView it creates.
	 */
	public WsVideoView(Context context) {
		super(context);
		this.context = context;
		this.touchListener = new VideoTouchListener();
	}

	/**
	 * Shows or hides all the controls.
	 */
	public void setControlsVisible(boolean visible) {
		// Showing sets the flag first and hiding clears it last, because both animations return
		// early while controlsVisible is false.
		if (visible) {
			controlsVisible = true;
			animateShowControls();
		} else {
			animateHideControls();
			controlsVisible = false;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
	}
	
	/**
	 * Rebuilds the whole view tree and can be called again; videoControlPanel must already be set,
	 * or the final visibility pass fails.
	 */
	public void initiate()
	{
		// Clears children from an earlier call so repeated initiation does not stack duplicate
		// overlays.
		this.removeAllViews();
		this.setBackgroundColor(Color.BLACK);
		this.setFocusable(true);
		this.setClickable(true);
		this.setId(VIDEO_VIEW_ID);
		FrameLayout.LayoutParams textureParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textureParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		
		adAnimationController = new AdAnimationController();
		
		if(textureView != null)
			textureView.destroyDrawingCache();
		
		// Added first so it is drawn beneath the header, footer, play button and spinner added
		// after it.
		textureView = new TextureView(context);
		textureView.setLayoutParams(textureParams);
		textureView.setSurfaceTextureListener(new TextureListener());
		textureView.setOnTouchListener(touchListener);
		this.addView(textureView);
		VideoLayoutCreator layoutCreator = new VideoLayoutCreator();

		this.addView(layoutCreator.createHeaderLayout(context));
		this.addView(layoutCreator.createFooterLayout(context));
		this.addView(layoutCreator.createPlayButton(context));
		this.addView(layoutCreator.createBufferLoading(context));
		
		// Children are found by the ids that VideoLayoutCreator assigns, so these lookups work
		// only after the four layouts are added above.
		progressText = (TextView)this.findViewById(2344653);
		playButton = (ImageView)this.findViewById(2344651);
		playButton.setVisibility(View.GONE);
		ButtonHandler buttonsListener = new ButtonHandler();
		this.setOnClickListener(buttonsListener);
		playButton.setOnClickListener(buttonsListener);
		customProgressBar = (CustomProgressBar)this.findViewById(2344657);
		bottomBar = (RelativeLayout)this.findViewById(2344656);
		closableTextView = (TextView)this.findViewById(24344652);
		bottomBarMaster = (LinearLayout)this.findViewById(2344659);
		
		providerIcon = (ImageView)this.findViewById(234465347);
		providerIcon.setOnClickListener(buttonsListener);
		providerText = (TextView)this.findViewById(234465348);
		providerText.setOnClickListener(buttonsListener);
		// providerTextString may have been stored by setTitle before the views existed; this
		// applies it now.
		providerText.setText(providerTextString);
		spinner = (ProgressBar)this.findViewById(234465349);
		if(providerTextString!=null)
		{
			providerText.setText(providerTextString);
		}
		progressText.setOnClickListener(buttonsListener);
		closeButton = (ImageView)this.findViewById(2344652);
		closeButton.setOnClickListener(buttonsListener);
		expandButton = (ImageView)this.findViewById(2344655);
		expandButton.setOnClickListener(buttonsListener);
		this.bringToFront();
		// A provider icon URL stored by setProviderIcon before initiate is fetched here, and an
		// empty URL is skipped.
		if(providerIconString!=null && !providerIconString.equalsIgnoreCase(""))
		{
			ProviderImageGetter.fetchAndSetImage(providerIcon, providerIconString);
		}
		topControlBar = (RelativeLayout)this.findViewById(2344658);
		
		this.respectAllControlsVisibility();
	}
	
	private void respectAllControlsVisibility() {
		this.manageBufferingIndicatorVisibility();
		this.manageCloseButtonVisibility();
		this.manageControlsContainerVisibility();
		this.manageFullscreenButtonVisibility();
		this.managePlayPauseButtonVisibility();
		this.manageProgressBarVisibility();
		this.manageVideoTimeLabelVisibility(); 		
	}

	/**
	 * After a fullscreen switch, with stored sizes present and setActualHeight false, the earlier
	 * size is restored; otherwise the view fills its parent.
	 */
	public void setVideoHeightMatchParent(boolean setActualHeight)
	{
		if((storedWidth != 0 || storedHeight != 0)&&!setActualHeight)
		{
			setContainerStandardSize();
		}
		else
		{
			// findViewById matches this view's own id first, so this returns the WsVideoView
			// itself.
			FrameLayout videoContainer = (FrameLayout)this.findViewById(VIDEO_VIEW_ID);
			RelativeLayout.LayoutParams paramsRela = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			// For example, with videoHeight 360 the view becomes full width and 360 px high.
			if(videoHeight!=0)
			{
				paramsRela.height = (int)videoHeight;
			}
			videoContainer.setLayoutParams(paramsRela);
		}
	}
	
	public void animateHideControls()
	{
		// Does nothing if already hidden, switched off, mid-animation or buffering, so the
		// controls stay on screen while the spinner shows.
		if(controllersHidden||!controlsVisible||animatingControls || isBuffering)
			return;
		
		animatingControls = true;
		
		this.controllersHidden = true;
		shouldAnimateAfterPlay = false;
		Map<String,String> animationParameters = new HashMap<String,String>();
		animationParameters.put("fromYDelta",String.valueOf(0));
		// The bar slides down by its own height, which moves it fully out of view.
		animationParameters.put("toYDelta", String.valueOf(this.bottomBar.getHeight()));
		Animation slideAnimation = adAnimationController.getAnimation("verticalSlide", animationParameters);
		Animation fadeAnimation = adAnimationController.getAnimation("fadeOut",null);
		bottomBarMaster.startAnimation(slideAnimation);
		if(canShowPlayPauseButton())
			playButton.startAnimation(fadeAnimation);
		// A Handler built this way uses the calling thread's Looper, so this method must run on a
		// thread that has one, such as the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				// Rechecks controllersHidden so that a show which has run since this was posted is
				// not undone.
				if(controllersHidden)
					playButton.setVisibility(View.GONE);
			}
		}, 300);
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				// Releases the animation lock when the slide ends, and hides the button again if
				// it is still meant to be hidden.
				animatingControls = false;
				if(controllersHidden)
					playButton.setVisibility(View.GONE);
			}
		}, slideAnimation.getDuration());
	}
	
	/**
	 * Mirror of animateHideControls: slides the bar back up from below and fades the play button
	 * in. It ignores buffering, but the play button is only shown when canShowPlayPauseButton
	 * allows it.
	 */
	public void animateShowControls()
	{
		// The flag is cleared before animating, so the click handler and setBuffering see the
		// controls as shown immediately.
		if(!controllersHidden||!controlsVisible||animatingControls)
			return;
		else
			controllersHidden = false;
		
		this.animatingControls = true;
		
		Map<String,String> animationParameters = new HashMap<String,String>();
		animationParameters.put("fromYDelta",String.valueOf(this.bottomBar.getHeight()));
		animationParameters.put("toYDelta", String.valueOf(0));
		Animation slideAnimation = adAnimationController.getAnimation("verticalSlide", animationParameters);
		Animation fadeAnimation = adAnimationController.getAnimation("fadeIn",null);
		bottomBarMaster.startAnimation(slideAnimation);
		if(canShowPlayPauseButton()) 
		{
			playButton.startAnimation(fadeAnimation);
			// Needed because the hide path set the button to GONE, and a fade-in alone would not
			// show it.
			playButton.setVisibility(View.VISIBLE);
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animatingControls = false;
			}
		}, slideAnimation.getDuration());
	}
	
	/**
	 * Only swaps the icon; the controls are not shown or hidden here.
	 */
	public void pause()
	{
		playButton.setImageBitmap(ImageUtils.getImageBitMapData("newplayicon"));
	}
	/**
	 * Each call posts its own auto-hide after HIDE_CONTROLLERS_MILLISEC; the hide runs only if
	 * nothing has already hidden the controls and cleared the flag.
	 */
	public void play()
	{
		Handler handler = new Handler();
		playButton.setImageBitmap(ImageUtils.getImageBitMapData("newpauseicon"));
		shouldAnimateAfterPlay = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(shouldAnimateAfterPlay)
					animateHideControls();
			}
		}, HIDE_CONTROLLERS_MILLISEC);
	}
	
	/**
	 * Swaps the icon like play() but schedules no auto-hide.
	 */
	public void userInitiatedPlay() 
	{
		playButton.setImageBitmap(ImageUtils.getImageBitMapData("newpauseicon"));
	}
	
	public void stop()
	{
		animateShowControls();
		playButton.setImageBitmap(ImageUtils.getImageBitMapData("newplayicon"));
		invalidate();
	}
	
	/**
	 * Must follow setContainerFullscreen, which fills storedLayoutParams; it copies the stored
	 * width and height into the current params, then refits the video to the stored pixel size.
	 */
	public void setContainerStandardSize()
	{
		ViewGroup.LayoutParams paramsRela = this.getLayoutParams();
		paramsRela.height = storedLayoutParams.height;
		paramsRela.width = storedLayoutParams.width;
		this.setLayoutParams(paramsRela);
		setTranslationY(storedTranslationY);
		setTranslationX(storedTranslationX);
		updateVideoSize(storedWidth, storedHeight);
	}
	
	/**
	 * The old params object is kept aside, and new params replace it, so the stored one keeps the
	 * pre-fullscreen sizes.
	 */
	public void setContainerFullscreen()
	{
		//store for putback
		storedLayoutParams = this.getLayoutParams();
		storedHeight =this.getHeight();
		storedWidth = this.getWidth();
		storedTranslationX = this.getTranslationX();
		storedTranslationY = this.getTranslationY();
		
		RelativeLayout.LayoutParams paramsRela = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.setLayoutParams(paramsRela);
		// Translations are zeroed so the full-size view starts at the parent's origin.
		setTranslationX(0);
		setTranslationY(0);

	}
	
	/**
	 * Fits the video inside width by height while keeping its aspect ratio, by resizing the
	 * TextureView; nothing happens until the player exists.
	 */
	public void updateVideoSize(int width,int height) 
	{
		MediaPlayer mp = media.getMediaPlayer();
		if(mp!=null)
		{	
			float vw = mp.getVideoWidth();
			float vh = mp.getVideoHeight();

			float videoAspectRatio = vw / vh;
			float viewAspectRatio = (float) width / (float) height;


			ViewGroup.LayoutParams lp = textureView.getLayoutParams();


			int h = 0;
			int w = 0;

			// Example: a 1920x1080 video in a 1080x1080 view is wider, so the multiplier is 0.5625
			// and the result is 1080x607. A 640x480 video in 1920x1080 takes the height branch
			// with multiplier 2.25, giving 1440x1080.
			if(videoAspectRatio>viewAspectRatio)
			{
				float multiplier = (float) width / vw;
				w = (int) (vw *multiplier);
				h = (int) (vh * multiplier);
			}
			else
			{
				float multiplier =  (float) height / (float) vh;
				w= (int) (vw *multiplier);
				h = (int) (vh * multiplier);
			}
			lp.height = h;
			lp.width = w;
			textureView.setLayoutParams(lp);
		}
		
	}
	
	/**
	 * Sends the touch position as a fraction of the view's size, so x 540 on a 1080-wide view
	 * becomes 0.5.
	 */
	private class VideoTouchListener implements View.OnTouchListener 
	{
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event)
		{ 
		    float x = event.getX()/v.getWidth();
		    float y = event.getY()/v.getHeight();
		    videoViewCallbacks.videoTouched(x,y);
		    return false; // false = "not consumed" = the event is also passed to other listeners
		}
	}
	@SuppressLint("NewApi")
	private class TextureListener implements TextureView.SurfaceTextureListener
	{

		@SuppressLint("NewApi")
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			WsVideoView.this.surface = new Surface(surface);
			videoViewCallbacks.surfaceCreated(WsVideoView.this.surface);
			if(dialogCloseListener !=null)
				dialogCloseListener.onTextureCreated();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

			videoViewCallbacks.surfaceDestroyed(surface);
			// Returning false means the TextureView does not release the SurfaceTexture itself;
			// releasing it is left to whoever handles surfaceDestroyed.
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}

	@Override
	public void requestLayout() 
	{
		super.requestLayout();
	}
	/**
	 * Routes clicks by view id; the ids match those looked up in initiate.
	 */
	private class ButtonHandler implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case VIDEO_VIEW_ID:
				updateUserInteractionTime();
				if(controllersHidden)
					animateShowControls();
				else
					animateHideControls();
				break;
			// This is the id looked up as playButton. Tapping it shows hidden controls, and hides
			// visible ones only when not playing, then calls pause or play based on playerState. A
			// null or unlisted state triggers no callback.
			case 2344651:
				updateUserInteractionTime();
				
				if(controllersHidden)
					animateShowControls();
				else if (playerState != PlayerState.PLAYING)
					animateHideControls();
				
				if(playerState == PlayerState.PLAYING)
					videoViewCallbacks.pauseClicked();
				else if (playerState == PlayerState.PAUSED || playerState == PlayerState.STOPPED|| playerState == PlayerState.PREPARED || playerState == PlayerState.FINISHED)
					videoViewCallbacks.playClicked();
				break;
			case 2344652:
				videoViewCallbacks.closeClicked();
				playButton.setImageBitmap(ImageUtils.getImageBitMapData("newplayicon"));
				// %2d pads the minutes with a space, so the label resets to " 0:00".
				progressText.setText(String.format("%2d:%02d", 0,0));
				break;
			case 2344655:
				videoViewCallbacks.expandButtonClicked();
				break;
			case 234465347:
				videoViewCallbacks.providerIconClicked();
				break;
			case 234465348:
				Log.e("TAG","Provider text clicked");
				videoViewCallbacks.providerIconClicked();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Sizes the texture to the view's current size and gives the progress bar the player's
	 * duration.
	 */
	public void onServicePrepared(MediaPlayer mediaPlayer) 
	{
		updateVideoSize(getWidth(), getHeight());
		customProgressBar.setDuration(mediaPlayer.getDuration());
		if(playerState == PlayerState.PLAYING)
			playButton.setImageBitmap(ImageUtils.getImageBitMapData("newpauseicon"));
	}
	
	/**
	 * progress is in seconds. With closeDelay 5 and progress 2.3, the label reads "Closable in: 2"
	 * and the close button stays hidden; from 5.0 onward the label is hidden and the button
	 * appears if controls are visible.
	 */
	public void onProgressChanged(double progress)
	{
		if((double)closeDelay - progress > 0)
		{
			if(closableTextView.getVisibility() != View.VISIBLE)
				closableTextView.setVisibility(View.VISIBLE);
			if(closeButton.getVisibility()==View.VISIBLE)
				closeButton.setVisibility(View.GONE);
			closableTextView.setText("Closable in: "+(int)((double)closeDelay - progress));
		}
		else
		{
			if(closableTextView.getVisibility() == View.VISIBLE)
				closableTextView.setVisibility(View.GONE);
			if(closeButton.getVisibility()!=View.VISIBLE && controlsVisible)
				closeButton.setVisibility(View.VISIBLE);
		}
		// Example: a tap at position 10000 ms hides the controls once progress reaches 13.0. With
		// no tap recorded, the threshold is 3 seconds.
		if((progress*1000) >= (userLastInteractionTime + HIDE_CONTROLLERS_MILLISEC))
			animateHideControls();
		customProgressBar.setProgress(progress);
		
		// Hours are dropped, so 3725.4 s gives 2 minutes and 5 seconds and shows " 2:05".
		int minsToDisplay = (((int) progress)%3600)/60;
		int secsToDisplay = ((int) progress)%60;
		progressText.setText(String.format("%2d:%02d", minsToDisplay,secsToDisplay));	
	}
	
	public void manageCloseButtonVisibility(){
		if (videoControlPanel.showCloseButton)
			closeButton.setVisibility(View.VISIBLE);
		else
			closeButton.setVisibility(View.GONE);
	}
	
	public void managePlayPauseButtonVisibility(){
		if (canShowPlayPauseButton())
			playButton.setVisibility(View.VISIBLE);
		else 
			playButton.setVisibility(View.GONE);
	}
	public void manageVideoTimeLabelVisibility(){
		if (videoControlPanel.showVideoTimeLabel)
			progressText.setVisibility(View.VISIBLE);
		else
			progressText.setVisibility(View.GONE);
	}
	
	public void manageBufferingIndicatorVisibility(){
		if(canShowBufferIndicator())
			spinner.setVisibility(View.VISIBLE);
		else
			spinner.setVisibility(View.GONE);
	}

	public void manageProgressBarVisibility(){
		if(canShowProgressBar())
			customProgressBar.setVisibility(View.VISIBLE);
		else
			customProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Hiding the container forces every inner control to GONE whatever its own flag says; showing
	 * it recomputes the three controls that depend on other state.
	 */
	public void manageControlsContainerVisibility(){
		if(videoControlPanel.showControlsContainer) {
				topControlBar.setVisibility(View.VISIBLE);
				bottomBarMaster.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				managePlayPauseButtonVisibility();
				manageBufferingIndicatorVisibility();
				manageProgressBarVisibility();
			}
			else {
				topControlBar.setVisibility(View.GONE);
				bottomBarMaster.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				spinner.setVisibility(View.GONE);
				customProgressBar.setVisibility(View.GONE);
			}
	}
	
	/**
	 * Only swaps the expand/minimise icon; resizing is done by the container methods.
	 */
	public void setFullscreenStatus(boolean fullScreenStatus)
	{
		if(fullScreenStatus)
			this.expandButton.setImageBitmap(ImageUtils.getImageBitMapData("newminimizeicon"));
		else
			this.expandButton.setImageBitmap(ImageUtils.getImageBitMapData("newexpandicon"));
	}
	
	public void manageFullscreenButtonVisibility(){
		if (videoControlPanel.showFullscreenButton)
			this.expandButton.setVisibility(View.VISIBLE);
		else
			this.expandButton.setVisibility(View.GONE);
	}
	
	/**
	 * The URL is stored so that initiate can fetch it if the icon view does not exist yet.
	 */
	public void setProviderIcon(String url)
	{
		providerIconString = url;
		if(providerIcon!=null && !providerIconString.equalsIgnoreCase(""))
			ProviderImageGetter.fetchAndSetImage(providerIcon, providerIconString);
	}
	
	public void setClosableDelay(int delay)
	{
		this.closeDelay = delay;
	}
	
	public void setTitle(String title)
	{
		this.providerTextString = title;
		if(this.providerText!=null)
			providerText.setText(title);
	}

	public void setVideoHeight(int height)
	{
		this.videoHeight = height;
	}
	
	/**
	 * When buffering starts, the spinner is shown and the play button hidden. When it ends, the
	 * spinner is hidden and the play button restored only if the controls are currently on screen.
	 */
	public void setBuffering(boolean isBuffering)
	{
		this.isBuffering = isBuffering;
		if(isBuffering)
		{
			manageBufferingIndicatorVisibility();
			playButton.setVisibility(View.GONE);
		}
		else
		{
			spinner.setVisibility(View.GONE);
			if(controlsVisible && !controllersHidden)
				managePlayPauseButtonVisibility();
		}
	}
	
	/**
	 * Records the player's current position, in ms, as the last interaction time, while a player
	 * exists.
	 */
	private void updateUserInteractionTime() 
	{
		// getCurrentPosition is in milliseconds, the same unit the auto-hide check in
		// onProgressChanged uses.
		if(media!=null && media.getMediaPlayer()!=null)
		{
			MediaPlayer mp = media.getMediaPlayer();
			userLastInteractionTime = mp.getCurrentPosition();
		}
	}
	/**
	 * The spinner and the play button are never allowed at once, because one requires isBuffering
	 * and the other requires it false.
	 */
	private boolean canShowBufferIndicator(){
		return videoControlPanel.showBufferingIndicator && videoControlPanel.showControlsContainer && isBuffering;
	}
	private boolean canShowPlayPauseButton(){
		return videoControlPanel.showPlayPauseButton && videoControlPanel.showControlsContainer && !isBuffering;
	}
	private boolean canShowProgressBar(){
		return videoControlPanel.showProgressBar && videoControlPanel.showControlsContainer;
	}
	
	/**
	 * Implemented by the owner of this view to receive control clicks, normalised touches and
	 * surface lifecycle events.
	 */
	public static interface VideoViewCallbacks
	{
		public void closeClicked();
		public void pauseClicked();
		public void playClicked();
		public void videoTouched(float x, float y);
		public void surfaceCreated(Surface surface);
		public void surfaceDestroyed(SurfaceTexture st);
		public void providerIconClicked ();
		public void expandButtonClicked ();
	}

	/**
	 * Resets the button to the play icon and leaves the control visibility as it is.
	 */
	public void updateVideoViewOnMediaCompleted()
	{
		this.playButton.setImageBitmap(ImageUtils.getImageBitMapData("newplayicon"));
	}
	/**
	 * Notified once a surface has been created, right after VideoViewCallbacks.surfaceCreated.
	 */
	public interface CloseDialogListener
	{
		public void onTextureCreated();
	}


}
