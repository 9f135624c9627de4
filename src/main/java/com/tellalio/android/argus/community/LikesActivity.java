/*
 * Shows the users who liked one parent item by placing a LikesFragment, built from the parent id
 * and type extras, into a generic fragment container under a toolbar titled "Likes". start() is
 * the entry point that supplies those extras. The fragment reports downloads through the
 * OnDataDownloaded callbacks, which show a tinted progress bar while loading and hide it on
 * success.
 */
package com.tellalio.android.argus.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

public class LikesActivity extends AppCompatActivity implements UserPointerListFragment.OnDataDownloaded {
    /**
     * Set in onCreate; the download callbacks check it for null in case they run before it is
     * assigned.
     */
    private ProgressBar progressBar;
    /**
     * Tapping the toolbar title closes the screen directly, unlike the navigation icon, which goes
     * through onBackPressed.
     */
    private View.OnClickListener closeActivity = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    public static void start(final String parent_id, final String parent_type){
        Context applicationContext = ApplicationContextProvider.getApplicationContext();
        Intent intent = new Intent(applicationContext, LikesActivity.class);
        intent.putExtra("PARENT_ID", parent_id);
        intent.putExtra("PARENT_TYPE", parent_type);
        // Required because the activity is started from the application context rather than from
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_with_fragment_container, LikesFragment.create(getIntent().getStringExtra("PARENT_ID"),getIntent().getStringExtra("PARENT_TYPE")));
        // Commits even if state has already been saved, accepting that the fragment swap may be
        // lost rather than throwing.
        transaction.commitAllowingStateLoss();
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_menu_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textView = findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        textView.setText("Likes");
        textView.setOnClickListener(closeActivity);
        progressBar = (ProgressBar)findViewById(R.id.activity_with_fragment_progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.newsfeed_clickable_string), PorterDuff.Mode.SRC_ATOP);
        // Starts hidden; onStartDownload makes it visible.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * The id and count are ignored; success only hides the spinner.
     */
    @Override
    public void onDataDownloadedSuccess(String id, int currentCount) {
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartDownload(String id) {
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
