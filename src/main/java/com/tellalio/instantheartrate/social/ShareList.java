/*
 * Lists the apps that can receive a plain-text send intent and hands the chosen app's intent to a
 * listener instead of starting it. init queries the package manager once, sorts entries by display
 * label and moves entries whose activity names contain "facebook" and then "twit" toward the top.
 * It binds the entries through AppAdapter, which builds one icon-and-label row per entry. A click
 * passes that row's ResolveInfo to startShare, which builds the message text from shareHrBPM and
 * targets that exact component.
 */
package com.tellalio.instantheartrate.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.Utils;

import java.util.Collections;
import java.util.List;

public class ShareList extends ListView
{
    /**
     * An empty string means no reading is known, and startShare then sends generic text; set it
     * through setShareBpm or directly.
     */
    public String shareHrBPM = "";
    /**
     * Stays null until setOnShareListener is called, and startShare calls it unconditionally, so
     * it must be set before the first click.
     */
    private OnShareListener onShareListener;

    /**
     * Receives an intent already targeted at one component, plus that component's package and
     * activity names, so the listener decides how to launch it.
     */
    public interface OnShareListener
    {

        public void onItemShare(Intent i, String packageName, String activityName);
    }

    /**
     * Wraps the list of ResolveInfo entries built in init; the raw List is cast back to
     * ResolveInfo in getItem.
     */
    private static class AppAdapter
            extends BaseAdapter
    {

        /**
         * One row: a 44dp square icon, then a vertically centred 16dp title, with 5dp padding on
         * all sides.
         */
        private static class ShareListItem
                extends LinearLayout
        {

            public ImageView icon;
            public TextView title;

            public ShareListItem(Context context)
            {
                super(context);
                icon = new ImageView(context);
                icon.setLayoutParams(new android.widget.LinearLayout.LayoutParams(Utils.dp2px(44), Utils.dp2px(44)));
                title = new TextView(context);
                title.setGravity(19);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
                android.widget.LinearLayout.LayoutParams ll = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.gravity = Gravity.CENTER_VERTICAL;
                title.setLayoutParams(ll);
                addView(icon);
                addView(title);
                setOrientation(HORIZONTAL);
                int pad = Utils.dp2px(5);
                setPadding(pad, pad, pad, pad);
                // AbsListView.LayoutParams is used because these rows are added directly to a
                // ListView.
                setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        private PackageManager pm;
        Context context;
        List apps;

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The cast holds because only this adapter creates rows for this list, so any recycled
            // view is a ShareListItem.
            ShareListItem v = (ShareListItem) convertView;
            if (v == null)
                v = newView(parent);
            // Icon and label are loaded from the package manager on every bind, including for
            // recycled rows.
            v.icon.setImageDrawable(((ResolveInfo) getItem(position)).loadIcon(pm));
            v.title.setText(((ResolveInfo) getItem(position)).loadLabel(pm));
            return v;
        }

        private ShareListItem newView(ViewGroup parent)
        {
            return new ShareListItem(context);
        }

        public int getCount()
        {
            return apps.size();
        }

        public ResolveInfo getItem(int n)
        {
            return (ResolveInfo) apps.get(n);
        }

        public long getItemId(int n)
        {
            // The position itself serves as the id.
            return (long) n;
        }

        AppAdapter(Context context, PackageManager packageManager, List list)
        {
            pm = null;
            pm = packageManager;
            apps = list;
            this.context = context;
        }
    }

    
    public ShareList(Context context) {
        super(context);
        init();
    }

    public ShareList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ShareList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init(){
        PackageManager pm = getContext().getPackageManager();
        // Uses the same action and MIME type as startShare, so every listed app can accept the
        // intent sent later; the extras do not affect which activities match.
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND, null);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My Current Heart Rate");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.heart-app.example/?hr_share_android=232");
        List<ResolveInfo> launchables = pm.queryIntentActivities(sendIntent, 0);
        
        // Alphabetical by each entry's display label before the two reordering passes.
        Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));
        
        // Move Facebook entries to the top
        for(int i=0; i<launchables.size(); i++){
            if(launchables.get(i).activityInfo.name.toLowerCase().contains("facebook")){
                ResolveInfo fbinfo = launchables.get(i);
                launchables.remove(i);
                launchables.add(0, fbinfo);
            }
        }
        
        // Move Twitter entries to the top, above Facebook
        for(int i=0; i<launchables.size(); i++){
            // Matches any activity name containing "twit" after lower-casing, not only one exact
            // app.
            if(launchables.get(i).activityInfo.name.toLowerCase().contains("twit")){
                ResolveInfo twInfo = launchables.get(i);
                launchables.remove(i);
                launchables.add(0, twInfo);
            }
        }

        
        
        AppAdapter adapter = new AppAdapter(getContext(), pm, launchables);
        setAdapter(adapter);
        setBackgroundResource(R.drawable.listbg_left_img);
        
        // The divider is a horizontal gradient in Utils.listDividerColors, drawn 1 pixel high.
        setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, Utils.listDividerColors));
        setDividerHeight(1);
        OnItemClickListener oIC = new OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the click position indexes the adapter
                // directly.
                ResolveInfo launchable = (ResolveInfo)getAdapter().getItem(position);
                startShare(launchable);
            }
        };
        
        OnItemSelectedListener oIS = new OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        
        setOnItemClickListener(oIC);
        setOnItemSelectedListener(oIS);
    }
    
    public void setShareBpm(String shareHrBPM){
        this.shareHrBPM = shareHrBPM;
    }
    
    protected void startShare(ResolveInfo launchable){
        ActivityInfo activity = (ActivityInfo)launchable.activityInfo;

        // An explicit component makes the intent go only to the tapped activity rather than
        // through a chooser.
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        // This check uses the package name, while init's ordering checks the activity name.
        // Example: with shareHrBPM "72", a matching package gets the link with 72 as the query
        // value; any other app gets the sentence containing 72.
        if(activity.applicationInfo.packageName.contains("facebook")){
            if(shareHrBPM.length() == 0){
                i.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.heart-app.example");
            }else{
                i.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.heart-app.example/?hr_share_android=" + shareHrBPM);
            }
        }else{
            if(shareHrBPM.length() == 0){
                i.putExtra(android.content.Intent.EXTRA_TEXT, "Check out Instant Heart Rate - A heart rate monitor app for Android and iPhone http://bit.ly/gNRxNx");
            }else{
                i.putExtra(android.content.Intent.EXTRA_TEXT, " My Instant Heart Rate: " + shareHrBPM + ". Measured with Android App http://bit.ly/gNRxNx");
            }
        }
        i.setComponent(name);
        // Launching is left to the listener, which gets the ready intent and both names.
        onShareListener.onItemShare(i, activity.applicationInfo.packageName, activity.name);
    }
    
    public void setOnShareListener(OnShareListener onShareListener){
        this.onShareListener = onShareListener;
    }
}
