/*
 * Hosts a MultiWebViewBar as the fragment's whole view. The bar is built in onAttach and returned
 * by onCreateView, which rebuilds it only if onDestroyView has dropped it. While the "NAVERI" lab
 * feature is on, the activity's multi_container layout is hidden and tagged "multi" for the life
 * of this view, and restored when it is destroyed.
 */
package com.nhn.android.search.browser.multiwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.ui.recognition.conversation.NaverILayout;

public class MultiWebViewControlFragment extends Fragment
{
    MultiWebViewManager manager = null;
    MultiWebViewPageView pageView = null;
    MultiWebViewBar container = null;

    public Handler handler = null;
    public int index = 0;
    public String url = null;

    public MultiWebViewControlFragment()

    {
        super();
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Built at attach time, before any view is requested, so onCreateView can usually return
        // it directly.
        container = new MultiWebViewBar(activity);
        container.setActivity(activity);
        container.fragment = this;
        // Snapshot of the current page name at attach; nothing in this class refreshes it when the
        // page changes.
        url = MultiWebViewManager2.getInstance().currentPageName;

        super.onAttach(activity);
    }



    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Looks up the layout on the activity, so with the feature on, the host activity must
        // contain R.id.multi_container as a NaverILayout.
        if(FeatureLabManager.getInstance().isTurnedOn("NAVERI"))
        {
            NaverILayout naverIContainer = (NaverILayout)getActivity().findViewById(R.id.multi_container);
            naverIContainer.setVisibility(View.GONE);
            naverIContainer.setTag("multi");
        }

        // The parameter named container shadows this field, hence this.container; the field is
        // null only after onDestroyView, when a new view is requested without a fresh onAttach.
        if(this.container == null)
        {
            this.container = new MultiWebViewBar(getActivity());
            this.container.setActivity(getActivity());
            this.container.fragment = this;
        }
        return this.container;
    }


    @Override
    public void onDestroyView()
    {
        // The bar is finished and emptied before the reference is dropped. container stays null
        // until the next onAttach or onCreateView.
        container.finish();
        container.removeAllViews();
        container = null;
        manager = null;
        handler = null;

        // Undoes the hiding and the "multi" tag applied in onCreateView.
        if(FeatureLabManager.getInstance().isTurnedOn("NAVERI"))
        {
            NaverILayout naverIContainer = (NaverILayout)getActivity().findViewById(R.id.multi_container);
            naverIContainer.setVisibility(View.VISIBLE);
            naverIContainer.setTag(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

}
