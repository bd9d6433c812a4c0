/*
 * Feeds a ViewPager2 two pages made from one fragment class, telling each page its index through a
 * "page" argument. Each page inflates the same layout and picks its message and button text from
 * that index. Page 0's button opens the system input-method settings. Page 1's button opens the
 * input-method picker so the user can switch to the enabled keyboard.
 */
package wizardpages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dream.inputmethod.sinhala.R;

/**
 * The wizard's two pages: enable the keyboard in the system settings, then select it.
 */
public class WizardPagerAdapter extends FragmentStateAdapter {

    public WizardPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        WizardPage page = new WizardPage();
        Bundle arguments = new Bundle();
        // The index travels as an argument rather than a constructor field because the system
        // recreates fragments from their arguments, so a restored page still knows which one it
        // is.
        arguments.putInt("page", position);
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getItemCount() {
        // WizardPage treats every index other than 0 as the select page, so only the indexes 0 and
        // 1 are ever created.
        return 2;
    }

    public static class WizardPage extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // requireArguments throws if the fragment has no arguments, which createFragment
            // always supplies. The value is final so the click listener below can capture it.
            final int page = requireArguments().getInt("page");
            View view = inflater.inflate(R.layout.fragment_wizard_page, container, false);
            ((TextView) view.findViewById(R.id.wizard_page_message)).setText(
                    page == 0 ? R.string.wizard_enable_message : R.string.wizard_select_message);
            Button button = view.findViewById(R.id.wizard_page_button);
            button.setText(page == 0 ? R.string.wizard_enable_button : R.string.wizard_select_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (page == 0) {
                        // Opens the system screen where input methods are turned on; the picker on
                        // the other branch only lists keyboards that are already enabled.
                        startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                    } else {
                        ((InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showInputMethodPicker();
                    }
                }
            });
            return view;
        }
    }
}
