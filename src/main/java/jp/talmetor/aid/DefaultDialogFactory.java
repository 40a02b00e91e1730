/*
 * Builds the ad dialog that AdController shows, scaling most of its parts by one factor that fits
 * a fixed 332-unit-wide design onto the screen. createDialog nests a dimmed overlay, a dark frame
 * with a logo toolbar, the ad image (a still, a looping AnimationDrawable from the controller's
 * FrameSet, or a bundled fallback), an action button, and, by dialog type, either a corner close
 * icon plus a hidden bottom Close button (ON_DEMAND) or a Quit/Cancel row (ON_EXIT). A tap on the
 * image slides the action button: for ON_DEMAND it toggles between revealing the Close button and
 * covering it again, and for other types it gives a short bounce. Button clicks go back to
 * AdController's onActionClick, onCloseClick and onQuitClick, each given the dialog. Texts and
 * colors come from separate methods, so subclasses can change them without touching the layout
 * code.
 */
package jp.talmetor.aid;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import jp.talmetor.aid.AdController.DialogType;

class DefaultDialogFactory implements DialogFactory {
	
	/**
	 * Read from Config when the class loads. When above zero, the layout views get colored
	 * backgrounds that show their bounds, and the scale factors are logged.
	 */
	private static final int debugLevel = Config.debugLevel;

