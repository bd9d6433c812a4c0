/*
 * Shows a grid of preview thumbnails for one image-theme category and hands a chosen image on to
 * the preview screen. onCreate stores the category name from the intent in the static
 * categoryName, builds the grid over themeBitmaps and asks Firebase Storage to list that
 * category's preview folder, with ThemeLoadListener taking the listing on the main thread.
 * loadThumbnails fetches the preview at selectedIndex and passes the same listing on to
 * ThumbnailLoadListener. On a tap the adapter reads categoryName, storage and clickEnabled from
 * this activity, and openPreview sets clickEnabled back and starts PreviewThemeActivity through
 * its static fields.
 */
package com.dream.inputmethod.sinhala.themes.image_themes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ThemeFailureListener;
import callbacks.ThemeLoadListener;
import callbacks.ThumbnailLoadListener;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.PreviewThemeActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import common.LocaleWrapper;

import java.util.ArrayList;
import java.util.Locale;

import app.util.RuntimeUtils;

public class ImageThemesActivity
  extends AppCompatActivity
  implements ThemeImagesAdapter.ThemeClickListener
{
  /**
   * Static, so the adapter and openPreview can read it without a reference to the activity; it
   * keeps the last category set and stays "" until an intent with extras sets it.
   */
  public static String categoryName = "";
  /**
   * When set, the next onResume redraws the grid once and clears the flag.
   */
  public static boolean needsRefresh = false;
  public FirebaseStorage storage;
  public ThemeImagesAdapter adapter;
  public Bitmap selectedBitmap;
  /**
   * The same list instance is handed to the adapter, so bitmaps added here show up once the
   * adapter is notified; final keeps that shared reference fixed.
   */
  public final ArrayList<Bitmap> themeBitmaps = new ArrayList<>();
  /**
   * Position in the storage listing of the preview that loadThumbnails fetches.
   */
  public int selectedIndex = 0;
  /**
   * Guards against repeated taps: the adapter clears it when an item is tapped and openPreview
   * sets it again.
   */
  public boolean clickEnabled = true;
  public TextView noInternetMessageView;
  public View noInternetIconView;
  public AdView bannerAd;
  
  @Override
  public void applyOverrideConfiguration(Configuration overrideConfiguration)
  {
    // On API 25 and below the locale saved under "app_language" (default "en") is written into the
    // override configuration before it is applied.
    if (Build.VERSION.SDK_INT <= 25)
    {
      SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
      String languageToLoad = spf.getString("app_language", "en");
      overrideConfiguration.setLocale(new Locale(languageToLoad));
    }
    super.applyOverrideConfiguration(overrideConfiguration);
  }
  
  @Override
  public void attachBaseContext(Context newBase)
  {
    // From API 24 the base context is wrapped by LocaleWrapper before it is attached.
    if (Build.VERSION.SDK_INT >= 24) {
      super.attachBaseContext(LocaleWrapper.wrap(newBase));
    } else {
      super.attachBaseContext(newBase);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT <= 23) {
      // The wrapped context returned here is not used; only the call itself runs on API 23 and
      // below.
      LocaleWrapper.wrap(getBaseContext());
    }
    setContentView(R.layout.activity_image_themes);
    
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeAsUpIndicator(R.drawable.ic_action_bar_back);
    }
    this.storage = FirebaseStorage.getInstance();
    
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    
    TextView categoryNameTextView = (TextView)findViewById(R.id.image_theme_category_name);
    RecyclerView categoryRecyclerView = (RecyclerView)findViewById(R.id.image_themes_recycler_view);
    
    this.noInternetMessageView = ((TextView)findViewById(R.id.no_internet_message_view));
    this.noInternetIconView = findViewById(R.id.no_internet_icon_view);
    
    Intent receivedIntent = getIntent();
    if (receivedIntent.getExtras() != null)
    {
      String categoryNameString = receivedIntent.getExtras().getString("category_name");
      categoryName = categoryNameString;
      categoryNameTextView.setText(categoryNameString);
    }
    // Three columns in portrait, five otherwise
    int scrOrientation = getResources().getConfiguration().orientation;
    int chosenColumnCount;
    // 1 is Configuration.ORIENTATION_PORTRAIT, so landscape and any other value get five columns.
    if (scrOrientation == 1) {
      chosenColumnCount = 3;
    } else {
      chosenColumnCount = 5;
    }
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, chosenColumnCount);
    categoryRecyclerView.setLayoutManager(gridLayoutManager);
    
    this.adapter = new ThemeImagesAdapter(this, this.themeBitmaps);
    // The listener is set before the adapter is attached, so taps reach this activity from the
    // first bind.
    this.adapter.clickListener = this;
    categoryRecyclerView.setAdapter(this.adapter);
    // Offline, only the message and icon are shown; the listing request below is still made.
    if (!RuntimeUtils.isNetworkConnected(this))
    {
      String text = getString(R.string.image_themes_network_error);
      this.noInternetMessageView.setText(text);
      
      Drawable icon = getDrawable(R.drawable.ic_error);
      this.noInternetIconView.setBackground(icon);
    }
    this.bannerAd = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
    LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_ad_container);
    adContainer.addView(this.bannerAd);
    this.bannerAd.loadAd();
    
    // For a category "Nature" the folder is
    // themes/image_themes/theme_previews/previews_category_nature.
    StorageReference imagesDirectoryRef = this.storage.getReference().child("themes").child("image_themes").child("theme_previews").child("previews_category_" + categoryName.toLowerCase());
    
    // Lists the preview images of the category
    Task<ListResult> listResultTask = imagesDirectoryRef.listAll();
    ThemeLoadListener handshake = new ThemeLoadListener(this);
    listResultTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, handshake);
    // The failure listener is added only when a network was found at this point, so offline the
    // message set above is all the user sees.
    if (RuntimeUtils.isNetworkConnected(this))
    {
      ThemeFailureListener failureHandler = new ThemeFailureListener(this, this);
      listResultTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureHandler);
    }
  }
  
  @Override
  public void onDestroy()
  {
    if (this.bannerAd != null) {
      this.bannerAd.destroy();
    }
    super.onDestroy();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (needsRefresh)
    {
      // The flag is cleared after the redraw so that each request causes one refresh.
      this.adapter.notifyDataSetChanged();
      needsRefresh = false;
    }
  }
  
  /**
   * Fetches the preview at selectedIndex, capped at 1 MiB (1048576 bytes). ThumbnailLoadListener
   * also receives the listing. selectedIndex must be within slr.getItems() or get() throws.
   */
  public static void loadThumbnails(ImageThemesActivity activity, ListResult slr)
  {
    StorageReference firstThumb = slr.getItems().get(activity.selectedIndex);
    Task<byte[]> bytesTask = firstThumb.getBytes(1048576L);
    ThumbnailLoadListener updateListener = new ThumbnailLoadListener(activity, slr);
    bytesTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateListener);
  }
  
  /**
   * Maps the category to an index into imageThemeCategories: colors 0, nature 1, love 2, superheroes 3,
   * cars 4, technology 5. Any other name falls back to 0.
   */
  public final void openPreview(String filePath)
  {
    int currentThemeIndex = 0;
    if (!categoryName.equals(getString(R.string.image_theme_category_colors)))
    {
      if (categoryName.equals(getString(R.string.image_theme_category_nature))) {
        currentThemeIndex = 1;
      } else if (categoryName.equals(getString(R.string.image_theme_category_love))) {
        currentThemeIndex = 2;
      } else if (categoryName.equals(getString(R.string.image_theme_category_superheroes))) {
        currentThemeIndex = 3;
      } else if (categoryName.equals(getString(R.string.image_theme_category_cars))) {
        currentThemeIndex = 4;
      } else if (categoryName.equals(getString(R.string.image_theme_category_technology))) {
        currentThemeIndex = 5;
      }
    }
    // PreviewThemeActivity reads the path and theme value from static fields, so both are set
    // before the intent starts it.
    PreviewThemeActivity.imageThemePath = filePath;
    PreviewThemeActivity.themeValue = ThemesStoreActivity.imageThemeCategories[currentThemeIndex];
    // Taps were turned off by the adapter when this item was chosen; they are turned back on
    // before leaving for the preview.
    this.clickEnabled = true;
    
    Intent previewThemeIntent = new Intent(this, PreviewThemeActivity.class);
    startActivity(previewThemeIntent);
  }
}
