/*
 * Supplies tab labels when TabLayoutMediator links the wizard's tabs to its pager, reading the
 * strings through the given context.
 */
package wizardpages;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dream.inputmethod.sinhala.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Names the wizard's tabs after its steps.
 */
public class TabTitleProvider implements TabLayoutMediator.TabConfigurationStrategy {
    public final Context context;

    public TabTitleProvider(Context context) {
        this.context = context;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // Position 0 gets the first step's title and every other position gets the second, so any
        // extra tab would repeat step 2's title.
        tab.setText(context.getString(position == 0 ? R.string.wizard_step_1 : R.string.wizard_step_2));
    }
}