	@Override
	public Dialog createDialog(final AdController adController, DialogType iDlgType) {
		Activity activity = adController.getActivity();
		// The translucent, title-less theme lets the root's partly transparent overlay color show
		// whatever lies behind the dialog.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);  
		LinearLayout root = new LinearLayout(activity);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(getOverlayColor());
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		DisplayMetrics  metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The design is fitted into the screen minus 20dp of horizontal and 30dp of vertical
		// padding. For example, a 720x1280 screen at density 2 leaves dw=680 and dh=1220.
		int padding = (int) (metrics.density*20);
		int vpadding = (int) (metrics.density*30); 
		int dw = metrics.widthPixels - padding;
		int dh = metrics.heightPixels - vpadding;
		
		int ph = 342; // dialog predefined height
		// Any type other than ON_DEMAND gets 44 more design units of height. That is the space the
		// ON_EXIT Quit/Cancel row uses.
		if(iDlgType != DialogType.ON_DEMAND) ph = 386;
		int pw = 332; // dialog predefined width
		float wMaxFactor = (dw/(float)pw);
		float hMaxFactor = (dh/(float)ph);
		// The smaller of the two ratios is used, so the whole design fits in both directions
		// without distortion. With dw=680, dh=1220 and ph=342, wMaxFactor is about 2.048 and
		// hMaxFactor about 3.567, so inFactor is 2.048 and th is 700.
		float inFactor = hMaxFactor > wMaxFactor ? wMaxFactor:hMaxFactor; // keep aspect ratio
		
		if(debugLevel > 0) Log.v("v", "wMaxFactor:"+wMaxFactor+", hMaxFactor:"+hMaxFactor+", inFactor:"+inFactor);
		int th = (int) (ph*inFactor);
		
		// Every design-unit size below is multiplied by inFactor and truncated. With inFactor
		// 2.048: margin=32, frameMargin=8, bth=81, dialogMargin=64.
		int margin = (int) (16*inFactor);
		int frameMargin = margin/4;
		int imw = (int) (AdController.adImageWidth*inFactor);
		int imh = (int) (AdController.adImageHeight*inFactor);
		int bth = (int) (40*inFactor);
		
		int dialogMargin = margin * 2;
		// setTextSize takes scaled units, so 40% of the button's pixel height is divided by
		// density. For example, bth 81 at density 2 gives 16.2.
		float tv = (bth*0.4f/metrics.density);  
		
		LinearLayout dialogFrame = new LinearLayout(activity);
		dialogFrame.setOrientation(LinearLayout.VERTICAL);
		
		dialogFrame.setBackgroundColor(getBackgroundColor());
		dialogFrame.setLayoutParams(new LinearLayout.LayoutParams((int) (pw*inFactor), th));
		dialogFrame.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		
		RelativeLayout toolbarLayout = new RelativeLayout(activity);
		// The toolbar is two margins tall, and it holds the logo and, for ON_DEMAND, the close
		// icon.
		toolbarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				dialogMargin));
		if(debugLevel>0) toolbarLayout.setBackgroundColor(0x9900FF00);		

		ImageView logo = new ImageView(activity);{
			int w = imw/4;
			// The logo is a quarter of the image width, and its height keeps the logo's 224:30
			// proportions. For example, imw 450 gives w=112 and h=15.
			int h = 30*w/224;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.leftMargin = margin;
			layoutParams.bottomMargin = frameMargin;
			if(debugLevel>0) logo.setBackgroundColor(0x99FFFF00);
			logo.setLayoutParams(layoutParams);
			logo.setImageBitmap(loadLogoImage());
		}
		// create 'x' button
		ImageView closeButton = null;		
		// One listener is shared by the corner icon, the bottom Close button and the Cancel
		// button, so all three end in adController.onCloseClick with this dialog.
		final android.view.View.OnClickListener finalCloseListener = new View.OnClickListener() {
			public void onClick(View v) {
					adController.onCloseClick(dialog, v);
				}
		};
		if(iDlgType == DialogType.ON_DEMAND) {
			closeButton = new ImageView(activity);
			{
				// The icon is 4/5 of the toolbar height. Subtracting half its size from each
				// margin puts its centre about margin pixels from the corner. For example,
				// dialogMargin 64 gives w=51 and margins of 32-25=7.
				int w = dialogMargin*4/5;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, w);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.rightMargin = margin - w/2;
				layoutParams.bottomMargin = margin - w/2;
				closeButton.setLayoutParams(layoutParams);
				closeButton.setImageBitmap(loadCloseImage());
				closeButton.setOnClickListener(finalCloseListener);
				if(debugLevel>0) closeButton.setBackgroundColor(0x990000CC);
			}
		}
		
		// The action button has the image's width and sits at the bottom of the frame layout,
		// under the image. Its text is the frame set title or a default label.
		final Button dlButton = new Button(activity);{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imw,
				bth);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			dlButton.setLayoutParams(layoutParams);
			dlButton.setText(getActionText(adController, iDlgType));
			dlButton.setTextSize(tv);
			dlButton.setBackgroundDrawable(createDarkButtonBackground());
			dlButton.setTextColor(getPrimaryTextColor());
			dlButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					adController.onActionClick(dialog, v);
				};
			});
		}
		final Button closeButtonBottom;
		// Only ON_DEMAND gets this button. It starts INVISIBLE, and the image click listener shows
		// it once the action button has slid up. For other types it stays null, and it is read
		// only on paths the ON_DEMAND branch reaches.
		if(iDlgType != DialogType.ON_DEMAND) closeButtonBottom = null;
		else {
			closeButtonBottom = new Button(activity);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imw,
					bth);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			closeButtonBottom.setLayoutParams(layoutParams);
			closeButtonBottom.setText(getCloseText(adController,iDlgType));
			closeButtonBottom.setTextSize(tv);
			closeButtonBottom.setBackgroundDrawable(createLightButtonBackground());
			closeButtonBottom.setTextColor(getSecondaryTextColor());
			closeButtonBottom.setVisibility(View.INVISIBLE);
			closeButtonBottom.setOnClickListener(finalCloseListener);
		}
		ImageView iv;
		
		FrameSet frameSet = adController.getFrameSet();
		// A missing frame set falls back to a bundled image. More than one frame becomes a looping
		// animation, and exactly one frame is shown as a plain bitmap.
		if (frameSet == null) {
			iv = new ImageView(activity);
			iv.setImageBitmap(loadDefaultAdImage());
		} else if (frameSet.getFrameCount() > 1) { // create animation
			iv = new ImageView(activity);
			final AnimationDrawable animation = createAnimation(frameSet, activity);
			iv.setImageDrawable(animation);
			animation.setOneShot(false);
			// start is posted, so it runs later on the UI thread, after this method has built and
			// returned the view hierarchy.
			iv.post(new Runnable() {
				@Override
				public void run() {
					animation.start();
				}
			});
			if(debugLevel>0) iv.setBackgroundColor(Color.BLUE);
		} else { // show single frame
			iv = new ImageView(activity);
			iv.setImageBitmap(frameSet.getFrame(0));
		}
	    
	if(Config.logLevel>0) Log.v("aid", "contentView:"+iv);
		{
			// The image is top-centred at the scaled ad size. The action button is bottom-aligned
			// in the same frame.
			android.widget.FrameLayout.LayoutParams aLayoutParams = new  FrameLayout.LayoutParams(imw, imh);
			aLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			iv.setLayoutParams(aLayoutParams);
		}
		final ImageView contentView = iv;
		// The listener keeps references to these views so it can measure their positions at click
		// time, after layout.
		final View.OnClickListener clickListener = createClickListener(iDlgType, dlButton, contentView, closeButtonBottom);
