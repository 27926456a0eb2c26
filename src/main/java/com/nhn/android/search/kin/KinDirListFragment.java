/*
 * Fetches the recommended directories for the session title and shows their name paths as a
 * single-choice list. onStart calls loadDirectories, whose request reports back to onResult(int,
 * ListConnection). That callback fills the adapter and checks the row equal to the session's
 * currentDir; for an empty list it either toasts and finishes the activity or shows an empty
 * notice. A failed status opens a retry prompt, and its answer arrives in onResult(boolean), which
 * reloads or finishes. The empty notice is a separate view that is added to and removed from the
 * list's container, and it is found again by its android.R.id.empty id.
 */
package com.nhn.android.search.kin;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.login.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.dao.kin.KinDirectory;
import com.nhn.android.search.dao.kin.KinRecommendDirList;

import java.util.Vector;

/**
 * Lists the recommended directories for the session's question title; tapping one hands it to the
 * activity, closes it, and clears the level selections.
 */
public class KinDirListFragment extends ListFragment
implements ListConnectionHandler, NetworkState.RetryListener {

	/**
	 * Set in onActivityCreated; the result callbacks check it for null before they use it.
	 */
	KinDirSelectActivity activity;
	
	ListView listView;
	View emptyView;
	ViewGroup container;
	
	/**
	 * Replaced by each successful response. Adapter rows are built in the same order, so a clicked
	 * position indexes straight into it.
	 */
	Vector<KinDirectory> dirs = new Vector<KinDirectory>(); 
	
	void initListView() {
		// The list view is configured only once, on the first call.
		if (listView == null) {
			listView = getListView();
			listView.setDrawSelectorOnTop(false);
			listView.setScrollingCacheEnabled(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setDivider(getResources().getDrawable(2130839107));
		}
	}
	
	void showListItem(int selectedIndex) {
		if (getView() == null) return;
		// The empty notice is attached only while no directories are shown, so it is detached here
		// before the list is made visible again.
		if (container.findViewById(android.R.id.empty) != null) {
			container.removeView(emptyView);
			listView.setVisibility(View.VISIBLE);
		}
		// The list is animated in only when the fragment is resumed. A selectedIndex of -1 leaves
		// every row unchecked.
		if (isResumed()) setListShown(true);
		else setListShownNoAnimation(true);
		if (selectedIndex >= 0) {
			listView.setItemChecked(selectedIndex, true);
		}
	}
	
	void loadDirectories(String title) {
		KinRecommendDirList dirList = new KinRecommendDirList();
		dirList.create(true);
		dirList.request(title, this);
	}
	
	void showEmptyView() {
		if (getView() == null) return;
		// Returning early when the notice is already attached keeps it from being added twice,
		// which addView would reject because the view already has a parent.
		if (container.findViewById(android.R.id.empty) != null) return;
		setListShownNoAnimation(true);
		listView.setVisibility(View.INVISIBLE);
		((TextView)emptyView.findViewById(2131624499)).setText(
				Html.fromHtml("<font color='#266dc8'>추천 디렉토리</font><font color='#3c3f50'>가 없습니다.</font>"));
		((TextView)emptyView.findViewById(R.id.text2)).setText(
				Html.fromHtml("<font color='#4d5664'>\"디렉토리 직접 선택\"</font><font color='#7c7c7c'>에서 설정해 주세요.</font>"));
		container.addView(emptyView);		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (KinDirSelectActivity)getActivity();
		initListView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The returned layout is kept because the empty notice is added into it later.
		this.container = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
		emptyView = inflater.inflate(2130903160, null);
		// This id is how showListItem and showEmptyView tell whether the notice is attached.
		emptyView.setId(android.R.id.empty);		
		return this.container;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Clicks that arrive before any directory has loaded are ignored.
		if (dirs != null && dirs.size() > 0) {
			activity.setDirInfo(dirs.get(position));
			activity.finish();
			KinDirSession.getInstance().selectedDirs.clear();
		}
	}
	
	@Override
	public void onProgress(int bytes_read, Object obj) {}
	
	@Override
	public void onResult(int statusCode, ListConnection connection) {		
		if (statusCode == 200) {
			dirs = ((KinRecommendDirList)connection).getDirectories();
			if (dirs.size() > 0) {				
				Vector<String> dirTitles = new Vector<String>(dirs.size());
				
				KinDirectory selectedDir = KinDirSession.getInstance().currentDir;
				// Stays -1 when currentDir is null or not in the list. Example: if currentDir
				// equals the third directory, the loop ends with selectedIndex 2 and that row is
				// checked.
				int selectedIndex = -1;
				for (int i = 0; i < dirs.size(); i++) {
					dirTitles.add(dirs.get(i).namePath);
					if (dirs.get(i).equals(selectedDir)) selectedIndex = i;
				}
				
				listView.setAdapter(new ArrayAdapter<String>(SearchApplication.getAppContext(), 
						2130903161, android.R.id.text1, dirTitles));
				showListItem(selectedIndex);
			}
			else {
				// An empty list is told apart by the server result code: two codes show a toast
				// and close the activity, and any other code shows the empty notice.
				switch (((KinRecommendDirList)connection).getResultCode()) {
				case 210:
					Toast.makeText(SearchApplication.getAppContext(),
							"데이터가 존재하지 않습니다.", Toast.LENGTH_LONG).show();
					if (activity != null) activity.finish();
					break;
				case 510:
					Toast.makeText(SearchApplication.getAppContext(),
							"서버가 임시 점검 중입니다.", Toast.LENGTH_LONG).show();
					if (activity != null) activity.finish();
					break;
				default:
					showEmptyView();
					break;
				}
			}
		}
		else {
			// The prompt's answer comes back through onResult(boolean).
			if (activity != null) {
				NetworkState.showRetry(activity, this);
			}
		}
		// The connection is closed on every path once the response is handled.
		connection.close();
	}
	
	@Override
	public void onResult(boolean success) {		
		if (success) {			
			loadDirectories(KinDirSession.getInstance().title);
		}
		else if (activity != null) {
			activity.finish();
		}		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Loads on every start, so returning to the fragment fetches the list again.
		if (KinDirSession.getInstance() != null) {
			loadDirectories(KinDirSession.getInstance().title);
		}
	}
}
