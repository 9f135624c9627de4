/*
 * Shows the Premium feature list and lets the user buy the first listed product in place, open the
 * full Premium purchase screen, or close and go on free. onCreate must finish binding the views
 * before it fills them. The purchase flow, its activity results and the loader all pass through
 * one PaymentViewModel scoped to this activity.
 */
package com.tellalio.android.instantheartrate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentViewModel;
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup;
import com.tellalio.android.argus.common.Loadable;
import com.tellalio.android.argus.payments.AppProductsProviderImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

/** The starter-kit upsell: Premium's features, buy the first product in place, learn more, or go on free. */
public class UpgradeStarterKitActivity extends DisposableActivity implements Loadable {

    /**
     * Left package-private and unassigned here, so the view binding created in onCreate can fill
     * these fields.
     */
    ListView mListView;
    TextView subTitle;
    TextView title;
    ImageView headerImage;
    TextView startFree;
    TextView learnPremium;
    ViewGroup premiumbtnView;
    TextView text;
    TextView text2;

    private PaymentViewModel paymentViewModel;
    private String productId;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpgradeStarterKitActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_starter_kit);
        // The binding must run after setContentView and before the next lines, which already use
        // mListView and text2.
        new UpgradeStarterKitActivity_ViewBinding(this);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.premium_starter_kit_features)));
        // The provider must list at least one product, because the first id is taken without a
        // check. The same id is shown in text2 and bought by premiumBtnViewClick.
        productId = new AppProductsProviderImpl().provide().get(0);
        text2.setText(productId);
        // ViewModelProvider keeps one PaymentViewModel per activity, so it outlives configuration
        // changes.
        paymentViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        // The activity is passed in three roles. Because it implements Loadable, this includes
        // setLoadingVisible, which drives the loader.
        new PaymentViewModelUiSetup(paymentViewModel, this, this, this).setup();
    }

    void startFreeClick() {
        finish();
    }

    void learnPremiumClick() {
        PremiumPurchaseActivity.start(this);
    }

    void premiumBtnViewClick() {
        paymentViewModel.purchaseProduct(productId, null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go on to the view model, which lets a purchase started in
        // premiumBtnViewClick complete.
        paymentViewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // GONE, not INVISIBLE, so the hidden loader takes no layout space.
        findViewById(R.id.loader).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
