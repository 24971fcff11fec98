/*
 * Last setup step: shows the terms screen, filling the paid-version text and the activity title
 * from string resources parsed as HTML so that their markup renders as styled text.
 */
package us.evveno.android.setup;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.evveno.android.R;

public class TermsFragment
		extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.setup_terms, viewGroup, false);

		TextView termsPaidText = (TextView) view.findViewById(R.id.termsPaidText);

		Resources res = viewGroup.getResources();
		termsPaidText.setText(Html.fromHtml(res.getString(R.string.paid_version_text)));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = getActivity();
		// The title is set here rather than in onCreateView because the activity is attached by
		// the time onActivityCreated runs.
		activity.setTitle(Html.fromHtml(activity.getString(R.string.terms_of_service_title)));
	}
}
