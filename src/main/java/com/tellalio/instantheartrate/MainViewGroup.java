/*
 * Builds the app's main screen as one FrameLayout whose children are created once in init and then
 * placed by hand in onLayout, without FrameLayout's own placement. The current State drives both
 * halves: setState switches child visibility, hides the keyboard outside STORE, loads the result
 * page on entering SOCIAL, and ends with requestLayout so that onLayout slides the side lists and
 * the monitor position to match. Values kept between calls (state, prevState, heartRate,
 * resultWebViewMarginTop, monitorOffsetY) link layout passes and state switches, so setHeartRate
 * should come before a switch to SOCIAL.
 */
package com.tellalio.instantheartrate;

import com.tellalio.android.common.graph.GraphTwo;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tellalio.instantheartrate.AppParams.Variant;
import com.tellalio.instantheartrate.promo.PromoWebView;
import com.tellalio.instantheartrate.social.ResultWebView;
import com.tellalio.instantheartrate.social.ShareList;
import com.tellalio.instantheartrate.storage.TestResultAdapter;
import com.tellalio.instantheartrate.storage.TestResultDatabaseHelper;
import com.tellalio.instantheartrate.util.Log;
import com.tellalio.instantheartrate.view.MonitorViewNew;
import com.millennialmedia.android.MMAdView;

public class MainViewGroup extends FrameLayout {
	private static final String LOG_TAG = "MainViewGroup";
	
	/**
	 * MAIN is the starting state and the one toggleState never toggles away from; HISTORY and
	 * SHARE slide side panels in, STORE shows the note bubble, SOCIAL shows the result page.
	 */
	public enum State { MAIN, HISTORY, STORE, SHARE, SOCIAL }
	
	public VideoView previewSurface;
	public MonitorViewNew monitor;
	public GraphTwo rrChart;
	/**
	 * Set only when AppParams.mmEnabled, to the same object as mmAdLayout; while null, onLayout
	 * reserves no bottom strip for an ad.
	 */
	private View adView;
	private MMAdView mmAdLayout;
	public PromoWebView promoWebView;
	/**
	 * Bottom edge of the monitor square from the last layout pass, taken before the SOCIAL upward
	 * shift; handed to resultWebView.load when SOCIAL is entered.
	 */
	private int resultWebViewMarginTop = 0;
	private int heartRate = 0;
	
	public ResultWebView resultWebView;
	public ImageView backgroundPartial;
	
	public Animation resultWebViewSlideAnim;
	public ImageView resultWebViewSlide;
	
	public ListView historyListView;
	public RoundedViewGroup storeRateDetails;
	public TextView storeValue;
	public View storeBubble;
	public Button storeButton;
	public Button storeCloseButton;
	public EditText storeEditNote;
	public ShareList shareList;
	public Button helpButton;
	public View infoBubble;
	public RelativeLayout introHolder;

	public TestResultAdapter historyAdapter;
	
	LayoutInflater inflater;
	InputMethodManager inputMethodManager;
	
	public State state = State.MAIN;
	/**
	 * The state before the latest setState call; toggleState returns to it and setState uses it to
	 * decide how the result page appears.
	 */
	public State prevState = State.MAIN;
	
	public MainViewGroup(Activity context) {
		super(context);
		init(context);
	}
	
	/**
	 * Children are added back to front, so later ones draw over earlier ones: preview and web
	 * views lowest, the monitor above them, then panels and bubbles, and introHolder, added last,
	 * over everything.
	 */
	void init(Activity context){
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		backgroundPartial = new ImageView(context);
		backgroundPartial.setBackgroundColor(Color.BLACK);
		
		previewSurface = new VideoView(context);
		addView(previewSurface);
		
		promoWebView = new PromoWebView(context);
		addView(promoWebView);
		
		resultWebViewSlideAnim = AnimationUtils.loadAnimation(context, R.anim.result_web_view_slide);
		resultWebViewSlide = new ImageView(context);
		resultWebViewSlide.setVisibility(View.GONE);
		resultWebViewSlide.setScaleType(ScaleType.FIT_XY);
		addView(resultWebViewSlide);
		
		resultWebView = new ResultWebView(context, this);
		addView(resultWebView);
		
		addView(backgroundPartial);
		
		monitor = new MonitorViewNew(context);
		addView(monitor);
		
		historyListView = new ListView(context);
		historyListView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		historyListView.setBackgroundResource(R.drawable.listbg_right_img);
		
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,Utils.listDividerColors);
		historyListView.setDivider(gd);
		historyListView.setDividerHeight(1);
		
		addView(historyListView);
		
		historyAdapter=new TestResultAdapter(context, R.layout.historyrow,R.id.textValue, TestResultDatabaseHelper.getTestResults());
		historyListView.setAdapter(historyAdapter);
		// A zero cache colour hint lets the list's drawable background show while it scrolls.
		historyListView.setCacheColorHint(0);
	
