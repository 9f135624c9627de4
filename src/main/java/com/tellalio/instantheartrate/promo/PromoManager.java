/*
 * Shows a promo web page in a hidden WebView and slides it in or out from a bookmark button on the
 * left or right edge. get() keeps one shared instance for the current activity and drops it when
 * that activity is destroyed. load() wires the web client callbacks to this object and loads a URL
 * built from pck and version. Half a second after each page finish, loadVals reads three
 * root-element attributes that decide whether a bookmark appears and on which side. Bookmark
 * clicks and the page's show/hide commands drive show() and hide(), which call promoInterface
 * without a null check, so setPromoInterface must run first.
 */
package com.tellalio.instantheartrate.promo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClientCallback;
import com.tellalio.instantheartrate.R;

public class PromoManager implements TellalioWebViewClientCallback, View.OnClickListener
{
	private TellalioWebView	webView;
	private Activity		context;
	private String pck; 
	private String version; 
	private View bookmarkLeft;
	private View bookmarkRight;
	private boolean enabled;
	private boolean showButton;
	private boolean buttonOnLeft;
	private PromoInterface promoInterface;
	private static PromoManager promoManager; 
	private Handler handler; 

	/**
	 * One manager per activity: a call from another activity (e.g. after recreation) builds a new
	 * one on that activity's views.
	 */
	public static PromoManager get( Activity context, String pck, String version, View bookmarkLeft, View bookmarkRight )
	{
		// When an instance already exists for this activity, the pck, version and bookmark
		// arguments are ignored.
		if( promoManager == null || promoManager.context != context )
			promoManager = new PromoManager( context, pck, version, bookmarkLeft, bookmarkRight ); 
		return promoManager;
	}
	
