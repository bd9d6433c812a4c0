/*
 * Shows an ordered map as a two-level expandable list whose group headers are the map's keys, in
 * the map's iteration order. The kind value picks one of two behaviours. With kind 0, each value
 * is one HTML answer shown as a single child. With any other kind, each value is a List whose
 * items are split at a hyphen into two text columns. Group positions index a key array taken once
 * in the constructor, and every lookup goes through that array.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.dream.inputmethod.sinhala.R;

import java.util.LinkedHashMap;
import java.util.List;

public class HelpListAdapter extends BaseExpandableListAdapter {
	public LinkedHashMap<String, ?> listData;
	public String[] keys;
	public final int kind;

	/**
	 * The map is stored as given. The keys array holds a copy of its keys in iteration order, and
	 * every group position lookup reads from it.
	 */
	public HelpListAdapter(LinkedHashMap listData, int kind) {
		this.kind=kind;
		this.listData = listData;
		keys = this.listData.keySet().toArray(new String[0]);
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		switch (kind){
			case 0:
				return listData.get(keys[groupPos]);
			default:
				// For any non-zero kind the value must be a List, and childPos indexes into it.
				return ((List<?>) listData.get(keys[groupPos])).get(childPos);
		}
	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		switch (kind){
			case 0:
			default:
				// The id is the product of the two positions: group 2, child 3 gives 6, and any
				// child of group 0 gives 0.
				return groupPos * childPos;
		}
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
							 View v, ViewGroup parent) {

		switch (kind){
			case 0:{
				if(v==null){
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					v = inflater.inflate(R.layout.help_faq_list_answer, parent, false);
				}
				TextView childTV=(TextView) v.findViewById(R.id.list_item_textview);
				// The child's value is converted to text and parsed as HTML with flag 0, which is
				// HtmlCompat's legacy mode.
				childTV.setText(HtmlCompat.fromHtml(String.valueOf(getChild(groupPos, childPos)), 0));
				return v;
			}

			default:{
				if(v==null){
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					v = inflater.inflate(R.layout.phonetics_index_list_item, parent, false);
				}
				TextView sinhalaLettersTextView=(TextView) v.findViewById(R.id.index_item_sinhala_letter);
				TextView englishLettersTextView=(TextView) v.findViewById(R.id.index_item_english_letters);
				String itemText=String.valueOf(getChild(groupPos, childPos));
				// Each item must contain a hyphen, since without one substring(0, -1) throws. The
				// text before the first hyphen goes to the first column and everything after it to
				// the second, so "ka-ka-x" gives "ka" and "ka-x".
				String sinhalaLetters=itemText.substring(0,itemText.indexOf('-'));
				String englishLetters=itemText.substring(itemText.indexOf('-')+1);
				sinhalaLettersTextView.setText(sinhalaLetters);
				englishLettersTextView.setText(englishLetters);
				return v;
			}
		}
	}

	@Override
	public int getChildrenCount(int groupPos) {
		switch (kind){
			case 0:
				// Kind 0 always has exactly one child per group, which is the whole value.
				return 1;
			default:
				return ((List<?>) listData.get(keys[groupPos])).size();
		}
	}

	@Override
	public Object getGroup(int groupPos) {
		switch (kind){
			case 0:
			default:
				return keys[groupPos];
		}
	}

	@Override
	public int getGroupCount() {
		switch (kind){
			case 0:
			default:
				return keys.length;
		}
	}

	@Override
	public long getGroupId(int groupPos) {
		switch (kind){
			case 0:
			default:
				return groupPos;
		}
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View v,
							 ViewGroup parent) {
		switch (kind){
			case 0:{
				if (v == null) {
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					v = inflater.inflate(R.layout.help_faq_list_question, parent, false);
				}
				TextView groupTV = v.findViewById(R.id.group_title_textview);
				groupTV.setText(String.valueOf(getGroup(groupPos)));
				return v;
			}

			default:{
				Context context = parent.getContext();
				if (v == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					v = inflater.inflate(R.layout.phonetics_index_list_group, parent, false);
				}
				TextView groupTV = (TextView) v.findViewById(R.id.index_group_title_textview);
				groupTV.setText(String.valueOf(getGroup(groupPos)));
				ImageView indicatorIV=(ImageView) v.findViewById(R.id.index_list_indicator_view);
				// The arrow is set on every bind because a recycled view may still show the other
				// state.
				if (isExpanded) {
					indicatorIV.setImageResource(R.drawable.ic_expand_less);
				} else {
					indicatorIV.setImageResource(R.drawable.ic_expand_more);
				}
				return v;
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		// Ids are reported as unstable, which matches ids computed from positions.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		// No child can be selected.
		return false;
	}

}