if(Config.logLevel>0) Log.v("aid", "clickListener:"+clickListener);
		contentView.setOnClickListener(clickListener);
		contentView.setClickable(true);
		
		FrameLayout frameLayout = new FrameLayout(activity);
		// The frame is the image height plus the button height plus frameMargin. Unless it is
		// moved, the button sits frameMargin below the image.
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				imw,
				imh + bth + frameMargin));
		if(debugLevel>0)frameLayout.setBackgroundColor(0x88FF0000);
		
		
		// exit dialog
		LinearLayout exitDlgButtonsLinearLayout = null;
		Button quitAppButton;
		Button cancelQuitAppButton;
		quitAppButton = cancelQuitAppButton = null;
		// ON_EXIT adds a row under the frame with Quit and Cancel side by side, as wide as the
		// image and frameMargin below it.
		if (iDlgType == DialogType.ON_EXIT) {
			exitDlgButtonsLinearLayout = new LinearLayout(activity);
			{
				int addMargin = frameMargin;
				LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.width = imw;
				layoutParams.setMargins(0, addMargin, 0, 0);
				exitDlgButtonsLinearLayout.setLayoutParams(layoutParams);
			}
			
			quitAppButton = new Button(activity);{
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, bth);
						layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
						layoutParams.rightMargin = frameMargin/2;
						// The equal weights split the row evenly. The two half-margins leave a
						// frameMargin gap between the buttons.
						layoutParams.weight = 0.5f; 
						quitAppButton.setLayoutParams(layoutParams);
					}
				quitAppButton.setText(getQuitText(adController,iDlgType));
				quitAppButton.setTextSize(tv);
				quitAppButton.setBackgroundDrawable(createLightButtonBackground());
				quitAppButton.setTextColor(getSecondaryTextColor());
				quitAppButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						adController.onQuitClick(dialog, arg0);
					}
				});
			cancelQuitAppButton = new Button(activity);{
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, bth);
						layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
						layoutParams.leftMargin = frameMargin/2;
						layoutParams.weight = 0.5f; 
						cancelQuitAppButton.setLayoutParams(layoutParams);
					}
				cancelQuitAppButton.setText(getCancelText(adController,iDlgType));
				cancelQuitAppButton.setTextSize(tv);
				cancelQuitAppButton.setBackgroundDrawable(createLightButtonBackground());
				cancelQuitAppButton.setTextColor(getSecondaryTextColor());
				cancelQuitAppButton.setOnClickListener(finalCloseListener);
		}

		// The content view is set first, and the children are attached to root afterwards. The
		// tree is complete before this method returns.
		dialog.setContentView(root);
		root.addView(dialogFrame);
		dialogFrame.addView(toolbarLayout);
		toolbarLayout.addView(logo);
		if(closeButton != null) toolbarLayout.addView(closeButton);
		dialogFrame.addView(frameLayout); // main frame layout
			frameLayout.addView(contentView);
			frameLayout.addView(dlButton);
			// Index 0 puts the Close button beneath the image and the action button in drawing
			// order. It is uncovered only when the action button moves up.
			if(closeButtonBottom != null)frameLayout.addView(closeButtonBottom, 0);
		if(exitDlgButtonsLinearLayout != null) {
			dialogFrame.addView(exitDlgButtonsLinearLayout);
			exitDlgButtonsLinearLayout.addView(quitAppButton);
			exitDlgButtonsLinearLayout.addView(cancelQuitAppButton);
		}
		return dialog;
	}

	/**
	 * Each frame becomes a BitmapDrawable with its own duration, in FrameSet order. The caller
	 * uses this only when there are at least two frames.
	 */
	private AnimationDrawable createAnimation(FrameSet frameSet, Activity context) {
		AnimationDrawable animation = new AnimationDrawable();
		Resources resources = context.getResources();
		int frameCount = frameSet.getFrameCount();
		for (int i = 0; i < frameCount; i++) {
			Bitmap adBitmap = frameSet.getFrame(i);
			int duration = frameSet.getDuration(i);
			animation.addFrame(new BitmapDrawable(resources, adBitmap), duration);
		}
		return animation;
	}

	/**
	 * The returned listener keeps state across clicks. expandedAdView says whether the action
	 * button currently sits raised, listener is the last ON_DEMAND animation listener, and
	 * zoomFlag is +1 while expanding, -1 while shrinking and 0 when idle.
	 */
	private View.OnClickListener createClickListener(final DialogType iDlgType, final Button dlButton,
			final ImageView contentView, final Button closeButtonBottom) {
		return new android.view.View.OnClickListener() {
			boolean expandedAdView = false;
			Animation.AnimationListener listener = null;
			int zoomFlag = 0;
			public void onClick(View arg0) {
				if(Config.logLevel>0)	Log.v("aid", "view clicked:"+arg0);
				// stop previous animation
				Animation prevAnimation = contentView.getAnimation();
				// A running slide is finished by calling its listener's onAnimationEnd directly
				// before cancelling it. That way the margin, flags and visibility are settled
				// before new distances are measured.
				if (prevAnimation != null) {
					if (listener != null) {
						listener.onAnimationEnd(prevAnimation);
					}
					prevAnimation.cancel();
				}
		        final int yTop = dlButton.getBottom();
				final int yBottom = expandedAdView ? closeButtonBottom.getBottom() : contentView.getBottom();
		        final float height = dlButton.getHeight();
		        // The distance is counted in button heights, because the animation is relative to
		        // the button itself. Collapsed, yTop is imh+bth+frameMargin and yBottom is imh, so
		        // with bth 81 and frameMargin 8, yRelTo is -89/81, about -1.10, which moves the
		        // button's bottom up to the image's bottom.
		        float yRelFrom = 0.f, yRelTo = (float)(yBottom-yTop)/height;
				TranslateAnimation translateAnimation = 
		        	new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
		        						   Animation.RELATIVE_TO_SELF, 0.0f,
		        						   Animation.RELATIVE_TO_SELF, yRelFrom, 
		        						   Animation.RELATIVE_TO_SELF, yRelTo);

				translateAnimation.setInterpolator(new DecelerateInterpolator());
				translateAnimation.setDuration(700);
				if (DialogType.ON_DEMAND.equals(iDlgType)) {
					assert (closeButtonBottom != null) : "ON_DEMAND dialog must have closeButton";
					// This is the bottom margin the button should keep once it arrives. Expanding
					// gives bth+frameMargin (89 in the example), so it stays raised. Collapsing
					// gives 0, which returns it to the frame bottom.
					final int restoreMargin = closeButtonBottom.getBottom() - yBottom; 
					listener = new Animation.AnimationListener() {
						
						public void onAnimationStart(Animation animation) {
							if(zoomFlag > 0) {
								// On expansion the image is dimmed (100 of 255) and the Close
								// button is shown at once, so it is revealed as the action button
								// rises.
								contentView.setAlpha(100);
								closeButtonBottom.setVisibility(View.VISIBLE);
								
							} else
							if(zoomFlag < 0) {
								expandedAdView = false;
							}
						}
						
						public void onAnimationRepeat(Animation animation) {
							// do nothing
						}
						
						// The translated end position becomes a real bottom margin and the
						// animation is cleared, so the button's layout position, and where it
						// receives clicks, match where it is drawn. zoomFlag decides whether to
						// mark it expanded or to undo the dimming and hide Close again.
						public void onAnimationEnd(Animation animation) { // note: zoomFlag is in appropriate state during each phase
							FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dlButton.getLayoutParams();
							layoutParams.bottomMargin = restoreMargin;
							dlButton.setAnimation(null);
							dlButton.setLayoutParams(layoutParams);
							if(zoomFlag > 0) { // expand?
								expandedAdView = true;
							} else if(zoomFlag < 0) { // shrink? (at start of current animation)								
								contentView.setAlpha(255);
								closeButtonBottom.setVisibility(View.INVISIBLE);
							}
							zoomFlag = 0;
						}
					};
					translateAnimation.setAnimationListener(listener);
					translateAnimation.setFillAfter(true);
					// The direction is set after the listener is built but before the animation
					// starts, because onAnimationStart and onAnimationEnd both read it.
					zoomFlag = expandedAdView ? -1:+1;
				}
				else {
					// Other types get a nudge: the button slides up and back (350ms each way) and
					// ends where it started, with no layout change.
					translateAnimation.setRepeatMode(Animation.REVERSE);
					translateAnimation.setRepeatCount(1);
					translateAnimation.setDuration(350);
				}
			if(Config.logLevel>0)						Log.v("aid", "dlButton:"+dlButton);

				if(Config.logLevel>0)	Log.v("aid", "translating:"+translateAnimation);
				translateAnimation.setStartOffset(1);
				dlButton.startAnimation(translateAnimation);
			}
		};
	}

	/**
	 * Builds a rounded, gray-outlined rectangle with a top-to-bottom gradient for three states.
	 * Enabled and unpressed uses iColorsEnabled, enabled and pressed uses iColorsPressed, and
	 * disabled uses iColorsEnabled at about half alpha. Each color array is passed straight to
	 * GradientDrawable as its gradient stops.
	 */
	private Drawable createStateDrawable(int[] iColorsEnabled, int[] iColorsPressed) {
		StateListDrawable result = new StateListDrawable();
		{
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					iColorsEnabled);
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setCornerRadius(3);
			gradientDrawable.setStroke(1, 0xFF666666);
			gradientDrawable.setCornerRadius(6);
			result.addState(new int[] { android.R.attr.state_enabled, 
					-android.R.attr.state_pressed }, 
					gradientDrawable);
		}
		{
			GradientDrawable gradientPressedDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, iColorsPressed);
			gradientPressedDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientPressedDrawable.setCornerRadius(3);
			gradientPressedDrawable.setStroke(1, 0xFF666666);
			gradientPressedDrawable.setCornerRadius(6);
			result.addState(new int[] { android.R.attr.state_enabled, 
				android.R.attr.state_pressed }, 
				gradientPressedDrawable);
		}
		{
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					iColorsEnabled);
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setCornerRadius(3);
			gradientDrawable.setStroke(1, 0xFF666666);
			gradientDrawable.setCornerRadius(6);
			gradientDrawable.setAlpha(127);
			result.addState(new int[] { -android.R.attr.state_enabled, 
					-android.R.attr.state_pressed }, 
					gradientDrawable);
		}
		return result;
	}
	private Drawable createLightButtonBackground() {
		// Used by the Close, Quit and Cancel buttons, which pair it with the black secondary text
		// color.
		return createStateDrawable(new int[] { 0xFFFFFFFF, 0xFFAAAAAA, 0xFFFFFFFF }, 
				new int[] { 0xFF444444, 0xFFFFFFFF, 0xFFAAAAAA });
	}

	protected Drawable createDarkButtonBackground() {
		// Used by the action button, which pairs it with the white primary text color.
		return createStateDrawable(
 			new int[] { 0xFF6DB80D, 0xFF3A8218, 0xFF6DB80D }, 
			new int[] { 0xFF326002, 0xFF6DB80D, 0xFF3A8218 }
		);
	}

	private Bitmap loadDefaultAdImage() {
		// The current second picks one of the three bundled images. For example, second 1000 gives
		// 1000 % 3 = 1, the second file.
		int time = (int) (System.currentTimeMillis() / 1000);
		String[] defaultAdImages = { "SDK_smartc_01.jpg", "SDK_smartc_02.jpg", "SDK_smartc_03.jpg" };
		String adImage = defaultAdImages[time % defaultAdImages.length]; 
		int width = AdController.adImageWidth;
		int height = AdController.adImageHeight;
		return loadBitmap(adImage, width, height, width, height);
	}
	
	private Bitmap loadLogoImage() {
		final int width = 224;
		final int height = 30;

		return loadBitmap(
			"logo.png",
			width,
			height,
			width / 2,
			height / 2);
	}
	
	private Bitmap loadCloseImage() {
		final int size = 40;
		final int outSize = 20;
		
		return loadBitmap(
			"close.png",
			size,
			size,
			outSize,
			outSize);
	}
	
	/**
	 * Opens the named class-path resource relative to this class's package and decodes it with
	 * ARGB_8888 options. The stream is closed after decoding.
	 */
	private Bitmap loadBitmap(String iResourcePath, int iInWidth, int iInHeight, int iOutWidth, int iOutHeight) {
		InputStream inputStream = getClass().getResourceAsStream(iResourcePath);
	
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inPurgeable = true;
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmpFactoryOptions.outHeight = iOutHeight;
		bmpFactoryOptions.outWidth = iOutWidth;

		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(0, 0, iInWidth, iInHeight), bmpFactoryOptions);
		// The resource stream is closed once it is decoded.
		try { if (inputStream != null) inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
		return bitmap;
	}

	public String getCancelText(AdController iAdController, DialogType iDlgType) {
		return Localizer.localize("Cancel");
	}
	
	public String getQuitText(AdController iAdController, DialogType iDlgType) {
		return Localizer.localize("Quit App");
	}
	
	public String getCloseText(AdController iAdController, DialogType iDlgType) {
		return Localizer.localize("Close");
	}
	
	public String getActionText(AdController iAdController, DialogType iDlgType) {
		// A non-empty title from the controller's frame set is used as the action text. A null
		// frame set, a null title or an empty title falls back to the localized "Check Now".
		FrameSet frameSet = iAdController.getFrameSet();
		if(frameSet != null) {
			String title = frameSet.getTitle(); 
			if(title != null && title.length() > 0) return title;
		}
		return Localizer.localize("Check Now");
	}
	
	private int getSecondaryTextColor(){
		return Color.BLACK;
	}

	protected int getPrimaryTextColor(){
		return Color.WHITE;
	}

	public int getBackgroundColor() {
		// The opaque color behind the dialog frame; the caller sets it on dialogFrame.
		return 0xFF151515;
	}

	public int getOverlayColor() {
		// The partly transparent color on the full-width root layout around the frame.
		return 0x88000000;
	}

}
