/*
 * Builds a full-screen dialog showing a web page of featured apps under a custom title bar.
 * showFeaturedAppsDialog stacks a gradient title bar (an arrow-shaped Back button, a centred title
 * and an invisible spacer) over a JavaScript-enabled WebView. It fills the page address from
 * Config.wallUrlTemplate, posts the load, and returns the dialog without showing it.
 * GradientStrokeDrawable draws the Back arrow as a path in a 1200 by 500 design space, filled with
 * a vertical gradient and outlined by a separate stroke paint.
 */
package jp.talmetor.aid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Class responsible for all activity connected with showing 'featured apps' dialog
 */
class FeaturedAppsDialog {
	@SuppressLint("SetJavaScriptEnabled")
	public static Dialog showFeaturedAppsDialog(Activity iActivity, String iMediaParam, String iUid) {
		final Dialog dialog = new Dialog(iActivity, android.R.style.Theme_Black_NoTitleBar);
        Display display = iActivity.getWindowManager().getDefaultDisplay();
        
        DisplayMetrics  metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Title bar and button heights are 50dp and 36dp converted to pixels. For example, density
        // 1.5 gives 75 and 54.
        int tbHeight = (int) (50*metrics.density);
        int btnHeight = (int) (36*metrics.density);
        
        LinearLayout rootTopLayout = new LinearLayout(iActivity);
       	rootTopLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
       	rootTopLayout.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout titleLayout = new LinearLayout(iActivity);
        {
           	titleLayout.setBackgroundDrawable(createTitleBarBackground());
        }
        final Button backButton = new Button(iActivity);{
        	backButton.setText(Localizer.localize("Back"));
        	backButton.setTextColor(Color.WHITE);
        	backButton.setBackgroundDrawable(createBackButtonBackground(metrics));
        	{
        		LinearLayout.LayoutParams layoutParams = 
        			new LinearLayout.LayoutParams(0, btnHeight, 1);
	        	layoutParams.gravity = Gravity.CENTER_VERTICAL;
				titleLayout.addView(backButton, layoutParams);
        	}
        	backButton.setOnClickListener(new android.view.View.OnClickListener() {
        		public void onClick(View v) {
        			// Back cancels the dialog rather than loading anything in the web view.
        			dialog.cancel();
        		};
        	});
        }
        final TextView titleView = new TextView(iActivity);{
        	final String title = Localizer.localize("Featured Apps Today");
        	titleView.setText(title);
        	titleView.setTextColor(Color.WHITE);
        	titleView.setGravity(Gravity.CENTER);
        	final LinearLayout.LayoutParams layoutParams = 
        		new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3);
	    	layoutParams.gravity = Gravity.CENTER_VERTICAL;
			titleLayout.addView(titleView, layoutParams);
        }
        {
        	// The invisible spacer balances the Back button's fifth of the width on the right
        	// side.
        	View v = new View(iActivity);
        	v.setVisibility(View.INVISIBLE);
        	LinearLayout.LayoutParams layoutParams = 
        		new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        	titleLayout.addView(v, layoutParams);
        }
        
        rootTopLayout.addView(titleLayout, titleLayoutParams(tbHeight));
        final WebView adsWall = new WebView(iActivity);{
        	
        	WebSettings settings = adsWall.getSettings();
        	settings.setJavaScriptEnabled(true);
        	// JavaScript is on for the page, while file access is turned off.
        	settings.setAllowFileAccess(false);
        }
        

		final String fmt = Config.wallUrlTemplate; 
		// A missing user id is sent as the literal placeholder "_unknown_", so the {%U} token is
		// always replaced by something.
		if(iUid == null) iUid = "_unknown_";
		// Both tokens are replaced literally with String.replace; iMediaParam must be non-null or this
		// throws.
		final String uri = fmt.replace("{%M}", iMediaParam).replace("{%U}", iUid);
        // Height 0 with weight 1 lets the web view take all the height left under the fixed-height
        // title bar.
        rootTopLayout.addView(adsWall, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(rootTopLayout);
        // The load is posted, so it runs after this method has set the content view and returned.
        adsWall.post(new Runnable() {
        	public void run() {
        		adsWall.loadUrl(uri);
        		
        	}
        });
        return dialog;
	}

