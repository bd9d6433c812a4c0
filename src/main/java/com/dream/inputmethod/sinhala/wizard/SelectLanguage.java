/*
 * Lets the user pick the app language: tapping a radio button switches the screen's text between
 * English and Sinhala, and finishActivity saves the choice under "app_language" and opens the
 * activation wizard.
 */
package com.dream.inputmethod.sinhala.wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dream.inputmethod.sinhala.R;

public class SelectLanguage
  extends AppCompatActivity
{
  public RadioGroup languageGroup;
  public RadioButton englishButton;
  public RadioButton sinhalaButton;
  public TextView titleText;
  public TextView descriptionText;
  public Button continueButton;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_language);
    
    titleText = ((TextView)findViewById(R.id.select_language_title_textview));
    descriptionText = ((TextView)findViewById(R.id.select_language_description_textview));
    languageGroup = ((RadioGroup)findViewById(R.id.language_radio_group));
    
    englishButton = ((RadioButton)findViewById(R.id.english_radio_button));
    sinhalaButton = ((RadioButton)findViewById(R.id.sinhala_radio_button));
    continueButton = ((Button)findViewById(R.id.language_continue_button));
    
    // Tapping changes only the visible text; the language is saved only when finishActivity runs.
    englishButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        titleText.setText(R.string.select_language_title_english);
        descriptionText.setText(R.string.select_language_description_english);
        continueButton.setText(R.string.continue_);
      }
    });
    sinhalaButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        titleText.setText(R.string.select_language_title_sinhala);
        descriptionText.setText(R.string.select_language_description_sinhala);
        continueButton.setText(R.string.continue_sinhala);
      }
    });
  }
  
  /**
   * Takes a View so it can serve as a layout click handler; the View itself is not used.
   */
  public void finishActivity(View view)
  {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = pref.edit();
    
    int selectedId = languageGroup.getCheckedRadioButtonId();
    // With neither button checked no key is written, so any earlier "app_language" value stays;
    // ImageThemesActivity falls back to "en" when none is set.
    if (selectedId == R.id.english_radio_button) {
      editor.putString("app_language", "en");
    } else if (selectedId == R.id.sinhala_radio_button) {
      editor.putString("app_language", "si");
    }
    editor.apply();
    
    Intent intent = new Intent(this, ActivateWizardActivity.class);
    startActivity(intent);
    // Finishing here keeps the wizard from returning to this screen.
    finish();
  }

  @Override
  public void onBackPressed() {}
}