		storeRateDetails = new RoundedViewGroup(context);
		storeRateDetails.setVisibility(View.INVISIBLE);
		addView(storeRateDetails);

		storeBubble = inflate(getContext(), R.layout.store_bubble, null);
		addView(storeBubble);
	
		storeCloseButton = (Button)storeBubble.findViewById(R.id.closeButton);
		storeButton = (Button)storeBubble.findViewById(R.id.storeButton);
		storeValue = (TextView)storeBubble.findViewById(R.id.storeValue);
		storeEditNote = (EditText)storeBubble.findViewById(R.id.editNote);
		
		infoBubble = inflate(getContext(), R.layout.info_bubble, null);
		addView(infoBubble);
		// setInfo relies on this lookup; the field itself is declared further down.
		infoBubbleLabel = (TextView)infoBubble.findViewById(R.id.textInfo);

		shareList = new ShareList(context);
		addView(shareList);
		
		if(AppParams.mmEnabled){
			mmAdLayout = new MMAdView(context,AppParams.mmKey,"MMBannerAdBottom",AppParams.adRotationDelay);
			addView(mmAdLayout);
			adView = mmAdLayout;
		}
		
		inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		helpButton = new Button(context);
		helpButton.setText(context.getString(R.string.help));
		helpButton.setBackgroundResource(R.drawable.icon_help);
		helpButton.setPadding(0,0,0,0);
		addView(helpButton);

		rrChart = new GraphTwo(context);
		rrChart.setBackgroundColor(Color.BLACK);
		// rrChart is always created but added, configured and laid out only in the RESEARCH
		// variant.
		if(AppParams.variant == Variant.RESEARCH){
			addView(rrChart);
			rrChart.xrange = 60;
			rrChart.xMinMaxRange = 20;
		}
		
