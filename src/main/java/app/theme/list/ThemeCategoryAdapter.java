package app.theme.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.AdjustBrightnessActivity;
import com.dream.inputmethod.sinhala.themes.PreviewThemeActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;

import java.util.List;

/**
 * Adapts grouped theme categories into nested recycler views.
 */
public class ThemeCategoryAdapter extends RecyclerView.Adapter
        implements ThemeGridAdapter.OnThemeSelectedListener
{
    /**
     * Grouped category data rendered by this adapter.
     */
    public final List<ThemesCategorySection> section;
    /**
     * Host context used for resources, nested adapters and navigation.
     */
    public final Context context;
    /**
     * Set back to true when a theme download finishes or fails.
     */
    public boolean ready = true;
    /**
     * Default shared preferences of the host context.
     */
    public final SharedPreferences preferences;

    /**
     * Intent used to transition to the theme preview screen.
     */
    public Intent launchIntent;

    /**
     * Creates a new category list backed by the grouped theme data.
     *
     * @param categorySection grouped category data
     * @param context host context
     */
    public ThemeCategoryAdapter(List<ThemesCategorySection> categorySection, Context context)
    {
        this.section = categorySection;
        this.context = context;
        // Read once here and reused by the download listeners through this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount()
    {
        return section.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // onCreateViewHolder only ever creates CategoryViewHolder, so this cast holds.
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        ThemesCategorySection themesCategorySection = section.get(position);
        String title = themesCategorySection.themeCategory;
        List<String> themes = themesCategorySection.themeData;

        categoryViewHolder.titleView.setText(title);

        // Three columns in portrait, five in any other orientation. It is read on every bind, so
        // rows bound after a rotation use the new count.
        int spanCount = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
        categoryViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        // Rows are recycled across categories, so each bind gets a fresh nested adapter for this
        // row's themes. Setting the listener routes theme selections back to this adapter.
        ThemeGridAdapter adapter = new ThemeGridAdapter(themes, context);
        adapter.onThemeSelectedListener = this;
        categoryViewHolder.recyclerView.setAdapter(adapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only for layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_category_layout, parent,
                false);
        return new CategoryViewHolder(view);
    }

    /**
     * Remembers the selected custom theme and lets the user choose an image for it.
     *
     * @param position index into the custom themes
     */
    public final void openImagePicker(int position)
    {
        // position must be within customThemes. Both static fields are set before the picker
        // starts, so they are in place when the result comes back.
        AdjustBrightnessActivity.themeValue = ThemesStoreActivity.customThemes[position];
        ThemesStoreActivity.selectedCategoryPosition = 5;

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // The chooser offers GET_CONTENT apps and adds the gallery pick as an extra choice.
        // context must be an Activity, or the cast below throws ClassCastException. The
        // result comes back with request code 1.
        Intent chooserIntent = Intent.createChooser(getContentIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });
        ((android.app.Activity) context).startActivityForResult(chooserIntent, 1);
    }

    /**
     * launchIntent is never assigned in this class, so it must be set before this is called.
     */
    public final void applyTheme(String selectedTheme)
    {
        // pass the selected theme string to the activity
        PreviewThemeActivity.themeValue = selectedTheme;

        // start the theme preview activity for previewing the selected theme
        context.startActivity(launchIntent);
    }

    /**
     * Rebinds one category row, e.g. after a theme was applied.
     */
    public final void refreshCategory(int position)
    {
        notifyItemChanged(position);
    }

    /**
     * Shared ViewHolder for nested theme-category rows.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        /** Displays the human-readable category label. */
        public TextView titleView;
        /** Hosts the nested grid of theme cards for the category. */
        public RecyclerView recyclerView;

        /**
         * Creates a new ViewHolder and resolves row subviews.
         *
         * @param itemView inflated row view
         */
        public CategoryViewHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.themes_category_title);
            recyclerView = itemView.findViewById(R.id.sub_recycler_view);
        }
    }
}
