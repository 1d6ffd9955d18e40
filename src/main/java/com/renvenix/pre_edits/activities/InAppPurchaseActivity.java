package com.renvenix.pre_edits.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.Settings;

import java.util.List;

public class InAppPurchaseActivity extends BaseActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {
    Button buyButton;
    BillingProcessor bp;
    Settings setting;

    final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    final String topBannerPurchase= "top_banner_purchase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);

        // set the overall toolbar
        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);


        ActionBar ab = getSupportActionBar();

        // get the settings
        setting = Settings.getInstance(this);

        // Enable Up button
        ab.setDisplayHomeAsUpEnabled(true);



        setStatusBar();


        setUpUI();


    }

    @Override
    public void onResume(){
        super.onResume();

        // set up the payment provider
        setupPayments();

    }


    private void setUpUI(){

        buyButton = (Button)findViewById(R.id.purchase_button);



        buyButton.setOnClickListener(this);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();

        return super.onOptionsItemSelected(item);
    }


    public void onDestroy() {
        if (bp != null)
            bp.release();

        super.onDestroy();
    }


    @Override
    public void onClick(View view) {

        // Disabled before the purchase starts, so that a billing error can enable it again
        buyButton.setEnabled(false);

        //Make the purchase when the relevant button is clicked
        if (view.getId() == R.id.purchase_button) {
            bp.purchase(InAppPurchaseActivity.this, topBannerPurchase);

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //If the billing processor did not handle the result then run the default behaviour
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }






    //Set up payment by getting a new instance of the billing processor and passing in the public key
    private void setupPayments() {

        boolean isAvailable = BillingProcessor.isIabServiceAvailable(this);
        // check that the service is available
        if (isAvailable == false) {
            Toast.makeText(this, "Could not access the Play Store. Please make sure you're up to date", Toast.LENGTH_LONG).show();
            buyButton.setEnabled(false);
        }
        else{
            bp = new BillingProcessor(this, base64EncodedPublicKey, this);
        }

    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Toast.makeText(this, "Success! Thankyou.", Toast.LENGTH_LONG).show();
        Settings.getInstance(this).setTopBannerPurchased(true);

    }

    @Override
    public void onPurchaseHistoryRestored() {
        if(bp.isPurchased(topBannerPurchase)){
            setToPurchased();
            Toast.makeText(this, "Purchase Restored", Toast.LENGTH_LONG).show();
        }


        bp.getPurchaseTransactionDetails(topBannerPurchase);

        bp.isPurchased(topBannerPurchase);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (errorCode == 7 && bp.loadOwnedPurchasesFromGoogle() && bp.isPurchased(topBannerPurchase)) {
            setToPurchased();
            Toast.makeText(this, "Purchase Restored", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, "Error making purchase: Code" + errorCode, Toast.LENGTH_LONG).show();
            buyButton.setEnabled(true);
        }


    }

    @Override
    public void onBillingInitialized() {

        // If the top banner has already been bought then don't load the listing details. Otherwise check the owned purchases and display the price if it has not been bought.
        if (setting.topBannerPurchased() == false) {
            bp.loadOwnedPurchasesFromGoogle();
            boolean topBannerOwned = bp.isPurchased(topBannerPurchase);


            //The product is not listed as purchased so we need to get the listing details
            if(!topBannerOwned) {

                //Get the listing details for the top banner purchase
                SkuDetails purchaseDetails = bp.getPurchaseListingDetails(topBannerPurchase);

                //If there are details then display them as normal, if no details have been found then display a toast alerting the user and quit the purchases activity.
                if (purchaseDetails != null && purchaseDetails.priceText != null) {
                    buyButton.setText(purchaseDetails.priceText);

                } else {
                    Toast.makeText(this, "Error getting purchase information. Try again later.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            else{
                setToPurchased();
                Toast.makeText(this, "Purchase Restored", Toast.LENGTH_LONG).show();

            }

        } else {
            setToPurchased();
        }
    }

    private void setToPurchased(){
        buyButton.setText("Purchased");
        buyButton.setEnabled(false);
        setting.setTopBannerPurchased(true);

        finish();
    }

}
