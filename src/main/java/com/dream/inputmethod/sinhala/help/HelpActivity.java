/*
 * Shows a help screen with six question-and-answer pairs from string resources in an expandable
 * list, with a banner ad below it, and opens the phonetics index when asked.
 */
package com.dream.inputmethod.sinhala.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dream.inputmethod.sinhala.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.LinkedHashMap;

import app.ui.list.HelpListAdapter;
import common.BaseActivity;

public class HelpActivity extends BaseActivity {

    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ExpandableListView faqsListView = findViewById(R.id.help_faqs_listview);
        // Passing null hides the default expand and collapse arrow on every group.
        faqsListView.setGroupIndicator(null);

        // Insertion order is kept, so the questions appear as 1 to 6. Two questions with the same
        // text would collapse into one entry, and the later answer would win.
        LinkedHashMap<String, String> faqs = new LinkedHashMap<>();
        faqs.put(getString(R.string.help_question_1), getString(R.string.help_answer_1));
        faqs.put(getString(R.string.help_question_2), getString(R.string.help_answer_2));
        faqs.put(getString(R.string.help_question_3), getString(R.string.help_answer_3));
        faqs.put(getString(R.string.help_question_4), getString(R.string.help_answer_4));
        faqs.put(getString(R.string.help_question_5), getString(R.string.help_answer_5));
        faqs.put(getString(R.string.help_question_6), getString(R.string.help_answer_6));

        // Each value here is a single answer string. PhoneticsIndexActivity passes 1 instead, with
        // list values.
        HelpListAdapter faqsAdapter = new HelpListAdapter(faqs, 0);
        faqsListView.setAdapter(faqsAdapter);

        adView = new AdView(this, "HELP_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = findViewById(R.id.banner_ad_container);
        adContainer.addView(adView);

        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        // The null check covers an onCreate that stopped before the banner was built. The banner
        // is released before the activity's own teardown runs.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Takes a View so it can act as a click handler wired from a layout. It starts the phonetics
     * index on top of this screen.
     */
    public void openPhoneticsIndex(View view) {
        Intent intent = new Intent(this, PhoneticsIndexActivity.class);
        startActivity(intent);
    }
}
