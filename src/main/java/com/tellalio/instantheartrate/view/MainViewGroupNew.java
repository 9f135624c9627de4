/*
 * Builds the app's main screen and places every child by hand. A ViewFlipper holds five screens: a
 * transparent layer with a camera preview and the heart-rate monitor, help, zones, timeline and
 * settings. A tab bar, a title, an optional banner ad, an intro overlay and promo views sit around
 * or over it. init creates everything once, and onLayout positions children from a size and anchor
 * point cached on the first layout pass; the ad's height is taken from the flipper's area. Tab
 * clicks leave through TabsCallback, showScreen flips screens and toggles title, ads and promo,
 * and data reaches the timeline page as javascript: URLs.
 */
package com.tellalio.instantheartrate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.tellalio.android.common.util.Device;
import com.tellalio.android.common.util.MeasurementEncoder;
import com.tellalio.android.common.util.RegistrationCallback;
import com.tellalio.android.common.util.Utils;
import com.tellalio.android.common.web.TellalioWebStorage;
import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClientCallback;
import com.tellalio.instantheartrate.InstantHeartRate;
import com.tellalio.instantheartrate.IntroManager;
import com.tellalio.instantheartrate.PreferencesFragment;
import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.dsp.Sample;
import com.tellalio.instantheartrate.promo.PromoManager;
import com.tellalio.instantheartrate.promo.FullScreenWebView;
import com.tellalio.instantheartrate.util.Log;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class MainViewGroupNew extends FrameLayout implements Animation.AnimationListener{

    /**
     * Four placeholders, filled by setBpm with a name, base64 measurement data, the frame rate and
     * "true"/"false". The last two are unquoted, so the page receives a number and a boolean
     * rather than strings.
     */
    private static final String TMP_FILE_TEMPLATE = "javascript:window.tellalio.setTempFile(\"%s\", \"%s\", {sample_rate:%s, adaptive:%s})";

    private static final String LOG_TAG = "MainViewGroup";

    /** Keys and name of the analytics event of a premium selection. */
    public static final String SCREEN = "Screen";
    public static final String PREMIUM_SELECTED = "Premium Selected";
    public static final String SELECTION_SCREEN = "Selection Screen";
    public static final String APPLICATION_PREMIUM_SELECT_EVENT = "AA_Application Premium Select";

    // One of two production ad units is picked at random per process start.
    private static final String AD_UNIT_ID_PRODUCTION = new Random(new Date().getTime()).nextBoolean() ? "ca-app-pub-0000000000000000/0000000000" : "ca-app-pub-0000000000000000/1111111111";
    private static final String AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/6300978111";

    /**
     * The unit set on the banner; because the random pick runs in a static initializer, it stays
     * fixed for as long as the class is loaded.
     */
    private static final String AD_UNIT_ID = AD_UNIT_ID_PRODUCTION;

    /**
     * Width and height are captured on the first layout where either is zero and then kept, so
     * later layout passes with other bounds still use the first size.
     */
    private int w;
    private int h;

    /**
     * -1 means not yet computed; the first layout sets it to 180dp. It is half the side of the
     * monitor's square and the pivot of every scale animation.
     */
    private int monitorR = -1;

    public ViewAnimator viewAnimator;
    private View tab_1;
    private View tab_2;
    private View tab_3;
    private View tab_4;
    private View tab_c;
    public RelativeLayout promoBookmarkLeft;
    public RelativeLayout promoBookmarkRight;
    public PromoManager promoManager;
    public View tabBar;
    public TextView title;
    public MonitorViewNew monitor;
    public View intro;
    public TellalioWebView promo;
    public IntroManager introManager;

    private TranslateAnimation animMoveUp;
    private TranslateAnimation animMoveDown;
    private ScaleAnimation animShrinkInitial;
    private ScaleAnimation animShrink;
    private ScaleAnimation animGrow;
    private ScaleAnimation animGrowEnd;
    private AnimationSet animSetShrink;
    private AnimationSet animSetGrow;

    /**
     * Centre of the monitor, computed once on first layout: horizontal centre, 30dp above the
     * vertical middle. For example w=1080, h=1920 at density 3 gives (540, 960-90=870).
     */
    private Point anchorPoint;

    public TabsCallback callback;

    private ViewGroup tab_transparent;
    private WebView tab_help;
    private TellalioWebView tab_zones;
    private TellalioWebView tab_timeline;
    private PreferencesFragment tab_settings;
    ViewGroup tab_settings2;

    /**
     * Set to true at the end of loadViews, once all screens are in the flipper.
     */
    private boolean viewSwitcherLoaded = false;

    private boolean showTitle = true;

    private long lastTabRequest = 0;
    private long lastCentralRequest = 0;

    private static int centralTimeout = 1500;
    private static int tabTimeout = 600;

    /**
     * Index passed to the last showScreen call; -1 beforehand, so the first call always counts as
     * a change in the promo visibility check.
     */
    private int loadedView = -1;

    public boolean down = true;

    /**
     * These four hold the bounds of the last onLayout call, replayed when the ad loads or its
     * visibility changes to force a fresh layout.
     */
    private int origLeft;

    private int origTop;

    private int origRight;

    private int origBottom;

    private AnimationsCallback animationsCallback;

    private MainViewGroupInterface mainViewGroupInterface;

    public VideoView previewSurface;

    public AdView playAdView;

    private FullScreenWebView fullScreenWebView;
    /**
     * Needed by init for inflating, the ad check, the intro, promo and settings; the Activity
     * constructor sets it before init runs.
     */
    private Activity act;
    public boolean monitorVisible = false;

    /**
     * The promo hooks call pauseHR when a promo is shown and startHR when it is hidden.
     */
    public interface MainViewGroupInterface{
        void pauseHR();
        void startHR();
    }

    /**
     * Child indices in the flipper; they match the order in which loadViews adds the screens, with
     * settings appended last so it lands at 4.
     */
    public static class TabViews {

        public static final int VIEW_TRANSPARENT = 0;
        public static final int VIEW_HELP = 1;
        public static final int VIEW_ZONES = 2;
        public static final int VIEW_TIMELINE = 3;
        public static final int VIEW_SETTINGS = 4;
    }

    /**
     * Button numbers equal the matching TabViews indices, so showScreen can pass a screen index to
     * setHighlitedTab: screen 0 selects the central button, screens 1 to 4 select tabs 1 to 4.
     */
    public interface TabsCallback {

        public static final int BUTTON_CENTRAL = 0;

        public static final int BUTTON_1 = 1;

        public static final int BUTTON_2 = 2;

        public static final int BUTTON_3 = 3;

        public static final int BUTTON_4 = 4;

        public void onTabPressed(int tabNumber);

        public void onCentralPressed();
    }

    /**
     * Start is reported from animGrow and animShrinkInitial, end from animSetGrow and animShrink.
     */
    public interface AnimationsCallback {

        public static final int ANIMATION_SHRINK = 0;
        public static final int ANIMATION_GROW = 1;

        public void onAnimationStarted(int animationType);

        public void onAnimationEnded(int animationType);

    }

    public MainViewGroupNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainViewGroupNew(Context context) {
        super(context);
        init();
    }

    public MainViewGroupNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MainViewGroupNew(Activity act) {
        super(act);
        this.act = act;
        init();
    }

    /**
     * Builds the whole view tree once. The ad, intro, promo, bookmarks and settings all read act,
     * which the other constructors take from an Activity context.
     */
    public void init(){
        // When the caller gave no Activity, the context is used if it is one; init and the methods
        // it calls rely on act from here on.
        if(act == null && getContext() instanceof Activity) act = (Activity) getContext();
        setId(751321);

        // Added first because FrameLayout draws children in the order they were added, so the tab
        // bar, title, ad, intro and promo added afterwards draw above the screens.
        viewAnimator = new ViewFlipper(getContext());
        viewAnimator.setId(1231234141);
        addView(viewAnimator);
        // Inflated without a parent; initTabs wires its buttons before it is added.
        tabBar = inflate(getContext(), R.layout.tabs, null);
        initTabs();
        addView(tabBar);

        title = new TextView(getContext());
        title.setText("Instant Heart Rate");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        title.setTextColor(Color.parseColor("#cc000000"));
        title.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        title.setTypeface(Typeface.create("HelvetivaNeue-Light", Typeface.NORMAL));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(title);

        // The banner exists only for this package name; for any other package playAdView stays
        // null, and every later use of it checks for that.
        if(Device.packageName(act).equals("si.modula.android.instantheartrate")){
            playAdView = new AdView(getContext());
            playAdView.setAdSize(AdSize.SMART_BANNER);
            playAdView.setAdUnitId(AD_UNIT_ID);
            // A view can have only one parent, and adding one that already has a parent throws,
            // hence the check.
            if(playAdView.getParent() == null) {
                addView(playAdView);
            }

            // The emulator is registered as a test device for this request.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

            playAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    // Before an ad loads the banner measures zero height; replaying the last
                    // bounds lets onLayout pick up the real height and move the flipper's bottom
                    // edge up.
                    onLayout(true, origLeft, origTop, origRight, origBottom);
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

            playAdView.loadAd(adRequest);
        }

        // Covers the whole view and stays hidden until IntroManager shows it.
        intro = act.getLayoutInflater().inflate(R.layout.intro, null);
        intro.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        intro.setVisibility(View.GONE);
        // Swallow all touches while the intro is shown.
        intro.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        addView(intro);
        introManager =  new IntroManager(intro, act);

        // Both tags start invisible and are handed to PromoManager.get together with package name
        // and version.
        promoBookmarkLeft = (RelativeLayout)act.getLayoutInflater().inflate(R.layout.bookmark, null);
        promoBookmarkLeft.setVisibility(View.INVISIBLE);
        promoBookmarkRight = (RelativeLayout)act.getLayoutInflater().inflate(R.layout.bookmark, null);
        promoBookmarkRight.setVisibility(View.INVISIBLE);
        promoManager = PromoManager.get(act, Device.packageName(act), Device.version(act), promoBookmarkLeft, promoBookmarkRight);
        promoManager.setPromoInterface(new PromoManager.PromoInterface() {

			public void onLoaded(PromoManager manager) {
				Log.e(LOG_TAG, "promo interface loaded");
			}
			
			public void changeTagVisibility(boolean isLeft, boolean visible){
			}

			// The null check matters because setInterface may not have been called when the promo
			// shows or hides.
			@Override
            public void show() {
                if(mainViewGroupInterface != null){
                    mainViewGroupInterface.pauseHR();
                }
            }

            @Override
            public void hide() {
                if(mainViewGroupInterface != null){
                    mainViewGroupInterface.startHR();
                }
            }
        });
        // The promo view may already be attached elsewhere, so it is added only when it has no
        // parent.
        promo = promoManager.getView();
        if(promo.getParent() == null) {
            addView(promo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        addView(promoBookmarkLeft);
        addView(promoBookmarkRight);

        // Must run after promoManager is assigned, since loadViews ends by calling
        // promoManager.load(), and before the two additions below, which go into the
        // tab_transparent it creates.
        loadViews();

        // Both go into the transparent screen, whose own onLayout is empty, so their positions
        // come only from this class's onLayout.
        previewSurface = new VideoView(getContext());
        tab_transparent.addView(previewSurface);

        monitor = new MonitorViewNew(getContext());
        tab_transparent.addView(monitor);

        // The window pans rather than resizes when the soft keyboard opens.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void setAnimationCallback(AnimationsCallback callback){
        this.animationsCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Logs the offered size and the names of both measure modes, then leaves measuring to
        // FrameLayout.
        Log.d(LOG_TAG, String.format("w: %s | h: %s", MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)));
        int msm_h = MeasureSpec.getMode(heightMeasureSpec);
        int msm_w = MeasureSpec.getMode(widthMeasureSpec);
        HashMap<Integer, String> msm = new HashMap<Integer, String>();
        msm.put(MeasureSpec.AT_MOST, "AT_MOST");
        msm.put(MeasureSpec.EXACTLY, "EXACTLY");
        msm.put(MeasureSpec.UNSPECIFIED, "UNDEFINED");
        Log.d(LOG_TAG, "msm_h: "+msm.get(msm_h));
        Log.d(LOG_TAG, "msm_w: "+msm.get(msm_w));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        // FrameLayout places the children first; everything below overrides those positions by
        // hand.
        super.onLayout(changed, left, top, right, bottom);

        origLeft = left;
        origTop = top;
        origRight = right;
        origBottom = bottom;

        if(w == 0 || h == 0){
            w = right - left;
            h = bottom - top;
        }

        int titleBottom = 0;

        int adH = 0;

        if(anchorPoint == null){
            anchorPoint = new Point();
            anchorPoint.x = w/2;
            anchorPoint.y = h/2 - Utils.getInstance(getContext()).dp2px(30);
        }

        if(monitorR == -1)
            monitorR = Utils.getInstance(getContext()).dp2px(180);

        // The title is placed 20dp from the top only while the transparent screen is shown;
        // showScreen hides it on the others.
        if(viewAnimator.getDisplayedChild() == TabViews.VIEW_TRANSPARENT) {

            titleBottom += Utils.getInstance(getContext()).dp2px(20);

            title.layout(left, 0 + titleBottom, right, title.getMeasuredHeight() + titleBottom);

            Log.d("> > >", "%s > %s", (anchorPoint.y - monitorR)*1.1, 0 + titleBottom + title.getTextSize());
        }

        // A fixed 174 by 144 pixel box centred on the anchor, in raw pixels, not dp.
        previewSurface.layout(anchorPoint.x - 87, anchorPoint.y - 72, anchorPoint.x + 87, anchorPoint.y + 72);

        // Both edges sit 50dp above the bottom, so the banner rests directly on the tab bar. With
        // h=1920 at density 3 this is 1770; a 150px ad then spans 1620 to 1770 and the flipper
        // ends at 1620.
        int tabTop = h - Utils.getInstance(getContext()).dp2px(50);

        int adTop = h - Utils.getInstance(getContext()).dp2px(50);


            if(playAdView != null){
                // Measured with at most the full width and at most 100dp of height. Before an ad
                // loads the height is zero, so nothing is placed and adH stays 0.
                playAdView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(Utils.getInstance(act).dp2px(100), MeasureSpec.AT_MOST));
                playAdView.setBackgroundColor(Color.parseColor("#33000000"));
                if(playAdView.getMeasuredHeight() > 0){
                    adH = playAdView.getMeasuredHeight();
                    int adW = playAdView.getMeasuredWidth();
                    // Centred horizontally: left edge is half the spare width.
                    playAdView.layout((int)((w - adW)/2), (int) adTop-adH, (w - adW)/2 + adW, adTop);

                }
            }

        int vaBottom = tabTop;

        // A hidden (GONE) banner gives its space back to the flipper even if it measured a height.
        if(adH != 0 && playAdView.getVisibility() != View.GONE) {
            vaBottom -= adH;
        }


        viewAnimator.layout(left, 0, right, vaBottom);
        // Each screen gets the same rectangle as the flipper, with top fixed at 0.
        layoutViews(left, 0, right, vaBottom);

        tabBar.layout(left, tabTop, right, h);

        // A square of side 2*monitorR centred on the anchor.
        monitor.layout(anchorPoint.x - monitorR, anchorPoint.y - monitorR, anchorPoint.x + monitorR, anchorPoint.y + monitorR);

        // Intro and promo cover the full height, tab bar included.
        intro.layout(left, 0, right, h);

        promo.layout(left, 0, right, h);
        // Each tag is 40dp wide, inset 10dp from its side, and runs from 10dp above the top edge
        // to 80dp below it, 90dp tall.
        promoBookmarkLeft.layout(Utils.getInstance(getContext()).dp2px(10) + left, 0 - Utils.getInstance(getContext()).dp2px(10), Utils.getInstance(getContext()).dp2px(50) + left, 0+Utils.getInstance(getContext()).dp2px(80));
        promoBookmarkRight.layout(right - Utils.getInstance(getContext()).dp2px(50), 0 - Utils.getInstance(getContext()).dp2px(10), right - Utils.getInstance(getContext()).dp2px(10), 0+Utils.getInstance(getContext()).dp2px(80));

    }

    public void onPause(){
        if(playAdView != null) {
            playAdView.pause();
        }
    }

    public void onResume(){
        if(playAdView != null) {
            playAdView.resume();
        }
    }

    /**
     * Centre of the tab bar: 25dp is half its 50dp height. Before the first layout x falls back to
     * w/2.
     */
    public Point getBottomAnchor(){
        return anchorPoint == null ? new Point(w/2, h-Utils.getInstance(getContext()).dp2px(25)) :  new Point(anchorPoint.x, h-Utils.getInstance(getContext()).dp2px(25));
    }

    public int getBottomR(){
        return Utils.getInstance(getContext()).dp2px(50);
    }

    /**
     * Ratio of the tab-bar circle to the monitor radius, 50dp/180dp, about 0.278, used to shrink
     * the monitor onto the bar. It is meaningful only after the first layout has set monitorR.
     */
    public float getRDelta(){
        return (float) getBottomR()/(float) monitorR;
    }

    /**
     * After changing visibility the last layout is replayed, so the flipper takes back or gives up
     * the banner's space.
     */
    public void setAdsEnabled(boolean value){
        if(playAdView != null) {
            Log.d("ADS", value ? "enabled" : "disabled");
            playAdView.setVisibility(value ? View.VISIBLE : View.GONE);
            onLayout(true, origLeft, origTop, origRight, origBottom);
        }
    }

    /**
     * Built lazily, once each, and it reads anchorPoint, so it needs the first layout done. Within
     * an AnimationSet the transforms multiply and offsets are in ms from the set's start.
     */
    private void initAnimations(){
        Point bottom = getBottomAnchor();

        if(animSetShrink == null){
            // Shrink runs 0-300ms to 0.8, then 300-600ms by getRDelta while moving down, ending
            // near 0.8*0.278, about 0.22 of full size. The pivot (monitorR, monitorR) is the
            // centre of the monitor's own square.
            animShrinkInitial =  new ScaleAnimation(1f, 0.8f, 1f, 0.8f, monitorR, monitorR);
            animShrinkInitial.setDuration(300);
            animShrinkInitial.setAnimationListener(this);

            // Distance from the anchor to the tab bar centre; with h=1920 at density 3 that is
            // 1845-870 = 975px.
            animMoveDown = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, bottom.y-anchorPoint.y);
            animMoveDown.setDuration(300);
            animMoveDown.setStartOffset(300);

            animShrink = new ScaleAnimation(1f, getRDelta(), 1f, getRDelta(), monitorR, monitorR);
            animShrink.setDuration(300);
            animShrink.setStartOffset(300);
            animShrink.setInterpolator(new AccelerateInterpolator());
            animShrink.setAnimationListener(this);

            animSetShrink = new AnimationSet(true);
            animSetShrink.addAnimation(animShrinkInitial);
            animSetShrink.addAnimation(animShrink);
            animSetShrink.addAnimation(animMoveDown);
            animSetShrink.setFillAfter(true);
            animSetShrink.setAnimationListener(this);
        }

        if(animSetGrow == null){
            // Grow runs 0-300ms from getRDelta to 0.8 while moving up, then 300-450ms by 1.25, and
            // 0.8*1.25 returns the monitor to 1.0.
            animGrow = new ScaleAnimation(getRDelta(), 0.8f, getRDelta(), 0.8f, monitorR, monitorR);
            animGrow.setDuration(300);
            animGrow.setInterpolator(new AccelerateInterpolator());
            animGrow.setAnimationListener(this);

            animMoveUp = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, bottom.y-anchorPoint.y, Animation.ABSOLUTE, 0.0f);
            animMoveUp.setDuration(300);
            animMoveUp.setInterpolator(new AccelerateInterpolator());


            animGrowEnd = new ScaleAnimation(1f, 1.25f, 1f, 1.25f, monitorR, monitorR);
            animGrowEnd.setDuration(150);
            animGrowEnd.setStartOffset(300);
            animGrowEnd.setInterpolator(new AccelerateInterpolator());
            animGrowEnd.setAnimationListener(this);

            animSetGrow = new AnimationSet(true);
            animSetGrow.addAnimation(animGrowEnd);
            animSetGrow.addAnimation(animGrow);
            animSetGrow.addAnimation(animMoveUp);
            // Fill-after keeps the final transform once the set ends instead of snapping back.
            animSetGrow.setFillAfter(true);
            animSetGrow.setAnimationListener(this);
        }
    }

    /**
     * For a value from 0 to 4 exactly one button is selected; for any other value none is.
     */
    public void setHighlitedTab(int view){
        tab_1.setSelected(view == TabsCallback.BUTTON_1);
        tab_2.setSelected(view == TabsCallback.BUTTON_2);
        tab_3.setSelected(view == TabsCallback.BUTTON_3);
        tab_4.setSelected(view == TabsCallback.BUTTON_4);
        tab_c.setSelected(view == TabsCallback.BUTTON_CENTRAL);

    }

    private void initTabs(){
        tab_1 = tabBar.findViewById(R.id.tabs_button_1);
        tab_2 = tabBar.findViewById(R.id.tabs_button_2);
        tab_3 = tabBar.findViewById(R.id.tabs_button_3);
        tab_4 = tabBar.findViewById(R.id.tabs_button_4);
        tab_c = tabBar.findViewById(R.id.tabs_button_center);

        // One listener serves all five buttons; the clicked view is matched against them, the
        // central button goes to onCentralPressed and the others pass their button number.
        OnClickListener onClick = new OnClickListener() {

            public void onClick(View v) {

                if(callback != null){

                    boolean allowCentral = true;

                    boolean allowTab = true;

                    if(v.equals(tab_c) && allowCentral) {
                        callback.onCentralPressed();
                    }else if(v.equals(tab_1) && allowTab) {
                        callback.onTabPressed(TabsCallback.BUTTON_1);
                    }else if(v.equals(tab_2) && allowTab) {
                        callback.onTabPressed(TabsCallback.BUTTON_2);
                    }else if(v.equals(tab_3) && allowTab) {
                        callback.onTabPressed(TabsCallback.BUTTON_3);
                    }else if(v.equals(tab_4) && allowTab) {
                        callback.onTabPressed(TabsCallback.BUTTON_4);
                    }
                }else{
                    Log.i(LOG_TAG, "No callback");
                }
            }
        };

        tab_1.setOnClickListener(onClick);
        tab_2.setOnClickListener(onClick);
        tab_3.setOnClickListener(onClick);
        tab_4.setOnClickListener(onClick);
        tab_c.setOnClickListener(onClick);

        // The central button starts selected, matching the transparent screen shown first.
        tab_c.setSelected(true);

    }

    /**
     * Both setters delegate to the timeline page, so they need init to have run.
     */
    public void setRegistrationCallback(RegistrationCallback callback){
        tab_timeline.setRegistrationCallback(callback);
    }

    public void setWebClientCallback(TellalioWebViewClientCallback callback){
        tab_timeline.getTellalioWebViewClient().setCallback(callback);
    }

    /**
     * Returns true when the timeline went back in its own history, false so the caller can handle
     * the back press itself.
     */
    public boolean onTimelineBackButton(){
        if(tab_timeline.canGoBack()){
            tab_timeline.goBack();
            return true;
        }
        return false;
    }


    private void loadViews() {
        fullScreenWebView = new FullScreenWebView();

        // Its onLayout does nothing, so the preview and monitor inside are placed only by this
        // class's onLayout.
        tab_transparent = new ViewGroup(getContext()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {

            }
        };
        tab_transparent.setBackgroundColor(Color.TRANSPARENT);
        // Explicit indices keep the flipper order equal to the TabViews constants.
        viewAnimator.addView(tab_transparent, TabViews.VIEW_TRANSPARENT);

        tab_help = new WebView(getContext());
        tab_help.loadUrl(getContext().getString(R.string.html_help));
        tab_help.setBackgroundColor(Color.TRANSPARENT);
        viewAnimator.addView(tab_help, TabViews.VIEW_HELP);

        tab_zones = new TellalioWebView(getContext());
        tab_zones.standardInit(act, LOG_TAG);
        tab_zones.loadUrl(getContext().getString(R.string.html_zones));
        tab_zones.setBackgroundColor(Color.TRANSPARENT);
        viewAnimator.addView(tab_zones, TabViews.VIEW_ZONES);

        tab_timeline = new TellalioWebView(getContext());
        // Registered before the page loads so its scripts can reach native storage under this
        // name.
        tab_timeline.addJavascriptInterface(TellalioWebStorage.get(getContext()), "tellalioLocalStorage");
        tab_timeline.standardInit(act, LOG_TAG);

        tab_timeline.setCallback(new TellalioWebViewClientCallback() {

			public void onReturn(String jsFunction) {
				
			}

			public void onProgress(int progress) {
				
			}

			public void onPageStarted(WebView view, String url) {
				
			}

			public void onPageFinished(WebView view, String url) {
				
			}

			public void onPageEnd() {
				
			}

			public void onError(int errorCode, String description, String url) {
				
			}

			public void onShareRequested() {
				
			}

			// The only command handled is a two-element "trackEvent", whose second element becomes
			// a Flurry event name.
			@Override
			public void onTellalioCommand(WebView view, String[] cmd) {
				if(cmd.length == 2 && cmd[0].equals("trackEvent")){
					FlurryAgent.logEvent(cmd[1]);
				}
			}
        });
        try {
            JSONObject settings = new JSONObject();
            settings.put("device_uuid", Device.id(getContext()));
            settings.put("client_id", Device.packageName(getContext()));
            settings.put("client_version", Device.version(getContext()));
            settings.put("apidomain", "https://api.heartapp.example");
            // Merges the values into window.tellalio.settings before the page starts, keeping any
            // keys the page already set and overwriting the rest.
            String settingsCommand = String.format("javascript:window.tellalio = window.tellalio || {}; " +
                    "window.tellalio.settings = window.tellalio.settings || {}; var s = %s; for(var name in s){" +
                    "window.tellalio.settings[name] = s[name];}", settings.toString());
            // Queued to run before the page starts, so the page sees these settings on startup.
            tab_timeline.execBeforeStarted(settingsCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tab_timeline.getTellalioWebViewClient().enableWindowTag(fullScreenWebView.getClass());
        tab_timeline.loadUrl("file:///android_asset/html5bundle/timeline.html");
        viewAnimator.addView(tab_timeline, TabViews.VIEW_TIMELINE);

        // Added last, without an index, so settings becomes child 4, VIEW_SETTINGS.
        addPreferences();

        promoManager.load();

        viewSwitcherLoaded = true;
    }

    private void addPreferences(){
        // The controller casts act to InstantHeartRate, so this screen requires that Activity.
        tab_settings2 = (ViewGroup) inflate(getContext(), R.layout.activity_test, null);
        viewAnimator.addView(tab_settings2);
        new SettingsController(((InstantHeartRate)act), tab_settings2);
    }

    private void layoutViews(int left, int top, int right, int bottom){
        tab_transparent.layout(left, top, right, bottom);
        tab_help.layout(left, top, right, bottom);
        tab_zones.layout(left, top, right, bottom);
        tab_timeline.layout(left, top, right, bottom);
        tab_settings2.layout(left, top, right, bottom);
    }

    /**
     * The token is written to the page's storage object and to native storage, then a jQuery event
     * named by command is fired on window with the token as argument. The log line masks the
     * token. For example trigger("login", "abc") loads javascript:$(window).trigger('login',
     * 'abc');.
     */
    public void trigger(String command, String token){
        try{
            tab_timeline.loadUrl(String.format("javascript:tellalioLocalStorage['com.tellalio.auth.access_token']='%s';", token));
            TellalioWebStorage.get(act).set("com.tellalio.auth.access_token", token);
            String cmd = String.format("javascript:$(window).trigger('%s', '%s');", command, token);
            Log.d(String.format("javascript:$(window).trigger('%s', '***');", command));
            tab_timeline.loadUrl(cmd);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Out-of-range indices are ignored. On a low-dpi screen the timeline hides the banner; any
     * other call shows it again if it was hidden. Promo visibility is touched only when showTitle
     * is set and the screen differs from the last one: visible on screen 0, hidden elsewhere.
     */
    public void showScreen(int view){
        if(view < 0 || view >= viewAnimator.getChildCount())
            return;

        Log.i(LOG_TAG, "Showing screen "+view);
        if(view == TabViews.VIEW_TRANSPARENT && showTitle)
            title.setVisibility(View.VISIBLE);
        else
            title.setVisibility(View.GONE);

        if(view == TabViews.VIEW_TIMELINE && Device.screenDpi(null) <= Device.LDPI){
            setAdsEnabled(false);
        }else if(playAdView != null && playAdView.getVisibility() == View.GONE){
            setAdsEnabled(true);
        }

        if(showTitle && loadedView != view){

            if(view == TabViews.VIEW_TRANSPARENT){
                Log.e(LOG_TAG, ">> VISIBLE");
                promoManager.setVisibility(true);
            }else{
                Log.e(LOG_TAG, ">> GONE");
                promoManager.setVisibility(false);
            }
        }

        viewAnimator.setDisplayedChild(view);
        setHighlitedTab(view);
        loadedView = view;
    }

    public int getLoadedView(){
        return loadedView;
    }

    public void setTabsCallback(TabsCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the animations if needed and returns the down flag.
     */
    public boolean animateMonitor(){
        initAnimations();
        return down;
    }

    /**
     * Each animation in a set has this class as listener, so several callbacks arrive; only the
     * grow set's end and animShrink's end are reported.
     */
    public void onAnimationEnd(Animation animation) {
        if(animationsCallback != null){
            if(animation.equals(animSetGrow)){
                animationsCallback.onAnimationEnded(AnimationsCallback.ANIMATION_GROW);
            }else if(animation.equals(animShrink)){
                animationsCallback.onAnimationEnded(AnimationsCallback.ANIMATION_SHRINK);
            }
        }
    }

    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Likewise only animGrow's start and animShrinkInitial's start are reported.
     */
    public void onAnimationStart(Animation animation) {
        if(animationsCallback != null){
            if(animation.equals(animGrow)){
                animationsCallback.onAnimationStarted(AnimationsCallback.ANIMATION_GROW);
            }else if(animation.equals(animShrinkInitial)){
                animationsCallback.onAnimationStarted(AnimationsCallback.ANIMATION_SHRINK);
            }
        }
    }

    /**
     * Each sample becomes a JS array [t, v] with v truncated to int, e.g. t=1200, v=812.7 gives
     * "[1200,812]"; an empty input gives "[]". setTempFile is sent before setValue, so the page
     * has the encoded data when the value arrives.
     */
    public void setBpm(int bpm, int framerate, boolean optimized, Sample[] ibis, Sample[] samples) {
        StringBuffer ibiValue = new StringBuffer();
        for (Sample s: ibis) {
            if (ibiValue.length() > 0) {
                ibiValue.append(",");
            }
            ibiValue.append("[" + s.t + "," + (int)s.v + "]");
        }
        StringBuffer sampleValue = new StringBuffer();
        for (Sample s: samples) {
            if (sampleValue.length() > 0) {
                sampleValue.append(",");
            }
            sampleValue.append("[" + s.t + "," + (int)s.v + "]");
        }
        tab_timeline.loadUrl(String.format(TMP_FILE_TEMPLATE, "pulse",
                MeasurementEncoder.instance().getDataAsBase64(),
                framerate, optimized ? "true" : "false"));
        tab_timeline.loadUrl(String.format("javascript:setValue(%s,[%s],[%s])", bpm, ibiValue, sampleValue));
    }


    /**
     * Used by the promo hooks; until set, promo show and hide do not touch heart-rate measurement.
     */
    public void setInterface(MainViewGroupInterface mainViewGroupInterface) {
        this.mainViewGroupInterface = mainViewGroupInterface;
    }

}
