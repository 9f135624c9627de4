/*
 * Shows one web address full-screen, set up only through the argument Bundle that newInstance
 * fills and onCreateView reads. onCreateView wires the WebView, the refresh layout and a
 * WebViewClient whose onPageFinished stops the spinner, calls the onPageLoaded hook and, with
 * finish-on-JSON, reads the page text via JavaScript, passing it through unquote to finishIfJson.
 * The first load either restores saved WebView state or requests the address with sessionHeaders.
 */
package com.tellalio.android.argus.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.RequestFactoryImpl;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * A web page in a WebView, with optional pull-to-refresh and a share action. With finish-on-JSON,
 * the first page whose text is a JSON object, not an error, ends the screen: RESULT_OK with it as
 * "RAW_JSON". Pages on the server's host are loaded with the session of the app's API requests.
 */
public class FullScreenWebViewFragment extends Fragment {

    public static final String ADDRESS_KEY = "ADDRESS_KEY";
    public static final String FINISH_ON_JSON_KEY = "FINISH_ON_JSON_KEY";
    public static final String ARGUMENT_SHARABLE_KEY = "ARGUMENT_SHARABLE_KEY";
    public static final String ARGUMENT_ALLOW_PULL_TO_REFRESH = "ARGUMENT_ALLOW_PULL_TO_REFRESH";

    private WebView webView;
    protected SwipeRefreshLayout refreshLayout;

    /**
     * The settings travel as arguments so a recreated fragment gets the same ones; share turns on
     * the options menu, pullToRefresh the refresh gesture.
     */
    public static FullScreenWebViewFragment newInstance(Uri address, boolean share, boolean finishOnJson, boolean pullToRefresh) {
        FullScreenWebViewFragment fragment = new FullScreenWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ADDRESS_KEY, address);
        args.putBoolean(ARGUMENT_SHARABLE_KEY, share);
        args.putBoolean(FINISH_ON_JSON_KEY, finishOnJson);
        args.putBoolean(ARGUMENT_ALLOW_PULL_TO_REFRESH, pullToRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    public WebView getWebView() {
        return webView;
    }

    protected Uri getAddress() {
        return requireArguments().getParcelable(ADDRESS_KEY);
    }

    protected int getLayoutId() {
        return R.layout.fragment_full_screen_web_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        Bundle args = requireArguments();
        // onCreateOptionsMenu, and so the share item, only runs when this flag is true.
        setHasOptionsMenu(args.getBoolean(ARGUMENT_SHARABLE_KEY));
        webView = root.findViewById(R.id.web_view);
        refreshLayout = root.findViewById(R.id.web_view_refresh);
        refreshLayout.setEnabled(args.getBoolean(ARGUMENT_ALLOW_PULL_TO_REFRESH));
        // The gesture reloads the current page; onPageFinished turns the spinner off again.
        refreshLayout.setOnRefreshListener(() -> webView.reload());
        webView.getSettings().setJavaScriptEnabled(true);
        boolean finishOnJson = args.getBoolean(FINISH_ON_JSON_KEY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.setRefreshing(false);
                onPageLoaded(url);
                if (finishOnJson) {
                    // The callback gets the body text as a quoted, escaped JSON string literal;
                    // unquote turns it back into plain text before it is parsed.
                    view.evaluateJavascript("document.body ? document.body.innerText : ''",
                            text -> finishIfJson(unquote(text)));
                }
            }
        });
        // restoreState returns null when the bundle holds no WebView state, so a fresh load
        // happens on first creation and when restoring fails.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(getAddress().toString(), sessionHeaders(getAddress()));
        }
        return root;
    }

    /** For a page on the server's host, the headers the app's API requests send (the session's token among them). */
    private Map<String, String> sessionHeaders(Uri address) {
        Map<String, String> headers = new HashMap<>();
        Uri server = SecretSettingsPreferences.getInstance(requireContext()).getServerUri();
        // Only an exact match with the configured server's host gets headers; a null host or any
        // other host gets an empty map, so loadUrl adds nothing.
        if (address.getHost() != null && address.getHost().equals(server.getHost())) {
            // A request to the same address is built only to read the headers the common API
            // builder adds for the default session.
            Headers common = new RequestFactoryImpl().createCommonRequestBuilder(SessionController.getDefaultSession())
                    .url(address.toString()).build().headers();
            // Headers.get returns the last value of a name, so a repeated header keeps one value
            // here.
            for (String name : common.names()) {
                headers.put(name, common.get(name));
            }
        }
        return headers;
    }

    /** Called after each page; subclasses react to the page's address. */
    protected void onPageLoaded(String url) {
    }

    /** Ends the screen with the page's JSON object; an error object or other text is a page to stay on. */
    void finishIfJson(String text) {
        Activity activity = getActivity();
        // A page can finish after the fragment is detached, and unquote gives null when the
        // literal cannot be parsed.
        if (activity == null || text == null) {
            return;
        }
        try {
            JsonNode json = ObjectMapperProvider.getSharedJsonInstance().readTree(text);
            // For example {"id":1} and {"error":null} end the screen, while {"error":"denied"}, an
            // array such as [1] or text that fails to parse keep it open.
            if (json != null && json.isObject() && !json.hasNonNull("error")) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("RAW_JSON", text));
                activity.finish();
            }
        } catch (Exception notJson) {
            // a web page
        }
    }

    /** evaluateJavascript answers with a JSON string literal. */
    private static String unquote(String literal) {
        try {
            // Parsing the literal as a String value strips its quotes and resolves escapes such as
            // \n.
            return ObjectMapperProvider.getSharedJsonInstance().readValue(literal, String.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.web_view_share, Menu.NONE, R.string.action_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // webView is null until onCreateView has run.
        if (item.getItemId() == R.id.web_view_share && webView != null) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, webView.getUrl() != null ? webView.getUrl() : getAddress().toString());
            startActivity(Intent.createChooser(share, getString(R.string.action_share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveState writes the page history into the same bundle that onCreateView later passes to
        // restoreState.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