	private static LinearLayout.LayoutParams titleLayoutParams(int tbHeight) {
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, tbHeight);
		titleLayoutParams.gravity = Gravity.CENTER;
		return titleLayoutParams;
	}

	private static Drawable createTitleBarBackground() {
		Drawable result = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF303030, 0xFF000000 } );
		((GradientDrawable) result).setShape(GradientDrawable.RECTANGLE);
		return result;
	}

	/**
	 * Two states: enabled and unpressed draws the dark arrow, and enabled and pressed draws the
	 * other colors. Both use a 4dp outline.
	 */
	private static Drawable createBackButtonBackground(
			DisplayMetrics metrics) {
		StateListDrawable result = new StateListDrawable();
		{
			GradientStrokeDrawable shapeDrawable = new GradientStrokeDrawable(
					0xFF555555, 
					metrics.density*4, 
					new int[] { 0xFF303030, 0xFF101010 }, 
					true);
			result.addState(new int[] { android.R.attr.state_enabled, 
					-android.R.attr.state_pressed }, 
					shapeDrawable);
		}
		{
			GradientStrokeDrawable shapeDrawable = new GradientStrokeDrawable(
					0xFFFF6666, 
					metrics.density*4, 
					new int[] { 0xFFFF0000, 0xFF990000 }, 
					true);
			result.addState(new int[] { android.R.attr.state_enabled, 
					android.R.attr.state_pressed }, 
					shapeDrawable);
		}
		return result;
	}

	static class GradientStrokeDrawable extends ShapeDrawable {
		private final Paint mStrokePaint;
		/**
		 * For a left arrow the path runs (200,10), (1000,10), (1000,500), (200,500), with the tip
		 * at (10,250). For a right arrow the points are mirrored about x=1200, putting the tip at
		 * (1190,250). PathShape scales this 1200x500 space to the drawable's size.
		 */
		private static Shape createArrowShape(boolean isLeft) {
			final Path path = new Path();
			final int x0 = isLeft ? 0:1200;
			final float dir = isLeft ? 1.0f:-1.0f;
			final int w = 200, h = 500, sh = 20;
			path.moveTo(x0+w*dir, sh/2);
			path.lineTo(x0+(w+800)*dir, sh/2); // long line
			path.lineTo(x0+(w+800)*dir, h);
			path.lineTo(x0+w*dir, h);
			path.lineTo(x0+(w-190)*dir, h/2);
			
			path.close();
			return new PathShape(path, 1200, 500);
			
		}
		public GradientStrokeDrawable(int iStrokeColor, float iStrokeWidth, int[] iColors, boolean iIsLeft) {
			super(createArrowShape(iIsLeft));
			Paint shapeDrawablePaint = getPaint();
			// The stroke paint is copied from the fill paint before the shader is added, so the
			// outline is drawn in one solid color rather than the gradient.
			mStrokePaint = new Paint(shapeDrawablePaint);
			mStrokePaint.setStyle(Paint.Style.STROKE);
			mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
			mStrokePaint.setStrokeWidth(iStrokeWidth);
			mStrokePaint.setColor(iStrokeColor);
			// set gradient to shape fill color
			shapeDrawablePaint.setShader(new LinearGradient(0, 0,
					0, 500, iColors, null, Shader.TileMode.CLAMP));
		}
		@Override
		protected void onDraw(Shape shape,
				Canvas canvas, Paint fillPaint) {
			final float halfStrokeWidth = mStrokePaint.getStrokeWidth()/2;
			// The shape is resized to the current clip bounds on every draw, so the arrow follows
			// the button's size.
			shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
			shape.draw(canvas, fillPaint);
			// draw stroke around shape
			final Matrix m = new Matrix();
			
			// The canvas is scaled into a rectangle inset by half the stroke width on each side,
			// so the stroke, which is centred on the path, stays inside the bounds. For example,
			// 4dp at density 2 is an 8px stroke, giving a 4px inset.
			m.setRectToRect(
					new RectF(0F, 0F, canvas.getClipBounds().right, canvas.getClipBounds().bottom),
					new RectF(0 + halfStrokeWidth, 0 + halfStrokeWidth, 
							  canvas.getClipBounds().right-halfStrokeWidth, canvas.getClipBounds().bottom-halfStrokeWidth),
					android.graphics.Matrix.ScaleToFit.FILL
					);
			canvas.concat(m);
			shape.draw(canvas, mStrokePaint);
		}
	}

}
