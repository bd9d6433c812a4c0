/*
 * Binds category preview bitmaps into a grid, marks the image theme that is currently applied, and
 * on a tap opens the full image from a local file or downloads it first. The bitmap list belongs
 * to the activity; preferences are loaded in onCreateViewHolder so that onBindViewHolder can read
 * them. Each holder sets its row height from the screen width. A tap casts the click listener to
 * ImageThemesActivity and uses its clickEnabled flag, its storage instance and the static
 * categoryName, building file names from the zero-padded position.
 */
package com.dream.inputmethod.sinhala.themes.image_themes;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ThemeDownloadListener;
import callbacks.ThemeDownloadFailureListener;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;

import app.util.RuntimeUtils;

public class ThemeImagesAdapter
  extends RecyclerView.Adapter<ThemeImagesAdapter.ThemeViewHolder>
{
  public Context context;
  public ArrayList<Bitmap> bitmaps;
  /**
   * onClick casts this to ImageThemesActivity; while it is null, taps do nothing.
   */
  public ThemeClickListener clickListener;
  /**
   * Null until the first onCreateViewHolder; a holder is created before any bind, so binding finds
   * it set.
   */
  public SharedPreferences preferences;
  
  public ThemeImagesAdapter(Context context, ArrayList<Bitmap> bitmaps)
  {
    this.context = context;
    this.bitmaps = bitmaps;
  }
  
  @Override
  public int getItemCount()
  {
    return this.bitmaps.size();
  }
  
  @Override
  public void onBindViewHolder(ThemeViewHolder holder, int position)
  {
    ImageView iv = holder.thumbnail;
    Bitmap item = (Bitmap)this.bitmaps.get(position);
    iv.setImageBitmap(item);
    
    // Marks the item whose index matches the number in the applied image theme's file name
    View selectedMark = holder.selectedMark;
    // The default is the first colour theme, which lacks the image marker, so with nothing stored
    // no item is marked.
    String currentTheme = this.preferences.getString("current_theme_value", ThemesStoreActivity.colorThemes[0]);
    if (currentTheme.contains("image_theme_category:"))
    {
      String imagePath = this.preferences.getString("image_theme_path", "");
      // Keeps the part after the last '/', e.g. ".../image_theme_nature_03.jpg" gives
      // "image_theme_nature_03.jpg".
      String imageName = imagePath.substring(imagePath.lastIndexOf('/') + 1);
      if (imageName.contains(ImageThemesActivity.categoryName.toLowerCase())) {
        // The number between the last '_' and the last '.' is the item index, e.g. "03" parses to
        // 3 and marks position 3.
        if (position == Integer.parseInt(imageName.substring(imageName
          .lastIndexOf('_') + 1, imageName
          .lastIndexOf('.'))))
        {
          Drawable icon = this.context.getDrawable(R.drawable.ic_selected_theme_mark);
          selectedMark.setBackground(icon);
        }
        else
        {
          // Clears a mark that a recycled view may still carry from another position.
          selectedMark.setBackground(null);
        }
      }
    }
  }
  
  @Override
  public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(this.context).inflate(R.layout.theme_item, parent, false);
    this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    return new ThemeViewHolder(view);
  }
  
  public class ThemeViewHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener
  {
    public ImageView thumbnail;
    public View selectedMark;
    
    public ThemeViewHolder(View itemView)
    {
      super(itemView);
      itemView.setOnClickListener(this);
      this.thumbnail = ((ImageView)itemView.findViewById(R.id.theme_item_image_view));
      this.selectedMark = itemView.findViewById(R.id.theme_selected_mark);
      
      // Item height follows the screen width
      WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int width = size.x;
      float divider;
      // 1 is portrait: a 1080 px wide screen gives rows of 1080 / 4.5 = 240 px, and in landscape
      // 2340 / 7.4 gives 316 px.
      if (context.getResources().getConfiguration().orientation == 1) {
        divider = 4.5F;
      } else {
        divider = 7.4F;
      }
      // The view was inflated with its parent, so it already has layout params to change.
      ViewGroup.LayoutParams params = itemView.getLayoutParams();
      params.height = ((int)(width / divider));
      itemView.setLayoutParams(params);
    }
    
    @Override
    public void onClick(View view)
    {
      if (ThemeImagesAdapter.this.clickListener != null)
      {
        int index = getAdapterPosition();
        ThemeImagesAdapter.ThemeClickListener callback = ThemeImagesAdapter.this.clickListener;
        
        ImageThemesActivity activity = (ImageThemesActivity)callback;
        // While an earlier tap is still opening or downloading, further taps are ignored.
        if (!activity.clickEnabled) {
          return;
        }
        // Only openPreview sets this back to true.
        activity.clickEnabled = false;
        
        String indexString;
        // Pads to two digits, e.g. 7 becomes "07" and 12 stays "12", to match the stored file
        // names.
        if (index < 10) {
          indexString = "0" + index;
        } else {
          indexString = String.valueOf(index);
        }
        // Uses the cached image if it was downloaded before
        ContextWrapper cw = new ContextWrapper(activity);
        // Mode 0 is Context.MODE_PRIVATE; the file name uses the same "_NN.jpg" ending that
        // onBindViewHolder parses back into a position.
        File subdirectory = cw.getDir("image_themes", 0);
        File file = new File(subdirectory, 
          "image_theme_" + ImageThemesActivity.categoryName.toLowerCase() + "_" + indexString + ".jpg");
        if (file.exists())
        {
          activity.openPreview(file.getAbsolutePath());
        }
        else
        {
          RuntimeUtils.showToast(activity, activity.getString(R.string.theme_downloading), 0);
          
          // For "Nature" and index 7 this is
          // themes/image_themes/theme_images/images_category_nature/nature_theme_07.jpg.
          StorageReference imageFileRef = activity.storage.getReference().child("themes").child("image_themes").child("theme_images").child("images_category_" + ImageThemesActivity.categoryName.toLowerCase()).child(ImageThemesActivity.categoryName.toLowerCase() + "_theme_" + indexString + ".jpg");
          
          // Caps the download at 5 MiB (5242880 bytes); a larger file makes the task fail.
          Task<byte[]> downloadTask = imageFileRef.getBytes(5242880L);
          // ThemeDownloadListener receives the local file the image is meant to be stored in.
          ThemeDownloadListener successListener = new ThemeDownloadListener(activity, file);
          downloadTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
          ThemeDownloadFailureListener failureListener = new ThemeDownloadFailureListener(activity, activity);
          downloadTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
        }
      }
    }
  }
  
  /**
   * Has no methods; the listener is only ever cast to ImageThemesActivity.
   */
  public interface ThemeClickListener {}
}