	private PromoManager( Activity context, String pck, String version, View bookmarkLeft, View bookmarkRight )
	{
		this.context = context;
		this.pck = pck; 
		this.version = version; 
		this.bookmarkLeft = bookmarkLeft; 
		this.bookmarkRight = bookmarkRight; 
		// new Handler() binds to the constructing thread's Looper, so get must be called on a
		// thread that has one, normally the UI thread; all delayed posts run there.
		handler = new Handler(); 
		
		webView = new TellalioWebView( this.context );
		webView.setParentLogTag( "PromoManager" );
		// Starts GONE; onClick treats GONE as the closed state.
		webView.setVisibility( View.GONE );
		
		bookmarkLeft.setOnClickListener( this ); 
		bookmarkRight.setOnClickListener( this );
		
		// Drop the shared instance once its activity is destroyed.
		context.getApplication().registerActivityLifecycleCallbacks( new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated( Activity activity, Bundle savedInstanceState ) { }
			@Override
			public void onActivityStarted( Activity activity ) { }
			@Override
			public void onActivityResumed( Activity activity ) { }
			@Override
			public void onActivityPaused( Activity activity ) { }
			@Override
			public void onActivityStopped( Activity activity ) { }
			@Override
			public void onActivitySaveInstanceState( Activity activity, Bundle outState ) { }
			@Override
			public void onActivityDestroyed( Activity activity )
			{
				// These callbacks fire for every activity in the application, so only this
				// manager's own activity is handled.
				if( activity == PromoManager.this.context )
				{
					activity.getApplication().unregisterActivityLifecycleCallbacks( this );
					// A newer manager built for another activity may already hold the static slot;
					// it is cleared only while it still points here.
					if( promoManager == PromoManager.this )
						promoManager = null;
				}
			}
		} );
	}
	
	public void load() 
	{
		if( webView != null )
		{
			webView.enableWebChromeClient();
			webView.enableWebViewClient( context );
			webView.setCallback( this );
			
			webView.getSettings().setSupportZoom( true );
		    webView.getSettings().setUseWideViewPort( true );
		    
			webView.setInitialScale( 1 );
			
			webView.loadUrl( String.format( "https://beta.promo.example/appsupport/%s/%s/promo", pck, version ) );
			// onLoaded fires as soon as loading is requested, before the page finishes, so
			// enabled, showButton and buttonOnLeft still hold their earlier values.
			if( promoInterface != null )
				promoInterface.onLoaded( promoManager );			
		}
	}
	
	@Override
	public void onReturn(String JSFunction)
	{ }
	
	@Override
	public void onTellalioCommand(WebView webview, String[] command )
	{
		// An empty command array and unknown command names are ignored.
		if( command.length > 0 )
		{
			if( command[0].equals( "show" ) )
			{
				show();
			}
			else if( command[0].equals( "hide" ) )
			{
				hide(); 
			}
			else if( command[0].equals( "disable" ) )
			{
				// Uses the side last read by loadVals; before the first read buttonOnLeft is
				// false, so the right bookmark is affected.
				hideBookmark( buttonOnLeft ); 
			}
			else if( command[0].equals( "enable" ) )
			{
				showBookmark( buttonOnLeft ); 
			}
			else if( command[0].equals( "imHere" ) )
			{
				imHere(); 
			}
		}
	}
	
	
	@Override
	public void onPageFinished(WebView webview, String url)
	{
		// Every finished load, including reloads, posts another attribute read 500 ms later.
		handler.postDelayed( loadVals, 500 ); 
	}
	
	@Override
	public void onPageStarted(WebView webview, String url)
	{ }

	@Override
	public void onShareRequested()
	{ }

	@Override
	public void onProgress(int progress)
	{ }

	@Override
	public void onPageEnd()
	{ }

	@Override
	public void onError(int errorCode, String description, String url)
	{ }

	public TellalioWebView getView()
	{
		return webView; 
	}
	
	public void show()
	{
		promoInterface.show(); 
		// Switches the left bookmark to its minus icon while the panel is open; hide() switches it
		// back to plus.
		changeState( false ); 
		
		webView.setVisibility( View.VISIBLE );
		webView.startAnimation( AnimationUtils.loadAnimation( context, R.anim.slide_in_top ) );

		webView.executeJavascript( "$(window).trigger('tellalio.promo.show')", "false" ); 
	}
	
	public void hide()
	{
		changeState( true ); 
		
		webView.startAnimation( AnimationUtils.loadAnimation( context, R.anim.slide_out_top ) );
		webView.setVisibility( View.GONE );
		
		webView.executeJavascript( "$(window).trigger('tellalio.promo.hide')", "false" ); 

		// The interface hears about the hide 1000 ms later, after the slide-out has been started.
		handler.postDelayed( new Runnable() {
			
			@Override
			public void run()
			{
				promoInterface.hide(); 					
			}
		}, 1000 ); 
	}
	
	public void setVisibility( boolean visible )
	{
		if( visible )
		{
			showBookmark( buttonOnLeft ); 
		}
		else
		{
			hideBookmark( buttonOnLeft ); 
		}
	}
	
	public void showBookmark( boolean left )
	{
		if( left && bookmarkLeft != null )
		{
			bookmarkLeft.setVisibility( View.VISIBLE ); 
			bookmarkLeft.startAnimation( AnimationUtils.loadAnimation( context, R.anim.bookmark_in ) ); 
			
			// Only one bookmark is shown at a time; the other side is made INVISIBLE without
			// animation.
			bookmarkRight.setVisibility( View.INVISIBLE ); 
		}
		else if( !left && bookmarkRight != null )
		{
			bookmarkRight.setVisibility( View.VISIBLE ); 
			bookmarkRight.startAnimation( AnimationUtils.loadAnimation( context, R.anim.bookmark_in ) ); 
			
			bookmarkLeft.setVisibility( View.INVISIBLE ); 
		}
		if( promoInterface != null )
			promoInterface.changeTagVisibility( left, true ); 
	}
	
	public void hideBookmark( boolean left )
	{
		// Acts only on a bookmark that is currently VISIBLE, so repeated calls do not replay the
		// animation or notify the interface twice.
		if( left && bookmarkLeft != null && bookmarkLeft.getVisibility() == View.VISIBLE )
		{
			bookmarkLeft.startAnimation( AnimationUtils.loadAnimation( context, R.anim.bookmark_out ) ); 
			bookmarkLeft.setVisibility( View.INVISIBLE ); 
			
			if( promoInterface != null )
				promoInterface.changeTagVisibility( left, false ); 
		}
		else if( !left && bookmarkRight != null && bookmarkRight.getVisibility() == View.VISIBLE )
		{
			bookmarkRight.startAnimation( AnimationUtils.loadAnimation( context, R.anim.bookmark_out ) ); 
			bookmarkRight.setVisibility( View.INVISIBLE ); 

			if( promoInterface != null )
				promoInterface.changeTagVisibility( left, false ); 
		}
	}
	
	public void changeState( boolean plus )
	{
		if( plus )
		{
			// The plus and minus icons are looked up only inside the left bookmark, whichever side
			// is active.
			bookmarkLeft.findViewById( R.id.bookmark_minus ).setVisibility( View.INVISIBLE ); 
			bookmarkLeft.findViewById( R.id.bookmark_plus ).setVisibility( View.VISIBLE ); 
		}
		else
		{
			bookmarkLeft.findViewById( R.id.bookmark_minus ).setVisibility( View.VISIBLE ); 
			bookmarkLeft.findViewById( R.id.bookmark_plus ).setVisibility( View.INVISIBLE ); 
		}
	}
	
	public void imHere()
	{ } 
	
	public void setPromoInterface( PromoInterface intarface )
	{
		this.promoInterface = intarface;
	}
	
	private Runnable loadVals = new Runnable() {
		
		@Override
		public void run()
		{
			String result; 
			
			result = webView.executeJavascript( "document.documentElement.getAttribute('enabled')", "false" ); 
			Log.e( "PromoManager", "enabled:      " + result ); 
			// Boolean.parseBoolean returns true only for "true" in any letter case; anything else,
			// including null, gives false.
			enabled = Boolean.parseBoolean( result ); 
			
			result = webView.executeJavascript( "document.documentElement.getAttribute('showbutton')", "false" ); 
			Log.e( "PromoManager", "showButtom:   " + result ); 
			showButton = Boolean.parseBoolean( result ); 
			
			result = webView.executeJavascript( "document.documentElement.getAttribute('buttononleft')", "false" ); 
			Log.e( "PromoManager", "buttonOnLeft: " + result ); 
			buttonOnLeft = Boolean.parseBoolean( result ); 
			
			// The bookmark appears only when both enabled and showbutton are true; otherwise the
			// current bookmark state is left unchanged.
			if( enabled )
			{
				if( showButton )
					showBookmark( buttonOnLeft ); 
			}
		}
	}; 

	@Override
	public void onClick(View click)
	{
		// Clicks do nothing until loadVals has set showButton, and only the bookmark on the active
		// side toggles the panel.
		if( showButton )
		{
			if( buttonOnLeft && click.equals( bookmarkLeft ) 
				|| !buttonOnLeft && click.equals( bookmarkRight ) )
			{
				if( webView.getVisibility() == View.GONE )
				{
					show(); 
				}
				else 
				{
					hide(); 
				}
			}
		}
	}
	
	public interface PromoInterface
	{
		public void show(); 
		public void hide(); 
		public void changeTagVisibility( boolean left, boolean show ); 
		public void onLoaded( PromoManager manager ); 
	}
}
