/*
 * Sits between the intro and the game. onCreate loads the shared typeface into a static field,
 * builds the exit dialog and sets the rate layout. It then adds a banner ad, creates the static
 * interstitial manager and, on first creation only, starts MainActivity on top. The layout's rate
 * button and the dialog's rate button both open this app's store page through a market: URI. Back
 * never leaves directly; it shows the exit dialog, whose yes button finishes the activity.
 * MainActivity's quit dialog reads the static typeface set here.
 */
package com.alrotra.spacedefense;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class RateActivity extends Activity {

    /**
     * Built once in onCreate and reused for every back press.
     */
    Dialog exitDialog;

    /**
     * Static so that MainActivity's dialog can use the same font. Each onCreate here replaces it.
     */
    static Typeface typeface;
    /**
     * Static and replaced with a new manager on every onCreate.
     */
    static InterstitialManager interstitialAd;

    AdView bannerAd;

    /**
     * Every view in the dialog takes the static typeface, so this must run after the font is
     * loaded.
     */
    private void buildExitDialog() {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        TextView text = new TextView(this);
        text.setTypeface(typeface);
        text.setText(getString(R.string.exit_game));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20.0F);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(textParams);

        mainLayout.addView(text);

        LinearLayout subLayout = new LinearLayout(this);
        LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subLayout.setLayoutParams(subLayoutParams);

        Button rateButton = new Button(this);
        rateButton.setTypeface(typeface);
        rateButton.setText(getString(R.string.rate));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of 1 on each of the three buttons gives them equal shares of the row.
        buttonParams.weight = 1.0f;
        rateButton.setLayoutParams(buttonParams);

        subLayout.addView(rateButton);

        Button noButton = new Button(this);
        noButton.setTypeface(typeface);
        noButton.setText(getString(R.string.no));
        LinearLayout.LayoutParams buttonParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams2.weight = 1.0f;
        noButton.setLayoutParams(buttonParams2);

        subLayout.addView(noButton);

        Button yesButton = new Button(this);
        yesButton.setTypeface(typeface);
        yesButton.setText(getString(R.string.yes));
        LinearLayout.LayoutParams buttonParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams3.weight = 1.0f;
        yesButton.setLayoutParams(buttonParams3);

        subLayout.addView(yesButton);

        mainLayout.addView(subLayout);

        exitDialog.setContentView(mainLayout);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(exitDialog.getWindow().getAttributes());
        // Only the width is overridden; every other attribute comes from the copy above.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        exitDialog.getWindow().setAttributes(params);

        rateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName(); // getPackageName()
                // from Context
                // or Activity
                // object
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme needs a store app that handles it; without one the tap does
                // nothing.
                intent.setData(Uri.parse("market://details?id="
                        + appPackageName));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }

            }

        });
        noButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing keeps the same dialog instance, ready to show again on the next back
                // press.
                exitDialog.dismiss();
            }

        });
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // The dialog is dismissed before finish, so its window does not outlive the
                // activity.
                finish();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back alone never closes this screen; only the dialog's yes
        // button does.
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The font is read from the assets folder. Every setTypeface in this class and in
        // MainActivity's quit dialog uses this field.
        typeface = Typeface.createFromAsset(this.getAssets(),
                "NanumBarunGothicBold.ttf");

        // The dialog builds its own views and needs only the typeface, so it can be made before
        // the layout is set.
        buildExitDialog();

        setContentView(R.layout.rate_activity);

        TextView rate1 = (TextView) findViewById(R.id.rate1);
        rate1.setTypeface(typeface);
        TextView rate2 = (TextView) findViewById(R.id.rate2);
        rate2.setTypeface(typeface);
        Button rateButton = (Button) findViewById(R.id.rateButton);
        rateButton.setTypeface(typeface);

        // The banner is created in code with the unit id from resources and placed in the layout's
        // adView container.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id));
        bannerAd.setAdSize(AdSize.BANNER);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(bannerAdRequest);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adView);
        linearLayout.addView(bannerAd);

        ((Button) findViewById(R.id.rateButton))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String appPackageName = getPackageName(); // getPackageName()
                        // from Context
                        // or Activity
                        // object
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id="
                                + appPackageName));
                        // As with the dialog's rate button, ActivityNotFoundException is caught
                        // and ignored.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }

                });

        // Creating the manager starts its first interstitial request before the game opens.
        interstitialAd = new InterstitialManager(this);
        Intent intent = new Intent(this, MainActivity.class);
        // This activity stays below the game, so leaving the game returns here. A recreated
        // screen, which has a saved state, has opened the game already.
        if(savedInstanceState == null)
            startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        // bannerAd is assigned in onCreate, so it is set whenever onCreate has completed.
        bannerAd.destroy();
        super.onDestroy();
    }

}
