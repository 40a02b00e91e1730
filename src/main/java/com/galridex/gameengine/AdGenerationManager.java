/*
 * Places AdGeneration banner ads on a shared FrameLayout and forwards activity lifecycle calls to
 * them. A single lazily created instance keeps the Activity, the container and a list of
 * BannerAdView objects; init must run first, since createBanner reads those fields without
 * checking. Every view change is posted to the UI thread with runOnUiThread, while the lookups in
 * showBanner and hideBanner run on the caller's thread. Each BannerAdView maps a position and size
 * given in a reference layout to screen pixels, starts an ADG view, and builds its own layout when
 * a native ad arrives.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.nativead.ADGInformationIconView;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdGenerationManager {

    /**
     * Created on the first getInstance call; it is the one manager shared by every caller.
     */
    private static AdGenerationManager instance = null;

    /**
     * Set once by init; every public method except createBanner returns early while it is false.
     */
    private boolean initialized = false;
    private Activity activity = null;
    private FrameLayout container = null;
    /**
     * Copy-on-write, so the loops in onResume, onPause, onDestroy, showBanner and hideBanner can
     * iterate on the calling thread while createBanner's UI-thread runnable appends to the list.
     */
    private List<BannerAdView> bannerAds = null;

    private AdGenerationManager() {
    }

    /**
     * Synchronized so two threads calling at the same moment still end up sharing one instance.
     */
    public static synchronized AdGenerationManager getInstance() {
        if(instance == null)
            instance = new AdGenerationManager();

        return instance;
    }

    /**
     * Only the first call has effect; later calls keep the first Activity and container even if
     * different ones are passed. Geolocation in the ADG settings is switched off before any banner
     * is made.
     */
    public synchronized void init(Activity activity, FrameLayout container) {
        if(initialized)
            return;

        this.activity = activity;
        this.container = container;
        bannerAds = new CopyOnWriteArrayList<BannerAdView>();
        ADGSettings.setGeolocationEnabled(false);

        initialized = true;
    }

    public void onResume() {
        if(!initialized)
            return;

        Log.d("AdsBannerAdGeneration", "onResume");

        // One runnable is posted per banner. The loop walks a snapshot of the list, so a banner
        // added while it runs is skipped this time.
        for(final BannerAdView banner : bannerAds) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.resume();
                }
            });
        }
    }

    public void onPause() {
        if(!initialized)
            return;

        Log.d("AdsBannerAdGeneration", "onPause");

        for(final BannerAdView banner : bannerAds) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.pause();
                }
            });
        }
    }

    public void onDestroy() {
        if(!initialized)
            return;

        // Each destroy runs on the UI thread, posted in list order.
        for(final BannerAdView banner : bannerAds) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.destroy();
                }
            });
        }
    }

    /**
     * Builds the banner on the UI thread, so it is not in bannerAds until that runnable runs; a
     * showBanner call made before then finds no match and does nothing. The banner is attached
     * hidden, and showBanner must be called with the same bannerId to reveal it. Coordinates and
     * sizes are in the reference layout described on BannerAdView.
     */
    public void createBanner(int bannerId,
                             String adUnitID,
                             float posX,
                             float posY,
                             float defaultAdWidth,
                             float defaultAdHeight,
                             float defaultRefWidth,
                             float defaultRefHeight,
                             float defaultScreenWidth,
                             float defaultScreenHeight,
                             boolean usePartsResponse) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BannerAdView banner = new BannerAdView(activity,
                        bannerId,
                        adUnitID,
                        posX,
                        posY,
                        defaultAdWidth,
                        defaultAdHeight,
                        defaultRefWidth,
                        defaultRefHeight,
                        defaultScreenWidth,
                        defaultScreenHeight,
                        usePartsResponse);
                // The constructor already makes the container invisible; this keeps the banner
                // hidden so it appears only after showBanner.
                banner.setVisible(false);

                // Attached before being listed, so any banner that showBanner can find already has
                // a parent view.
                container.addView(banner.getContainer());
                bannerAds.add(banner);
            }
        });
    }

    public void showBanner(int bannerId) {
        if(!initialized)
            return;

        // Only the first banner with a matching id is changed; later duplicates are left as they
        // are, and an unknown id does nothing.
        for(BannerAdView banner : bannerAds)
            if(banner.getBannerId() == bannerId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner.setVisible(true);
                    }
                });

                break;
            }
    }

    public void hideBanner(int bannerId) {
        if(!initialized)
            return;

        // Same lookup as showBanner: first match only, with the view change posted to the UI
        // thread.
        for(BannerAdView banner : bannerAds)
            if(banner.getBannerId() == bannerId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner.setVisible(false);
                    }
                });

                break;
            }
    }

    /**
     * One ADG view inside its own FrameLayout. Size and position are given in a reference layout
     * of refWidth × refHeight and mapped onto a screen of screenWidth × screenHeight
     * pixels.
     */
    private class BannerAdView {
        /**
         * Wrapper view positioned on the manager's container; it holds the ADG view and, when
         * native ads arrive, their layouts on top of it.
         */
        private FrameLayout container;
        private ADG adView;
        private int bannerId;
        private float xPos;
        private float yPos;
        private float width;
        private float height;
        private float defRefWidth;
        private float defRefHeight;
        private float defScreenWidth;
        private float defScreenHeight;
        /**
         * Set by pause and cleared by resume; onFailedToReceiveAd checks it so that a failed load
         * does not restart a paused view.
         */
        private boolean paused = false;

        BannerAdView(final Activity activity,
                     int bannerId,
                     String adUnitId,
                     float x,
                     float y,
                     float width,
                     float height,
                     float refWidth,
                     float refHeight,
                     float screenWidth,
                     float screenHeight,
                     boolean usePartsResponse) {
            this.bannerId = bannerId;
            this.xPos = x;
            this.yPos = y;
            this.width = width;
            this.height = height;
            this.defRefWidth = refWidth;
            this.defRefHeight = refHeight;
            this.defScreenWidth = screenWidth;
            this.defScreenHeight = screenHeight;

            container = new FrameLayout(activity);
            container.setVisibility(View.INVISIBLE);
            container.setBackgroundColor(Color.TRANSPARENT);

            // Sizes are cast to int before dp conversion, so fractional dp values are dropped.
            float adWidth = DisplayUtil.dpToPx(activity, (int)width);
            float adHeight = DisplayUtil.dpToPx(activity, (int)height);
            float scale;

            // Screens with height/width below 1.5 fit by height; taller ones fit by width. On the
            // chosen axis adWidth or adHeight cancels out, so the pixel size becomes screen × size
            // × 2 / reference. Example: width 320, refWidth 640, screen 1080 × 1920 gives
            // ratio ≈ 1.78, so the width branch applies and adPixelWidth = 1080 × 320 × 2 / 640 =
            // 1080.
            if((defScreenHeight / defScreenWidth) < 1.5f) {
                scale = ((defScreenHeight * (height * 2 / refHeight)) / adHeight);
            } else {
                scale = (defScreenWidth * (width * 2 / refWidth)) / adWidth;
            }

            // Both sides use the same scale, so the width to height ratio is kept, apart from
            // truncation to int.
            int adPixelWidth = (int)(adWidth * scale);
            int adPixelHeight = (int)(adHeight * scale);

            adView = new ADG(activity);
            adView.setLocationId(adUnitId);
            // Converts the pixel width back to dp for the ADG frame. Example: adPixelWidth 1080 at
            // density 3 gives adGWidth 360; with width 320, adGScale is 1.125, so a height of 50
            // gives a frame of 360 × ceil(56.25) = 360 × 57.
            float adGWidth = adPixelWidth / AdGenerationManager.this.activity.getResources().getDisplayMetrics().density;
            float adGScale = adGWidth / width;
            adView.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int)Math.ceil(adGWidth), (int)Math.ceil(height * adGScale)));
            adView.setAdScale(adGScale);
            adView.setReloadWithVisibilityChanged(false);
            adView.setFillerRetry(false);
            adView.setUsePartsResponse(usePartsResponse);
            adView.setInformationIconViewDefault(false);
            // Test mode follows the boolean meta-data entry debug_build of this package and is
            // false when the entry is absent; if the package lookup throws, the stack trace is
            // printed and test mode stays false.
            boolean isTestMode = false;
            try {
                ApplicationInfo ai = AdGenerationManager.this.activity.getPackageManager().getApplicationInfo(AdGenerationManager.this.activity.getPackageName(), PackageManager.GET_META_DATA);
                isTestMode = ai.metaData.getBoolean("debug_build", false);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            adView.setEnableTestMode(isTestMode);
            adView.start();

            // Pixel sizes come from the scale step; these params are used when adView is added to
            // the container at the end of the constructor.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = adPixelWidth;
            lp.height = adPixelHeight;

            // x is the horizontal centre in reference units. Example: x 320, refWidth 640, screen
            // width 1080 and adPixelWidth 1080 give 540 − 540 = 0, so the banner starts at the
            // left edge. The half width uses integer division.
            container.setX(((x / refWidth) * screenWidth) - (adPixelWidth / 2));
            // y is the vertical centre measured up from the bottom edge. Example: y 50, refHeight
            // 1280, screen height 1920 and adPixelHeight 168 give 1920 − 84 − 75 = 1761 as the top
            // of the container.
            container.setY(screenHeight - (adPixelHeight / 2) - (y / refHeight) * screenHeight);

            // Final copy that the listener callbacks capture.
            final ADG adRef = adView;

            adView.setAdListener(new ADGListener() {
                @Override
                public void onReceiveAd() {
                    Log.d("AdsBannerAdGeneration", "onReceiveAd");
                }

                @Override
                public void onReceiveAd(Object nativeAdObject) {
                    Log.d("AdsBannerAdGeneration", "onReceiveAd native ad");

                    // A native ad gets a layout built here and handed to
                    // setAutomaticallyRemoveOnReload on the ADG view. Since it is added after
                    // adView, the FrameLayout draws it above the ADG view.
                    if (adRef != null && nativeAdObject instanceof ADGNativeAd) {
                        ADGNativeAd nativeAd = (ADGNativeAd)nativeAdObject;
                        FrameLayout layout = buildNativeAdView(nativeAd, activity);
                        // Click handling is set on the whole layout; inside buildNativeAdView the
                        // CTA text also gets its own click event.
                        nativeAd.setClickEvent(AdGenerationManager.this.activity, layout, null);
                        adRef.setAutomaticallyRemoveOnReload(layout);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        container.addView(layout, lp);
                    }
                }

                @Override
                public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
                    Log.d("AdsBannerAdGeneration", "onFailedToReceiveAd locationid[" + adView.getLocationId() + "] code[" + errorCode + "]");

                    // NO_AD, NEED_CONNECTION and EXCEED_LIMIT are only logged; any other code
                    // calls start again unless the banner is paused.
                    switch (errorCode) {
                        case NO_AD:
                            break;
                        case NEED_CONNECTION:
                        case EXCEED_LIMIT:
                            break;
                        default:
                            if(!paused && adRef != null)
                                adRef.start();
                            break;
                    }
                }

                @Override
                public void onClickAd() {
                    Log.d("AdsBannerAdGeneration", "onClickAd");
                }

                // Builds a white FrameLayout holding a vertical column sized to the banner's width
                // × height in scaled dp, with four rows stacked in order: icon and title (34 dp),
                // description (30 dp), main image (154 dp) and call-to-action (32 dp), which add
                // up to 250 dp before scaling. Each text view starts with placeholder text that is
                // replaced only when the ad supplies a value.
                private FrameLayout buildNativeAdView(ADGNativeAd ad, Context context) {
                    FrameLayout fl = new FrameLayout(context);
                    FrameLayout.LayoutParams autoLayoutFlParams = new FrameLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    fl.setLayoutParams(autoLayoutFlParams);
                    fl.setBackgroundColor(Color.WHITE);

                    LinearLayout baseLayout = new LinearLayout(context);
                    LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams
                            (dpToPx(context, (int) width), dpToPx(context, (int) height));
                    /**
                     包括コンテナ
                     */
                    baseLayout.setLayoutParams(baseLayoutParams);
                    baseLayout.setOrientation(LinearLayout.VERTICAL);
                    fl.addView(baseLayout);
                    /**
                     アイコンエリアコンテナ
                     */
                    RelativeLayout iconAreaLayout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams iconAreaLayoutParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 34));
                    iconAreaLayout.setLayoutParams(iconAreaLayoutParams);
                    baseLayout.addView(iconAreaLayout);
                    /**
                     広告アイコン画像
                     */
                    ImageView iconView = new ImageView(context);
                    // A generated id lets the title and Sponsored text in the same RelativeLayout
                    // anchor to the icon.
                    iconView.setId(View.generateViewId());
                    RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams
                            (dpToPx(context, 30), dpToPx(context, 30));
                    // LEFT and START rules are set together so placement holds in both layout
                    // directions.
                    iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                    iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    iconViewLayoutParams.setMargins(dpToPx(context, 4), dpToPx(context, 4), 0, 0);
                    iconView.setLayoutParams(iconViewLayoutParams);
                    iconAreaLayout.addView(iconView);

                    // The icon URL is handed to BannerImageTask along with the target view;
                    // without an icon image the view stays empty.
                    if (ad.getIconImage() != null) {
                        String url = ad.getIconImage().getUrl();
                        BannerImageTask task = new BannerImageTask(iconView);
                        task.execute(url);
                    }

                    /**
                     タイトルテキスト
                     */
                    TextView titleText = new TextView(context);
                    titleText.setId(View.generateViewId());
                    titleText.setText("Title");
                    titleText.setTextColor(Color.BLACK);
                    // Text sizes are multiplied by the same scale as the layout sizes, so the text
                    // grows with the banner.
                    titleText.setTextSize(12 * scale);
                    RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The title sits beside the icon, aligned to its top; END_OF and RIGHT_OF are
                    // both given so either layout direction works.
                    titleTextParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
                    titleTextParams.addRule(RelativeLayout.END_OF, iconView.getId());
                    titleTextParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
                    titleTextParams.setMargins(dpToPx(context, 4), 0, dpToPx(context, 4), 0);
                    titleText.setLayoutParams(titleTextParams);
                    iconAreaLayout.addView(titleText);

                    if (ad.getTitle() != null) {
                        // Ellipsis is configured before the text is set: one line, cut at the end.
                        ellipsizeTextView(titleText, 1);
                        titleText.setText(ad.getTitle().getText());
                    }

                    /**
                     Sponsoredテキスト
                     */
                    TextView sponsoredText = new TextView(context);
                    sponsoredText.setId(View.generateViewId());
                    sponsoredText.setText("Sponsored");
                    sponsoredText.setTextColor(Color.rgb(0xDA, 0xDA, 0xDA));
                    sponsoredText.setTextSize(10 * scale);
                    RelativeLayout.LayoutParams sponsoredTextParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Aligned to the icon's bottom and the title's left edge, so it lies under the
                    // title, beside the icon.
                    sponsoredTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
                    sponsoredTextParams.addRule(RelativeLayout.ALIGN_LEFT, titleText.getId());
                    sponsoredTextParams.addRule(RelativeLayout.ALIGN_START, titleText.getId());
                    sponsoredText.setLayoutParams(sponsoredTextParams);
                    iconAreaLayout.addView(sponsoredText);

                    /**
                     説明文エリアコンテナ
                     */
                    RelativeLayout descAreaLayout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams descAreaLayoutParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 30));
                    descAreaLayout.setLayoutParams(descAreaLayoutParams);
                    baseLayout.addView(descAreaLayout);

                    /**
                     説明テキスト
                     */
                    TextView descText = new TextView(context);
                    descText.setId(View.generateViewId());
                    descText.setText("Description");
                    descText.setTextColor(Color.rgb(0xDA, 0xDA, 0xDA));
                    descText.setTextSize(11 * scale);
                    RelativeLayout.LayoutParams descTextParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The description fills its 30 dp row with 4 dp side margins and is cut to two
                    // lines below.
                    descTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    descTextParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    descTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    descTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    descTextParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                    descTextParams.setMargins(dpToPx(context, 4), 0, dpToPx(context, 4), 0);
                    descText.setLayoutParams(descTextParams);
                    descAreaLayout.addView(descText);

                    if (ad.getDesc() != null) {
                        ellipsizeTextView(descText, 2);
                        descText.setText(ad.getDesc().getValue());
                    }

                    /**
                     メインイメージエリアコンテナ
                     */
                    RelativeLayout mainImageAreaLayout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams mainImageAreaLayoutParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 154));
                    mainImageAreaLayout.setLayoutParams(mainImageAreaLayoutParams);
                    baseLayout.addView(mainImageAreaLayout);


                    /**
                     メインイメージ画像
                     */
                    ImageView mainImageView = new ImageView(context);
                    mainImageView.setId(View.generateViewId());
                    RelativeLayout.LayoutParams mainImageViewLayoutParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mainImageViewLayoutParams.setMargins(dpToPx(context, 4), 0, dpToPx(context, 4), 0);
                    mainImageView.setLayoutParams(mainImageViewLayoutParams);
                    // The image keeps its aspect ratio and is centred within the 154 dp row.
                    mainImageView.setAdjustViewBounds(true);
                    mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mainImageAreaLayout.addView(mainImageView);

                    if (ad.getMainImage() != null) {
                        String imgUrl = ad.getMainImage().getUrl();
                        BannerImageTask imgTask = new BannerImageTask(mainImageView);
                        imgTask.execute(imgUrl);
                    }

                    /**
                     インフォメーションアイコン
                     */
                    ADGInformationIconView informationIcon = new ADGInformationIconView(context, ad);
                    RelativeLayout.LayoutParams informationIconLayoutParams = new RelativeLayout.LayoutParams
                            (dpToPx(context, 30), dpToPx(context, 30));
                    // The information icon sits in the top end corner, over the main image.
                    informationIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    informationIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    informationIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    informationIcon.setLayoutParams(informationIconLayoutParams);
                    mainImageAreaLayout.addView(informationIcon);

                    /**
                     CTAエリア
                     */
                    RelativeLayout ctaAreaLayout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams ctaAreaLayoutParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 32));
                    ctaAreaLayout.setLayoutParams(ctaAreaLayoutParams);
                    baseLayout.addView(ctaAreaLayout);

                    /**
                     Sponsoredテキスト
                     */
                    TextView sponsoredText2 = new TextView(context);
                    sponsoredText2.setId(View.generateViewId());
                    sponsoredText2.setText("Sponsored");
                    sponsoredText2.setTextColor(Color.rgb(0xDA, 0xDA, 0xDA));
                    sponsoredText2.setTextSize(10 * scale);
                    RelativeLayout.LayoutParams sponsoredText2Params = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(context, 14));
                    // The second Sponsored label sits at the bottom start of the CTA row, 10 dp
                    // above the bottom edge.
                    sponsoredText2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    sponsoredText2Params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                    sponsoredText2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    sponsoredText2Params.setMargins(dpToPx(context, 4), 0, 0, dpToPx(context, 10));
                    sponsoredText2.setLayoutParams(sponsoredText2Params);
                    ctaAreaLayout.addView(sponsoredText2);

                    /**
                     CTAボタン
                     */
                    TextView ctaText = new TextView(context);
                    ctaText.setId(View.generateViewId());
                    ctaText.setText("Install Now");
                    ctaText.setTextColor(Color.rgb(0x0B, 0x90, 0xFF));
                    ctaText.setTextSize(14 * scale);
                    ctaText.setTypeface(Typeface.DEFAULT_BOLD);
                    RelativeLayout.LayoutParams ctaTextParams = new RelativeLayout.LayoutParams
                            (dpToPx(context, 114), dpToPx(context, 26));
                    // The CTA button is 114 × 26 dp, placed at the bottom end corner of its row
                    // with 4 dp margins.
                    ctaTextParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    ctaTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    ctaTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    ctaTextParams.setMargins(0, 0, dpToPx(context, 4), dpToPx(context, 4));
                    ctaText.setGravity(Gravity.CENTER);
                    ctaText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    ctaText.setLayoutParams(ctaTextParams);
                    ctaAreaLayout.addView(ctaText);

                    // CTAテキストを設定
                    if (ad.getCtatext() != null && ad.getCtatext().getValue() != null) {
                        // Reached only when the ad has a CTA text with a non-null value; otherwise
                        // the Install Now placeholder stays.
                        ellipsizeTextView(ctaText, 1);
                        ctaText.setText(ad.getCtatext().getValue());
                    }
                    // Registers the ad's click handling on the CTA text view itself, in addition
                    // to the whole-layout click set in onReceiveAd.
                    ad.setClickEvent(ctaText);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.WHITE);
                    drawable.setCornerRadius(15.0f);
                    // The border takes the text's current colour, so it must be read after
                    // setTextColor above; the radius 15 and stroke 3 are raw pixels and are not
                    // scaled.
                    drawable.setStroke(3, ctaText.getTextColors().getDefaultColor());
                    ctaText.setBackground(drawable);

                    return fl;
                }

                // Multiplies by the banner's scale as well as the density and rounds to nearest.
                // Example: 34 dp with scale 2 and density 3 gives 34 × 2 × 3 + 0.5 = 204.5, cast
                // to 204 px.
                private int dpToPx(Context context, int dp) {
                    float density = context.getResources().getDisplayMetrics().density;
                    return (int) (dp * scale * density + 0.5f);
                }

                // Allows wrapping up to maxLines and ends longer text with an ellipsis.
                private void ellipsizeTextView(TextView textView, int maxLines) {
                    textView.setSingleLine(false);
                    textView.setMaxLines(maxLines);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }
            });

            // Added last, after the listener is set; native layouts added later in onReceiveAd go
            // on top of it.
            container.addView(adView, lp);
        }

        public void resume() {
            // Clears paused before start so that retries from the failure callback are allowed
            // again.
            paused = false;
            if(adView != null)
                adView.start();
        }

        public void pause() {
            // Set before stop so that later failure callbacks do not call start.
            paused = true;
            if(adView != null)
                adView.stop();
        }


        public void destroy() {
            // adView is assigned in the constructor, so it is never null here.
            adView.destroyAdView();
        }

        public int getBannerId() {
            return bannerId;
        }

        public FrameLayout getContainer() {
            return container;
        }

        /**
         * Hiding uses INVISIBLE, so the container keeps its place and size in the layout; showing
         * also asks the ADG view for a new layout pass.
         */
        public void setVisible(boolean visible) {
            if (visible) {
                container.setVisibility(View.VISIBLE);
                adView.requestLayout();
            } else {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }
}
