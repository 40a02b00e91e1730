/*
 * Builds a strip of native-ad banner slots for one activity and lets game code show, hide and move
 * them by index. The singleton must get init first, which stores the activity and container.
 * createBanner then builds a BannerAdView on the UI thread, adds its black header strip and one
 * invisible slot per ad to the container, and starts the SDK load. When campaigns arrive, the
 * listener fills each slot with an icon, name, description and call-to-action text, then requests
 * a preload of the next batch. The show, hide and offset calls each post to the UI thread and act
 * on the shared bannerView field.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdManager
{
	/**
	 * Single shared instance, created lazily under the class lock in getInstance.
	 */
	private static BannerAdManager instance = null;
	/**
	 * Set once by init. Until it is true, show and hide return without doing anything.
	 */
	private boolean initialized = false;
	
	private Activity activity;
    private RelativeLayout container;
    
    private BannerAdManager()
    {
    }
    
	public static synchronized BannerAdManager getInstance()
    {
        if (instance == null)
            instance = new BannerAdManager();
        
        return instance;
    }
    
    public synchronized void init(Activity a, RelativeLayout rl)
    {
    	// Only the first call takes effect: a later call with another activity or container keeps
    	// the first ones.
    	if (initialized) return;
        activity = a;
        container = rl;
        initialized = true;
    }

	/**
	 * Holds the views and SDK handler for one banner set: a header strip plus adCount slots, all
	 * sized from the screen and template numbers passed to its constructor. The slots exist before
	 * any ad loads, and the load listener fills them later.
	 */
	private class BannerAdView
    {
    	private MobVistaSDK sdk;
    	private MvNativeHandler nativeHandler;
    	private FrameLayout.LayoutParams itemParams;
    	/**
    	 * One RelativeLayout per ad slot, indexed 0 to adCount-1. Each starts INVISIBLE and
    	 * receives its ad content when campaigns load.
    	 */
    	private RelativeLayout[] itemLayouts;
    	private RelativeLayout headerLayout;
    	private float itemOffsets[];
    	/**
    	 * Raised to 150 on tall screens (height/width at least 1.5), which makes the text column
    	 * 150 px wider.
    	 */
    	private float textWidthExtra = 0f;

    	private float baseWidth;
    	private float baseHeight;
    	private float baseSpacing;
    	private float baseSpan;
    	private float basePitch;
    	
    	private float screenWidth;
    	private float screenHeight;
    	
    	/**
    	 * Slot height in pixels after scaling. setItemOffset also uses it to center a slot on its
    	 * target Y.
    	 */
    	private int scaledHeight;
    	private boolean loaded = false;
    	
    	public int adCount = 1;
    	private String unitId = "";
    	
    	/*
    		appId, appKey：propertyを指定しています。sdkの初期化に必要です。
    		unitId：MobVistaのDashboardで、個別に振られている、広告枠のIDです。これを指定することで、どの広告枠かを設定します。
    		adCount：取得してくる広告の数（インプレッション数）です。
    		baseWidth, baseHeight, baseSpacing：テンプレートの規定サイズと、間隔
    		baseSpan, basePitch：実機の最小解像度と、それに適応する最大サイズ
    		screenWidth, screenHeight：実機の実解像度
    	*/
    	
    	BannerAdView(Activity a, String appId, String appKey, String uid, int ac, float bw, float extra, float bh, float bs, float bt, float bp, float sw, float sh)
    	{
    		// ＵＩ蓄光パラメータ
    		baseWidth = bw;
    		baseHeight = bh;
    		baseSpacing = bs;
    		baseSpan = bt;
    		basePitch = bp;
    		
    		screenWidth = sw;
    		screenHeight = sh;
    		
    		// ＵＩ展開
    		unitId = uid;
    		adCount = ac;
    		itemLayouts = new RelativeLayout[adCount];
    		itemOffsets = new float[adCount];
    		
    		// bannerWidth comes from baseHeight and bannerHeight from baseSpacing, each truncated
    		// to int and converted from dp to pixels; e.g. 50 dp at density 3 gives 150 px.
    		float bannerWidth = DisplayUtil.dpToPx(a, (int)baseHeight);
    		float bannerHeight = DisplayUtil.dpToPx(a, (int)baseSpacing);
    		int scaledWidth;
    		float scaleFactor;

    		// テンプレートのサイズも考慮し、最低解像度上で最大表示になるように指定する
            if ((screenHeight / screenWidth) >= 1.5f)
            { 
        		// Tall screens scale by width: with screenWidth 1080, baseHeight 50, baseSpan 720
        		// and bannerWidth 150, scaleFactor = 1080 × (100/720) / 150 = 1.0.
        		scaleFactor = (screenWidth * ((baseHeight * 2)/baseSpan)) / bannerWidth;
        		textWidthExtra = 150.0f;
            }
            else
            {
            	// Wider screens scale by height instead, using baseSpacing, basePitch and
            	// bannerHeight in the same way. scaleFactor also multiplies text sizes and every
            	// toPx result later.
            	scaleFactor = (screenHeight * ((baseSpacing * 2)/basePitch)) / bannerHeight;
            }
            
            scaledWidth = (int)screenWidth;
            // Slots span the full screen width; only their height follows the scale factor.
            scaledHeight = (int)(bannerHeight * scaleFactor);
            
    		float density = BannerAdManager.this.activity.getResources().getDisplayMetrics().density;

            itemParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            itemParams.width = scaledWidth;
			itemParams.height = scaledHeight;
			
			for (int i = 0; i < adCount; i++)
			{
				itemOffsets[i] = 0f;
				itemLayouts[i] = new RelativeLayout(a);
				// Slots start hidden; showBannerAt makes one visible.
				itemLayouts[i].setVisibility(View.INVISIBLE);
				itemLayouts[i].setLayoutParams(itemParams);
				itemLayouts[i].setX(0f);
			}
			
			float itemViewY = (screenHeight - scaledHeight)/ 2;
			for (int i = 0; i < adCount; i++)
			{
				// Each slot sits at (screenHeight − scaledHeight) / (i + 1): with screenHeight
				// 1920 and scaledHeight 150, slot 0 is at 1770, flush with the bottom edge, and
				// slot 1 is at 885.
				itemViewY = (screenHeight - scaledHeight) / (i + 1);
				itemLayouts[i].setY(itemViewY);
			}
			
            FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            headerParams.width = scaledWidth;
            // The header is a fixed 50 px tall whatever scaleFactor is.
            headerParams.height = 50;
            headerLayout = new RelativeLayout(a);
            headerLayout.setLayoutParams(headerParams);
            headerLayout.setVisibility(View.VISIBLE);
            
            headerLayout.setBackgroundColor(Color.BLACK);
            
            headerLayout.setX(0f);
            // Converts 100 base-pitch units to screen pixels and moves up by one slot height:
            // basePitch 1280, screenHeight 1920 and scaledHeight 150 give −150 + 150 = 0.
            headerLayout.setY(-(scaledHeight) + (100.0f / basePitch * screenHeight));

    		Log.d("mobvista", " x " + 0f + " y " + itemViewY);
    		Log.d("mobvista _glWidth", " x " + screenWidth + " y " + screenHeight);
    		Log.d("AdsMobvista", "Banner width " + bannerWidth + " height " + bannerHeight + " scaleFactor " + scaleFactor
    				+ " scaledWidth " + scaledWidth + " scaledHeight " + scaledHeight);

            // MobVista起動
            sdk = MobVistaSDKFactory.getMobVistaSDK();
            // SDK init uses the outer class's activity, so init must have run. The views above use
            // the activity passed in, which createBanner sets to that same activity.
            Map<String, String> m = sdk.getMVConfigurationMap(appKey, appId);
            sdk.init(m, BannerAdManager.this.activity);
    		
    		// Nativeハンドラー作成
    		Map<String, Object> prop = MvNativeHandler.getNativeProperties(unitId);
    		// This handler's template and the one preloadAd sends carry the same arguments, so a
    		// preload asks for the same adCount ads.
    		nativeHandler = new MvNativeHandler(prop, BannerAdManager.this.activity);
    		// 取得サイズを指定する
    		nativeHandler.addTemplate(new NativeListener.Template(3, adCount));
    		// 広告読み込みのコールバックを指す
    		nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
				@Override
				public void onAdLoaded(List<Campaign> list, int template) {
					Log.e("mobvista", "onAdLoaded" + template);
					// Fills the slots first, then asks the SDK to preload the next batch, so every
					// successful load triggers one preload.
					fillBannerLayout(list);
					preloadAd();
				}

				@Override
				public void onAdLoadError(String message) {
					// Load errors are only logged, and the slots keep whatever content they
					// already had.
					Log.e("mobvista", "onAdLoadError:" + message);
					
				}

				@Override
				public void onAdFramesLoaded(List<Frame> list) {
					Log.e("mobvista", "onAdFramesLoaded:" + list.toString());
				}

				@Override
				public void onAdClick(Campaign campaign) {
					Log.e("AdsMobvista", "onAdClick");
				}

				private void fillBannerLayout(List<Campaign> list) {
					Log.e("mobvista", "fillBannerLayout");
					// A null or empty list leaves every slot untouched.
					if (list == null || list.size() <= 0) {
						return;
					}
					
					// Fills as many slots as there are campaigns; with fewer than adCount the
					// remaining slots stay empty.
					for (int i = 0; i < adCount && i < list.size(); i++)
					{
						Campaign item = list.get(i);
			            	
						Log.e("mobvista", "create Layout");
		            	// 最終的なテンプレートを作成する
		            	ViewGroup.LayoutParams params;
		            	
		        		// Per campaign the tree is a FrameLayout holding a horizontal row: the
		        		// icon, a vertical column with name and description, and the
		        		// call-to-action text.
		        		FrameLayout itemLayout = new FrameLayout(BannerAdManager.this.activity.getApplicationContext());
		        		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		        		itemLayout.setLayoutParams(params);

		        		LinearLayout wrapLayout = new LinearLayout(BannerAdManager.this.activity.getApplicationContext());
		        		params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		        		wrapLayout.setLayoutParams(params);
		        		wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
		        		wrapLayout.setPadding(toPx(BannerAdManager.this.activity.getApplicationContext(), 5), 0, 0, 0);
		        		itemLayout.addView(wrapLayout);

		        		ImageView itemImage = new ImageView(BannerAdManager.this.activity.getApplicationContext());
		            	// An empty icon URL skips the download; the image view is still added and
		            	// keeps its width in the row.
		            	if (!TextUtils.isEmpty(item.getIconUrl())) {
		            		// マルチスレッドにして画像取得
		            		new DrawableLoadTask(item.getIconUrl()) {
		            			@Override
		            			public void onDrawableReady(Drawable d) {
		            				Log.e("mobvista", "fill image");
		            				// onDrawableReady runs from onPostExecute on the main thread,
		            				// so the view can be updated here. A failed download may pass
		            				// null.
		            				itemImage.setImageDrawable(d);
		            				
		            			}
		            		}.execute();
		            	}
		            	// The icon column is 50 dp through toPx, e.g. 150 px at density 3 and
		            	// scale 1.0.
		            	wrapLayout.addView(itemImage, new LinearLayout.LayoutParams(toPx(BannerAdManager.this.activity.getApplicationContext(), 50), FrameLayout.LayoutParams.MATCH_PARENT));

		        		LinearLayout contentLayout = new LinearLayout(BannerAdManager.this.activity.getApplicationContext());
		        		params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		        		contentLayout.setLayoutParams(params);
		        		contentLayout.setOrientation(LinearLayout.VERTICAL);
		        		contentLayout.setPadding(toPx(BannerAdManager.this.activity.getApplicationContext(), 5), 0, 0, 0);
		        		// The text column width is screenWidth minus 500 px, or minus 350 px once
		        		// textWidthExtra is 150.
		        		wrapLayout.addView(contentLayout, new LinearLayout.LayoutParams((int)screenWidth-(int)(500.0f - textWidthExtra), FrameLayout.LayoutParams.MATCH_PARENT));

		        		TextView button = new TextView(BannerAdManager.this.activity.getApplicationContext());
		        		button.setTextColor(Color.BLACK);
		        		// Text follows the banner scale: 10 × scaleFactor, in the TextView's
		        		// default sp unit.
		        		button.setTextSize(10 * scaleFactor);
		        		button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		        		button.setPadding(0, 0, 0, toPx(BannerAdManager.this.activity.getApplicationContext(), 3));
		        		button.setTypeface(Typeface.DEFAULT_BOLD);
		        		button.setText(item.getAdCall());
		        		button.setGravity(Gravity.CENTER);
		        		wrapLayout.addView(button);
		        		
		        		TextView textView[] = new TextView[2];
		        		for (int it = 0; it < textView.length; it++) {
		        			textView[it] = new TextView(BannerAdManager.this.activity.getApplicationContext());
		        			textView[it].setTextColor(Color.BLACK);
		        			textView[it].setTextSize(10 * scaleFactor);
		        			textView[it].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		        			textView[it].setPadding(0, 0, 0, toPx(BannerAdManager.this.activity.getApplicationContext(), 3));
		        			textView[it].setTypeface(Typeface.DEFAULT_BOLD);
		        			contentLayout.addView(textView[it]);
		        		}
		        		// The first text line shows the app name and the second its description.
		        		textView[0].setText(item.getAppName());
		        		textView[1].setText(item.getAppDesc());
		        		
		        		// アイテムを追加
		        		nativeHandler.registerView(itemLayout, item);
		        		
		        		// アイテムを表示
		        		itemLayouts[i].addView(itemLayout, itemParams);

					}

				}

				// Converts dp to pixels including the banner scale, adding 0.5 before truncating:
				// 5 dp at density 3 and scaleFactor 1.0 gives 15.5, stored as 15.
				private int toPx(Context c, int dp) {
					float scale = c.getResources().getDisplayMetrics().density;
					return (int) (dp * scale * scaleFactor + 0.5f);
				}

    		});
    		
    		// 初期化したらロードしてしまう
    		nativeHandler.load();

    		
    	}
    	
    	/**
    	 * Moves slot n so its middle sits at v base-pitch units scaled to the screen: v 640,
    	 * basePitch 1280, screenHeight 1920 and scaledHeight 150 give −75 + 960 = 885.
    	 * scaledHeight/2 is integer division.
    	 */
    	public void setItemOffset(int n, float v)
    	{
    		itemLayouts[n].setY(-(scaledHeight/2) + (v / basePitch * screenHeight));
    	}
    	
    	public void preloadAd()
    	{
    		// Builds the preload request from the unit ID and a template list that matches the
    		// handler's, then passes it to the SDK.
    		Map<String, Object> params = new HashMap<String, Object>();
    		params.put("layout_type", 0);
    		params.put("unit_id", unitId);
    		
    		List<NativeListener.Template> templates = new ArrayList<NativeListener.Template>();
    		templates.add(new NativeListener.Template(3, adCount));
    		params.put("native_info", MvNativeHandler.getTemplateString(templates));
    		sdk.preload(params);
    	}
    	
    	public RelativeLayout getItemLayout(int n)
    	{
    		// Any negative index returns the header strip; createBanner uses −1. An index at or
    		// above adCount throws ArrayIndexOutOfBoundsException.
    		if (n < 0) return headerLayout;
    		return itemLayouts[n];
    	}

    	public void setItemVisible(int n, boolean v)
    	{
    		if (v)
    			itemLayouts[n].setVisibility(View.VISIBLE);
    		else
    			itemLayouts[n].setVisibility(View.INVISIBLE);
    	}
	}
	
	/**
	 * Set by the createBanner runnable on the UI thread. The show, hide and offset runnables read
	 * it there too, so they must be posted after createBanner's.
	 */
	BannerAdView bannerView;
	
	/**
	 * Requires init first, because activity and container are used without a check. View creation
	 * and attachment all run inside the UI-thread runnable.
	 */
	public void createBanner(final String appId, final String appKey, final String unitId, final int ac, final float bw, final float extra, final float bh, final float bs, final float bt, final float bp, final float sw, final float sh)
	{
        activity.runOnUiThread(new Runnable(){
            public void run() {
        	bannerView = new BannerAdView(activity, appId, appKey, unitId, ac, bw, extra, bh, bs, bt, bp, sw, sh);
        	
           	// The header is added before the slots, so the slots draw above it where they overlap.
           	container.addView(bannerView.getItemLayout(-1));
   
            for (int i = 0; i < ac; i++)
           	{
           		bannerView.setItemVisible(i, false);
           		container.addView(bannerView.getItemLayout(i));
           	}
            }
        });
	}
	
	public void showBannerAt(final int n)
	{
		// bannerView is read inside the runnable, so a call made right after createBanner finds
		// the banner that the earlier-posted createBanner runnable built.
		if (!initialized) return;
		
		activity.runOnUiThread(new Runnable(){
            public void run() {
           			// An index outside 0..adCount−1 throws here, on the UI thread.
           			bannerView.setItemVisible(n, true);
          
            }
        });
	}

	public void hideBannerAt(final int n)
	{
		if (!initialized) return;
		
		activity.runOnUiThread(new Runnable(){
            public void run() {
           			bannerView.setItemVisible(n, false);
          
            }
        });
	}
	
	/**
	 * Unlike show/hide this does not check initialized. Like them, it reads bannerView only inside
	 * the runnable.
	 */
	public void setBannerOffset(final int n, final float ofs)
	{
           // アイテムのオフセット値を設定
	    activity.runOnUiThread(new Runnable(){
            public void run() {
           		// Hands the offset to setItemOffset, which does the pixel conversion.
           		bannerView.setItemOffset(n, ofs);
            }
        });
	}
}
