/*
 * Builds a reference table that pairs typed Latin letter sequences with script characters, and
 * shows it as a five-group expandable list with a banner ad below. Each group header is one string
 * from teChildren. Its children are the entries of the matching array, joined in order through a
 * LinkedHashMap that is handed to HelpListAdapter.
 */
package com.dream.inputmethod.sinhala.help;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dream.inputmethod.sinhala.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import app.ui.list.HelpListAdapter;
import common.BaseActivity;

public class PhoneticsIndexActivity extends BaseActivity {

    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonetics_index);

        // Five group headers, where index i heads the i-th array put into the map below. Adding a
        // group means adding both a header here and a matching put call.
        String[] teChildren = {"\u0d85, \u0d86, \u0d87,\u00a0\u0d88, \u0d89, \u0d8a, \u0d8b,\u00a0\u0d8c,\u00a0\u0d8d,\u00a0\u0d8e, \u0d91, \u0d92,\u00a0\u0d93,\u00a0\u0d94, \u0d95,\u00a0\u0d96",
                "\u0d9a, \u0d9c, \u0da0, \u0da2, \u0da7, \u0da9, \u0dad, \u0daf, \u0db1, \u0dab, \u0db4, \u0db6, \u0db8, \u0dba, \u0dbb,\u00a0\u0dbd, \u0dc5, \u0dc0, \u0dc3, \u0dc1, \u0dc2,\u00a0\u0dc4,\u00a0\u0dc6",
                "\u0d9b, \u0d9d,\u00a0\u0da1,\u00a0\u0da3, \u0da8, \u0daa,\u00a0\u0dae, \u0db0,\u00a0\u0db5,\u00a0\u0db7",
                "\u0d9f, \u0da6, \u0dac, \u0db3, \u0da5, \u0da4, \u0db9, \u0dc5\u0dd4",
                "\u0d9a, \u0d9a\u0dcf, \u0d9a\u0dd0, \u0d9a\u0dd1, \u0d9a\u0dd2, \u0d9a\u0dd3, \u0d9a\u0dd4, \u0d9a\u0dd6,\u00a0\u0d9a\u0dd8, \u0d9a\u0df2, \u0d9a\u0dd9, \u0d9a\u0dda, \u0d9a\u0ddb, \u0d9a\u0ddc, \u0d9a\u0ddd, \u0d9a\u0dde, \u0d9a\u0d83, \u0d9a\u0d82,\u00a0\u0d9a\u0d9e, \u0d9a\u0dca\u200d\u0dba,\u00a0\u0d9a\u0dca\u200d\u0dbb"};

        // Each entry is a character, a hyphen, then the Latin key sequences listed for it, with
        // alternatives split by commas. The consonant, aspirated and sowan arrays follow the same
        // format.
        String[] vowels = {"\u0d85-a", "\u0d86-aa", "\u0d87-A", "\u0d88-Aa", "\u0d89-i", "\u0d8a-ii, I", "\u0d8b-u",
                "\u0d8c-uu", "\u0d8d-R", "\u0d8e-Ru", "\u0d91-e", "\u0d92-ee, ea", "\u0d93-ai", "\u0d94-o",
                "\u0d95-oo, oa", "\u0d96-au, ou"};

        String[] consonants = {"\u0d9a-ka, ca", "\u0d9c-ga", "\u0da0-cha", "\u0da2-ja", "\u0da7-ta", "\u0da9-da", "\u0dad-tha",
                "\u0daf-dha, qa", "\u0db1-na", "\u0dab-Na", "\u0db4-pa", "\u0db6-ba", "\u0db8-ma", "\u0dba-ya",
                "\u0dbb-ra", "\u0dbd-la", "\u0dc5-La", "\u0dc0-wa, va", "\u0dc3-sa", "\u0dc1-sha", "\u0dc2-Sa, Sha",
                "\u0dc4-ha", "\u0dc6-fa"};

        String[] aspirated_consonants = {"\u0d9b-Ka, kha", "\u0d9d-Ga, gha", "\u0da1-Cha, chha", "\u0da3-Ja", "\u0da8-Ta", "\u0daa-Da",
                "\u0dae-Tha", "\u0db0-Dha, dhha", "\u0db5-Pa, pha", "\u0db7-bha"};

        String[] sowan = {"\u0d9f-zga", "\u0da6-zja", "\u0dac-zda", "\u0db3-zdha, zqa", "\u0da4-zka", "\u0da5-zha",
                "\u0db9-Ba", "\u0dc5\u0dd4-Lu"};

        String[] compound_words = {"\u0d9a-ka", "\u0d9a\u0dcf-kaa", "\u0d9a\u0dd0-kA", "\u0d9a\u0dd1-kAa", "\u0d9a\u0dd2-ki",
                "\u0d9a\u0dd3-kii", "\u0d9a\u0dd4-ku", "\u0d9a\u0dd6-kuu", "\u0d9a\u0dd8-kru", "\u0d9a\u0df2-kruu",
                "\u0d9a\u0dd9-ke", "\u0d9a\u0dda-kee, kea", "\u0d9a\u0ddb-kai", "\u0d9a\u0ddc-ko",
                "\u0d9a\u0ddd-koo, koe, koa", "\u0d9a\u0dde-kau", "\u0d9a\u0d83-kaH", "\u0d9a\u0d82-kax, kazn",
                "\u0d9a\u0d9e-kaX", "\u0d9a\u0dca\u200d\u0dba-kya", "\u0d9a\u0dca\u200d\u0dbb-kra"};

        ExpandableListView faqsListView = findViewById(R.id.phonetics_index_listview);
        faqsListView.setGroupIndicator(null);

        // Keys are the header strings, so the headers must stay distinct. A repeated header would
        // replace an earlier group and leave only four. LinkedHashMap keeps the groups in
        // insertion order.
        LinkedHashMap<String, List<String>> faqs = new LinkedHashMap<>();
        // Arrays.asList wraps each array in a fixed-size list backed by that array, so the adapter
        // reads the arrays without a copy.
        faqs.put(teChildren[0], Arrays.asList(vowels));
        faqs.put(teChildren[1], Arrays.asList(consonants));
        faqs.put(teChildren[2], Arrays.asList(aspirated_consonants));
        faqs.put(teChildren[3], Arrays.asList(sowan));
        faqs.put(teChildren[4], Arrays.asList(compound_words));

        // Mode 1 is used here, where each value is a list of children. HelpActivity passes 0 with
        // single-string answers.
        HelpListAdapter phoneticAdapter = new HelpListAdapter(faqs, 1);
        faqsListView.setAdapter(phoneticAdapter);

        // Same banner setup as the help screen, with its own placement id string. onDestroy
        // releases it.
        adView = new AdView(this, "PHONETICS_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = findViewById(R.id.banner_ad_container);
        adContainer.addView(adView);

        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
