/*
 * Inflates the ranking screen's layout inside a fragment and passes its tab host to
 * RankingCountActivity.addRankingTabs, so the home tab and the ranking activity share one tab
 * definition.
 */
package com.ralretec.health.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralretec.health.R;
import com.ralretec.health.person.RankingCountActivity;

/**
 * 首页的排名标签：今日、本周两个排名标签页，与 RankingCountActivity 相同。
 */
public class ExpertFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tab host is built anew each time; the ranking fragments stay in the child fragment
		// manager and are attached to it again by their tags.
		View view = inflater.inflate(R.layout.activity_ranking_count, container, false);
		FragmentTabHost tabHost = (FragmentTabHost) view.findViewById(R.id.ranking_tabhost);
		// This screen is itself a fragment, so the tab fragments are nested under the child
		// fragment manager. setup has to run before the tabs are added.
		tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
		RankingCountActivity.addRankingTabs(tabHost, inflater);
		return view;
	}
}
