/*
 * Setup step that shows a scrolling list of example images, one row per drawable, under the
 * expressions title. As in the other steps, a true SKIP_TERMS argument turns the next button into
 * an OK button, matching SetupActivity, which ends the wizard at this step when the terms step is
 * skipped.
 */
package us.evveno.android.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.R;

public class ExpressionsFragment
		extends Fragment
		implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private ListAdapter adapter;
	private boolean skipTerms;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.setup_expressions, viewGroup, false);
		listView = (ListView) view.findViewById(R.id.list);

		Bundle args = getArguments();
		if (args != null)
		{
			// SetupActivity.showStep supplies this argument when it creates step 2.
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
		activity.setTitle(R.string.expressions_title);

		// Each entry is a drawable resource ID, and the list order is the row order on screen.
		List<Integer> imageList = new ArrayList<>();
		imageList.add(R.drawable.img_fractions1);
		imageList.add(R.drawable.img_fractions2);
		imageList.add(R.drawable.img_exponent1);

		adapter = new ArrayAdapter<Integer>(activity, R.layout.setup_image_item, imageList)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ImageView imageView;
				// Reuses the row view the ListView hands back when there is one, and inflates the
				// image row layout only for new rows.
				if (convertView == null)
				{
					LayoutInflater inflater = LayoutInflater.from(activity);
					imageView = (ImageView) inflater.inflate(R.layout.setup_image_item, parent, false);
				}
				else
				{
					imageView = (ImageView) convertView;
				}

				// getItem returns the boxed resource ID at this position, which is unboxed for
				// setImageResource.
				Integer drawableID = getItem(position);
				imageView.setImageResource(drawableID);

				return imageView;
			}
		};

		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
	}
}
