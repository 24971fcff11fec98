/*
 * Setup step that lets the user pick degrees or radians for trigonometry, shown as a two-row
 * single-choice list. onCreateView inflates the layout and, when the SKIP_TERMS argument is true,
 * relabels the next button as OK. onActivityCreated then builds the list and checks the row
 * matching the stored "trigMode" preference. Tapping a row writes "degrees" or "radians" back to
 * the same preference, so the stored value and the checked row agree the next time the step is
 * shown.
 */
package us.evveno.android.setup;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.R;
import us.evveno.android.util.SettingsStore;

public class DegreesRadiansFragment
		extends Fragment
		implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private ListAdapter adapter;
	private List<String> choices;
	/**
	 * Read from the fragment arguments; it stays false when no arguments are set.
	 */
	private boolean skipTerms;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.setup_degrees, viewGroup, false);
		listView = (ListView) view.findViewById(R.id.list);

		Bundle args = getArguments();
		if (args != null)
		{
			skipTerms = args.getBoolean("us.evveno.android.setup.extra.SKIP_TERMS");
		}
		if (skipTerms)
		{
			Button button = (Button) view.findViewById(R.id.next_button);
			button.setText(R.string.ok_button);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = getActivity();
		activity.setTitle(R.string.degrees_radians_preference);

		// Row order matters: position 0 is degrees and position 1 is radians, and both getView and
		// onItemClick rely on that mapping.
		choices = new ArrayList<>();
		choices.add(getString(R.string.degrees_radians_degrees_option));
		choices.add(getString(R.string.degrees_radians_radians_option));

		adapter = new ArrayAdapter<String>(activity, R.layout.setup_degrees_item, choices)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// super.getView supplies the recycled or newly inflated TextView with the label
				// text already set; this override only adds an illustration to it.
				TextView label = (TextView) super.getView(position, convertView, parent);

				Resources res = getResources();
				DisplayMetrics metrics = res.getDisplayMetrics();

				Drawable tick;
				if (position == 0)
				{
					tick = res.getDrawable(R.drawable.img_degrees);
				}
				else
				{
					tick = res.getDrawable(R.drawable.img_radians);
				}
				// The drawable goes in the bottom slot, so the picture sits under the text, and
				// gravity TOP keeps the label at the top of the row.
				label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, tick);
				// Converts 8 dp to pixels for the current screen density, e.g. 16 px at a density
				// of 2.
				label.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, metrics));
				label.setGravity(Gravity.TOP);

				return label;
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// 0 = degrees, 1 = radians
		int index;
		// A missing preference defaults to "radians", so row 1 is checked; any stored value other
		// than "radians" maps to row 0, degrees.
		String trigMode = SettingsStore.getPrefs(activity).getString("trigMode", "radians");
		if ("radians".equals(trigMode))
		{
			index = 1;
		}
		else
		{
			index = 0;
		}
		if (index != -1)
		{
			listView.setItemChecked(index, true);
			listView.setSelection(index);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final FragmentActivity activity = getActivity();
		String trigMode = position == 0 ? "degrees" : "radians";
		SharedPreferences.Editor editor = SettingsStore.getPrefs(activity).edit();
		editor.putString("trigMode", trigMode);
		// commit writes synchronously, so the choice is stored before the user moves on to the
		// next step.
		editor.commit();
	}
}
