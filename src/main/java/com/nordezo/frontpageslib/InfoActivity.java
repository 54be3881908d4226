/*
 * About screen that shows the app type's about text and offers a GDPR consent form when ads are
 * enabled. Tapping the consent button builds and loads the form, which shows itself once loaded,
 * and marks consent as changed. Leaving through back or the up arrow then returns RESULT_OK with a
 * "Consent changed" extra.
 */
package com.nordezo.frontpageslib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.nordezo.frontpages.R;

import java.net.MalformedURLException;
import java.net.URL;

public class InfoActivity extends AppCompatActivity {

    ConsentForm consentForm;
    Boolean consentChanged = false;

    /**
     * The form opens the privacy-policy URL for the current app type and offers both personalized
     * and non-personalized ads. A malformed URL is only logged, leaving privacyUrl null.
     */
    private ConsentForm buildConsentForm(Context context) {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(AppConfig.privacyUrls[AppConfig.appType]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder formBuilder = new ConsentForm.Builder(context, privacyUrl);
        formBuilder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
            }
            @Override
            public void onConsentFormError(String errorDescription) {
                // Consent form error.
                Log.e("consent", errorDescription);
            }
            @Override
            public void onConsentFormLoaded() {
                // Reads the field, so consentForm must be assigned before load is called, as
                // gdprOnClick does.
                consentForm.show();
            }
            @Override
            public void onConsentFormOpened() {
            }
        });
        formBuilder.withPersonalizedAdsOption();
        formBuilder.withNonPersonalizedAdsOption();
        return formBuilder.build();
    }

    private void returnConsentResult () {
        // Without a change no result is set, so the caller gets the default RESULT_CANCELED.
        if (consentChanged) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Consent changed",true);
            setResult(RESULT_OK, returnIntent);
        }
    }

    public void gdprOnClick(View view) {
        consentForm = buildConsentForm(this);
        consentForm.load();
        // The flag is set on tap, whether or not the user then changes anything in the form.
        consentChanged = true;
    }

    @Override
    public void onBackPressed() {
        returnConsentResult();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        TextView infoText = (TextView) findViewById(R.id.text);
        String[] aboutTexts = getResources().getStringArray(R.array.AboutText);

        // AboutText needs an entry for every AppConfig.appType value.
        infoText.setText(aboutTexts[AppConfig.appType]);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        // The launching intent must carry extras; an absent showAds reads as false and hides the
        // consent button.
        boolean showAds = getIntent().getExtras().getBoolean("showAds");
        if (!showAds) {
            Button gdprBtn = (Button) findViewById(R.id.gdprbutton);
            gdprBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow ends the screen the same way back does, returning any consent result first.
        if (item.getItemId() == android.R.id.home) {
            returnConsentResult();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