		introHolder = new RelativeLayout(getContext());
		addView(introHolder);
	}
	
	/**
	 * The monitor circle's centre starts at the horizontal middle and 2/5 of Utils.height; its
	 * square side is w*340/320, so w=320 gives 340, slightly wider than the view.
	 */
	protected void onLayout(boolean changed, int l,int t,int r,int b){
		int w = r - l;
		int h = b - t;
		
		int monitorCenterX = w*160/320;
		int monitorCenterY = Utils.height * 2/5;
		int monitorWidth = w*340/320;
		int monitorHeight = w*340/320;
		int historyViewWidth = Utils.dp2px(190);
		int historyViewOffset = w;
		int shareListWidth = Utils.dp2px(190);
		int shareListOffset = -shareListWidth;
		
		int infoBubbleHeight = 0;
		int storeBubbleHeight = 0;
		int bubbleMargin = Utils.dp2px(5);
		int bubbleMarginTop = Utils.dp2px(12); 
		
		if(Utils.height<400)
			bubbleMarginTop = -Utils.dp2px(12); //extremely small screens
		
		// Bubbles are measured only while visible; a hidden one keeps height 0 and takes no room
		// in the centring below.
		if(storeBubble.getVisibility() == View.VISIBLE){
			storeBubble.measure(MeasureSpec.makeMeasureSpec(w - bubbleMargin*2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h - bubbleMargin*2, MeasureSpec.AT_MOST));
			storeBubbleHeight = storeBubble.getMeasuredHeight();
		}
		if(infoBubble.getVisibility() == View.VISIBLE){
			infoBubble.measure(MeasureSpec.makeMeasureSpec(w - bubbleMargin*2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h - bubbleMargin*2, MeasureSpec.AT_MOST));
			infoBubbleHeight = infoBubble.getMeasuredHeight();
		}
		
		int adHeight = 0;
		int adWidth = 0;
		if(adView != null && adView.getVisibility() == View.VISIBLE ){
			// The ad gets the full width and at most 55 dp of height; it is laid out even when
			// hidden, then with zero size at the bottom edge.
			adView.measure( MeasureSpec.makeMeasureSpec( w, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec( Utils.dp2px(55), MeasureSpec.AT_MOST));
			adHeight = adView.getMeasuredHeight();
			adWidth = adView.getMeasuredWidth();
		}
		if(adView!=null)
			adView.layout(0, h - (adHeight),  adWidth, h);
		
		int storeBubbleTop = h - bubbleMargin - storeBubbleHeight - (adHeight);
		
		int infoBubbleBottom = bubbleMarginTop + infoBubbleHeight;
		// Keeps the circle (radius taken as w/2) clear of both bubbles: first push it below the
		// info bubble, then pull it above the store bubble, so the store bubble wins if both
		// collide. With w=320 and Utils.height=480 the centre starts at 192 and the circle top at
		// 32; an info bubble ending at 72 moves the centre to 232.
		if(infoBubbleBottom > monitorCenterY - w/2)
			monitorCenterY = infoBubbleBottom + w/2;
		
		if(storeBubbleTop < monitorCenterY + w/2)
			monitorCenterY = storeBubbleTop - w/2;
		
		if(state == State.MAIN)
			historyViewOffset = w;
		
		// HISTORY moves the list from just off the right edge onto its last 190 dp and shifts the
		// monitor 230 dp left; SHARE brings the share list in from off the left edge and shifts
		// the monitor right.
		if(state == State.HISTORY){
			historyViewOffset = w - historyViewWidth;
			monitorCenterX = w*160/320 - Utils.dp2px(230);
		}
		
		if(state == State.SHARE){
			monitorCenterX = w*160/320 + Utils.dp2px(230);
			shareListOffset = 0;
		}
		
		resultWebViewMarginTop = monitorCenterY + monitorHeight/2;
		
		storeBubble.layout( 
				bubbleMargin,
				storeBubbleTop,
				w - bubbleMargin,
				storeBubbleTop + storeBubbleHeight);
		
		infoBubble.layout( 
				bubbleMargin, 
				bubbleMarginTop,
				w - bubbleMargin,
				infoBubbleBottom);
		
		historyListView.layout(
				historyViewOffset, 0,
				historyViewOffset + historyViewWidth, h
				);
		  
		promoWebView.layout(
				  monitorCenterX - w/2,	monitorCenterY + monitorHeight/2,
				  monitorCenterX + w/2, h
				  );
		
		int resultWebViewSlideWidth = monitorWidth;
		int slideHeight = (int)( resultWebViewSlideWidth * 212 / 320f);
		
		// In SOCIAL the monitor rises by monitorOffsetY, capped at 35% of its height: with
		// monitorHeight 340 the cap is 119, so an offset of 200 moves it 119. The slide and
		// preview below use the raised centre.
		if(state == State.SOCIAL){
			if(monitorOffsetY < monitorHeight*0.35)
				monitorCenterY -= monitorOffsetY;
			else
				monitorCenterY -= (int)(monitorHeight * 0.35f);
		}
		
		resultWebViewSlide.layout(
				Utils.dp2px(2), monitorCenterY,
				w - Utils.dp2px(2),
				monitorCenterY + monitorHeight/2 + Utils.dp2px(20)
				);
		
		// The result page spans the monitor's column inset 15 dp on each side, from the top down
		// to the ad strip.
		resultWebView.layout(
				monitorCenterX - w/2 + Utils.dp2px(15), 0,
				monitorCenterX + w/2 - Utils.dp2px(15), h - (adHeight)
				);
		
		
		// Forces the result page INVISIBLE on every MAIN layout pass, whatever setState chose.
		if(state == State.MAIN)
			resultWebView.setVisibility(View.INVISIBLE);
		
		
		// A fixed 174 by 144 pixel box centred on the monitor, in raw pixels rather than dp.
		previewSurface.layout(
				monitorCenterX - 87,
				monitorCenterY - 72,
				monitorCenterX + 87,
				monitorCenterY + 72
				);
		
		shareList.layout(
				shareListOffset, 0,
				shareListOffset + shareListWidth, h
				);
		
		shareList.measure(shareListWidth, h);
		
		int helpButtonWidth = Utils.dp2px(77);
		int helpButtonHeight = Utils.dp2px(67);
		int helpButtonOffset = Utils.dp2px(10);
		// Flush with the right edge, its top 10 dp below the top of the monitor square.
		helpButton.layout(
				w - helpButtonWidth, monitorCenterY - monitorHeight/2 + helpButtonOffset,
				w, monitorCenterY - monitorHeight/2 + helpButtonHeight + helpButtonOffset
				);
		
		if(AppParams.variant == Variant.RESEARCH){
			int rrHeight = Utils.dp2px(80);
			rrChart.layout(0, h - rrHeight, w, h);
		}
		
		introHolder.layout(0, 0, w, h);
	}
	
	public MainViewGroup.State getState(){
		return state;
	}
	
	public int getLabelMode(){
		return 0;
	}
	
	/**
	 * Every child's visibility follows from the new state alone, except resultWebView, which also
	 * depends on the state being left.
	 */
	public void setState(MainViewGroup.State st){
		prevState = state;
		state = st;
		
		Log.i(LOG_TAG, "state: " + st);
		
		infoBubble.setVisibility(st == MainViewGroup.State.MAIN ? View.VISIBLE : View.INVISIBLE);
		
		storeBubble.setVisibility(st == MainViewGroup.State.STORE ? View.VISIBLE : View.INVISIBLE);
		helpButton.setVisibility(st == MainViewGroup.State.MAIN ? View.VISIBLE : View.INVISIBLE);
		shareList.setVisibility(st == MainViewGroup.State.SHARE ? View.VISIBLE : View.INVISIBLE); 
		historyListView.setVisibility(st == MainViewGroup.State.HISTORY ? View.VISIBLE : View.INVISIBLE); 
		promoWebView.setVisibility(st != MainViewGroup.State.STORE && st != MainViewGroup.State.SOCIAL ? View.VISIBLE : View.INVISIBLE); 
		
		// Leaving MAIN for anything but SOCIAL removes the result page (GONE); otherwise it shows
		// in SOCIAL, SHARE and HISTORY and is INVISIBLE elsewhere, and backgroundPartial copies
		// the choice.
		if(prevState == MainViewGroup.State.MAIN && st != MainViewGroup.State.SOCIAL){
			resultWebView.setVisibility(View.GONE);
		}else{
			resultWebView.setVisibility(st == MainViewGroup.State.SOCIAL || st == MainViewGroup.State.SHARE || st == MainViewGroup.State.HISTORY ? View.VISIBLE : View.INVISIBLE);
		}
		
		if(st == MainViewGroup.State.SOCIAL){
			// load gets the margin from the previous layout pass, since SOCIAL is only laid out
			// after requestLayout, plus the last setHeartRate value and whether SOCIAL was entered
			// straight from MAIN.
			resultWebView.load(resultWebViewMarginTop, heartRate, prevState == State.MAIN ? true : false);
			resultWebViewSlide.setVisibility(View.VISIBLE);
			resultWebViewSlide.startAnimation(resultWebViewSlideAnim);
		}else{
			resultWebViewSlide.setVisibility(View.GONE);
		}
		backgroundPartial.setVisibility(resultWebView.getVisibility());
		if(adView != null)
			adView.setVisibility(st == MainViewGroup.State.MAIN || st == MainViewGroup.State.SOCIAL ? View.VISIBLE : View.INVISIBLE);
			
		// STORE keeps the keyboard because storeEditNote is edited there.
		if(st != MainViewGroup.State.STORE)
			hideKeyboard();
		
		requestLayout();
	}
	
	public void toggleState(MainViewGroup.State st){
		// Picking the current state again, unless it is MAIN, goes back to prevState: from MAIN,
		// toggling HISTORY twice returns to MAIN.
		if(st == state && st != MainViewGroup.State.MAIN)
			setState(prevState);
		else
			setState(st);
	}
	
	public void adWhirlGeneric() {
	}
	public void adWhirlEventAppCircle() {
	}

	public void loadPromo(){
		promoWebView.load();
	}
	
	/**
	 * Stored for the next SOCIAL load and also passed on to the result page at once.
	 */
	public void setHeartRate(int heartRate){
		resultWebView.setPreviousHeartRate(heartRate);
		this.heartRate = heartRate;
	}
	
	public void hideKeyboard(){
		inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}
	
	private TextView infoBubbleLabel;
	
	public void setInfo(String s){
		infoBubbleLabel.setText(s);
	}
	String[] infoStrings = new String[10];
	int infoStringCount = 0;
	int infoStringCurrent = 0;
	final int infoRotationDelay = 2000;
	
	class InfoRotator implements Runnable{
		public void run(){
			// The counter is decremented on each run and restored only when the run fires, so a
			// run that still finds it positive shows nothing and does not reschedule, ending the
			// chain.
			infoScheduleCounter--;
			if(infoScheduleCounter <= 0){
				// Wraps to the first string once infoStringCount is reached (infoStrings has 10
				// slots), then reposts itself every 2000 ms.
				if(infoStringCurrent >= infoStringCount)
					infoStringCurrent = 0;
				infoBubbleLabel.setText(infoStrings[infoStringCurrent]);
				infoStringCurrent++;
				postDelayed(this, infoRotationDelay);
				infoScheduleCounter++;
			}
		
		}
	}
	InfoRotator infoRotator = new InfoRotator();
	int infoScheduleCounter = 0;
	
	public void setInfo(String[] ss){
		// Only the first string is shown and no rotation starts; an empty array throws
		// ArrayIndexOutOfBoundsException.
		infoBubbleLabel.setText(ss[0]);
		
	}
	
	
	
	public void pauseAds(){
		// Ad calls act only when the ad view was created in init.
		if(mmAdLayout != null)
			mmAdLayout.halt();
	}
	
	public void resumeAds(){
		if(mmAdLayout != null)
			mmAdLayout.callForAd();
	}
	
	int monitorOffsetY = 0;
	/**
	 * The stored offset is applied only while state is SOCIAL; requestLayout re-places the monitor
	 * immediately.
	 */
	public void monitorOffsetY(int y){
		monitorOffsetY = y;
		requestLayout();
	}
}
