/*
 * Shows the About screen and turns its rows into actions. onCreate styles the app name, appends a
 * fixed version string to the version label and registers the activity as the click listener for
 * seven rows. onClick dispatches on the clicked view's id. It opens the store listing and web
 * pages through a shared helper, sends a share intent through a chooser, and starts a mail compose
 * intent. The two social rows go through openUrl, which tries an app deep link first and falls
 * back to a browser.
 */
package com.dream.inputmethod.sinhala.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.dream.inputmethod.sinhala.R;

import common.BaseActivity;
import app.util.RuntimeUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tv = findViewById(R.id.about_activity_app_name);
        // The bundled font resource replaces the default typeface for the app name only; the other
        // rows keep the layout's font.
        tv.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_bold));

        // Show the app version after the label of about_details_app_version
        TextView appVersion = findViewById(R.id.about_details_list).findViewById(R.id.about_details_app_version);
        // The version is appended to whatever label the layout already shows, so a label "Version"
        // becomes "Version 1.8.21". Changing the version means editing this literal.
        String ver = appVersion.getText() + " 1.8.21";
        appVersion.setText(ver);

        ((TextView) findViewById(R.id.about_details_rate_app)).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_details_share_app)).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_details_website)).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_details_privacy_policy)).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_details_email)).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_details_fb_page)).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_details_fb_group)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click not matching one of the seven registered row ids falls through to the empty
        // default and does nothing.
        switch (v.getId()) {
            case R.id.about_details_rate_app:
                // The market URI is built from this app's own package name, so it always points at
                // this app's listing whatever build installed it.
                String url = "market://details?id=" + getPackageName();
                com.google.android.play.core.oblanex.AppHelpers.openLink(this, url);
                break;
            case R.id.about_details_share_app:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The share body is one fixed message followed by two labelled store links, sent
                // as plain text.
                String shareBodyText = "\u0dc3\u0dd2\u0dba\u0dbd\u0dd4\u0db8 \u0db4\u0dc4\u0dc3\u0dd4\u0d9a\u0db8\u0dca \u0db1\u0ddc\u0db8\u0dd2\u0dbd\u0dda \u0dbd\u0db6\u0dcf\u0daf\u0dd9\u0db1 \u0dc1\u0dca\u200d\u0dbb\u0dd3 \u0dbd\u0d82\u0d9a\u0dcf\u0dc0\u0dda \u0db8\u0dd9\u0dad\u0dd9\u0d9a\u0dca \u0db1\u0dd2\u0dbb\u0dca\u0db8\u0dcf\u0dab\u0dba \u0d9a\u0dc5 \u0dc3\u0dd4\u0db4\u0dd2\u0dbb\u0dd2\u0db8 \u0dc3\u0dd2\u0d82\u0dc4\u0dbd \u0d9a\u0dd3\u0db6\u0ddd\u0da9\u0dca \u0d87\u0db4\u0dca \u0d91\u0d9a! \uD83C\uDDF1\uD83C\uDDF0 \u0d94\u0db6\u0dad\u0dca \u0da9\u0dc0\u0dd4\u0db1\u0dca\u0dbd\u0ddd\u0da9\u0dca \u0d9a\u0dbb\u0d9c\u0db1\u0dca\u0db1.\uD83D\uDC47"
                        + "\n\n\uD83D\uDCCC Play Store - https://links.example/play"
                        + "\n\uD83D\uDCCC AppGallery - https://links.example/appgallery";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                // Wrapping the intent in a chooser always shows the app picker with the localized
                // title, instead of opening a default sharing app.
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.about_activity_share)));
                break;
            case R.id.about_details_website:
                com.google.android.play.core.oblanex.AppHelpers.openLink(this, "https://www.sample-app.example");
                break;
            case R.id.about_details_privacy_policy:
                com.google.android.play.core.oblanex.AppHelpers.openLink(this, "https://www.sample-app.example/privacy-policy");
                break;
            case R.id.about_details_email:
                String uriVal = "mailto:" + getString(R.string.dream_keyboard_email);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(uriVal));
                // Without a mail handler, calling startActivity would throw
                // ActivityNotFoundException. Here the click simply does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;

            case R.id.about_details_fb_page:
                openUrl("fb://page/100000000000001");
                break;
            case R.id.about_details_fb_group:
                openUrl("fb://group/100000000000002");
                break;
            default:
        }
    }

    /**
     * Tries to open the given app-scheme URI first. If no installed app resolves it, opens one
     * fixed web page in a browser. If no browser exists either, shows a short error toast instead
     * of crashing. The fallback ignores fbUrl, so the page row and the group row both land on the
     * same web page.
     */
    public final void openUrl(String fbUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            String urlStr = "https://www.facebook.com/sample.app.page";
            Uri uri = Uri.parse(urlStr);
            try {
                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browser);
            } catch (ActivityNotFoundException e) {
                RuntimeUtils.showToast(this, getString(R.string.activity_not_found_error), Toast.LENGTH_SHORT);
            }
        }
    }
}
