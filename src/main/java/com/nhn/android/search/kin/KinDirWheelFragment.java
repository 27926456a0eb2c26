/*
 * Walks the directory tree one level at a time inside a wheel dialog. selectPosition records the
 * level and adds the dialog to the activity under a fixed tag if it is not showing. Once the wheel
 * exists, it requests the children of the session's selection at the previous level, or the top
 * level for level 0. onResult fills the wheel with a header row plus one row per child and
 * preselects the session's choice at that level. The left button steps back, the right button
 * saves the current row into the session and descends, and confirm reports the row and trims
 * deeper selections before dismissing. The activity field must be set before selectPosition is
 * called.
 */
package com.nhn.android.search.kin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.login.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.dao.kin.KinDirChildConnection;
import com.nhn.android.search.dao.kin.KinDirectory;
import com.nhn.android.search.dao.kin.KinRecommendDirList;
import com.nhn.android.wheel.adapter.ArrayWheelAdapter;
import com.nhn.android.wheel.widget.OnWheelChangedListener;
import com.nhn.android.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class KinDirWheelFragment extends WheelDialogFragment<KinDirectory> 
	implements View.OnClickListener, ListConnectionHandler, NetworkState.RetryListener, OnWheelChangedListener {
	
	/**
	 * dirIndex is the level that changed; selectedDir is null when that level was cleared.
	 */
	interface DirSelectListener {		
		public void onDirChanged(int dirIndex, KinDirectory selectedDir);
	}
	
	public FragmentActivity activity;
	
	/**
	 * Holds -1 until the first selectPosition call; onCreateView treats -1 as level 0.
	 */
	int selectedPosition = -1;
	DirSelectListener dirSelectListener;
	
	void selectPosition(int position) {
		selectedPosition = position;
		// The dialog is added only when it is not visible and not already added under the tag, so
		// repeated calls don't add more copies.
		if (!isVisible()) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction fts = fm.beginTransaction();
			if (fm.findFragmentByTag("KinDirWheelFragment") == null) {
				fts.add(this, "KinDirWheelFragment");
				fts.commit();
			}
		}
		// The wheel is null until onCreateView runs, so the first call only shows the dialog, and
		// onCreateView calls this method again to load.
		if (wheel != null) {
			KinDirChildConnection dirList = new KinDirChildConnection();
			dirList.create(true);
			switch (position) {
			case 0:
				// Level 0 has no previous level to step back to, and a null parent asks for the
				// top-level directories.
				leftButton.setEnabled(false);
				fadeIn();
				dirList.request(null, this);
				break;
			default:
				leftButton.setEnabled(true);
				fadeIn();
				// children of the directory chosen at the previous level
				dirList.request(KinDirSession.getInstance().selectedDirs.get(position - 1).dirId, this);
				break;
			}			
		}
	}
	
	void setListener(DirSelectListener listener) {
		dirSelectListener = listener;
	}
	
	@Override
	public void onChanged(WheelView picker, int oldValue, int newValue) {
		// Row 0 is the level header, so wheel row n is items[n-1]; for example, row 3 is the third
		// directory. Descending is allowed only when the directory's depth is not zero.
		if (newValue == 0) {
			rightButton.setEnabled(false);
		}
		else {
			KinDirectory dir = items.get(newValue - 1);			
			confirmButton.setEnabled(true);
			if (dir.depth == 0) {
				rightButton.setEnabled(false);					
			}
			else {
				rightButton.setEnabled(true);				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutTitle:
			// Clears this level in the host, then loads the level above.
			if (dirSelectListener != null) dirSelectListener.onDirChanged(selectedPosition, null);
			selectPosition(selectedPosition - 1);
			break;
		case R.id.buttonRight:
			if (items != null) {
				KinDirectory dir = items.get(wheel.getCurrentItem() - 1);
				// Saves the row at this level. The host's onDirChanged repeats the same
				// setSelection, which truncates and re-adds the same entry, so the path is
				// unchanged.
				KinDirSession.getInstance().setSelection(selectedPosition, dir);
				if (dirSelectListener != null) dirSelectListener.onDirChanged(selectedPosition, dir);
				selectPosition(selectedPosition + 1);
			}
			break;
		case R.id.buttonConfirm:
			// Without the wheel, a listener or loaded items, confirm does nothing and the dialog
			// stays open.
			if (wheel == null || wheel.getCurrentItem() < 0 ||
				listener == null || items == null) {
				break;
			}
			KinDirSession session = KinDirSession.getInstance();
			if (wheel.getCurrentItem() > 0) {
				KinDirectory dir = items.get(wheel.getCurrentItem() - 1);					
				if (dirSelectListener != null) dirSelectListener.onDirChanged(selectedPosition, dir);
				listener.onItemChosen(this, dir);
			}
			else {
				// Confirming the header row clears this level.
				if (dirSelectListener != null) dirSelectListener.onDirChanged(selectedPosition, null);
			}
			// Drops any selections deeper than this level that are still held.
			session.setSelection(selectedPosition + 1, null);
			dismiss();
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// A recreated view reloads the level it was on.
		if (selectedPosition == -1) selectPosition(0);
		else selectPosition(selectedPosition);
		// The buttons and wheel exist only after the superclass has created the view. The
		// inherited confirm button already routes its clicks to this class's onClick.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		wheel.addChangingListener(this);
		return view;
	}
	
	@Override
	public void onProgress(int bytes_read, Object obj) {}
	
	@Override
	public void onResult(int statusCode, ListConnection connection) {
		// The panel made visible when the request was sent is hidden on every response.
		fadeOut();
		if (statusCode == 200) {
			Vector<KinDirectory> dirs = ((KinDirChildConnection)connection).getDirectories();
			if (dirs.size() > 0) {
				// items holds only directories, so each directory's wheel row is one higher than
				// its index.
				items = dirs;
				// first wheel row is the level header, directories follow
				List<String> strings = new ArrayList<String>(1+dirs.size());
				strings.add((1+selectedPosition)+"차 디렉토리");
				for (KinDirectory dir : dirs) {
					strings.add(" · "+dir.toString());
				}
				titleView.setGravity(Gravity.CENTER);				
				ArrayWheelAdapter<String> adapter =
					new ArrayWheelAdapter<String> (SearchApplication.getAppContext(), strings);
				wheel.setViewAdapter(adapter);
				KinDirSession session = KinDirSession.getInstance();				
				List<KinDirectory> selectedDirs = session.selectedDirs;
				// If the session has a choice at this level, offset 1 turns its item index into
				// its wheel row; if there is no choice, or it is not in the list, row 0 is shown.
				if (selectedDirs != null && selectedDirs.size() > selectedPosition) {
					selectItem(selectedDirs.get(selectedPosition), 1);
				}
				else {
					wheel.setCurrentItem(0, true);
				}
				// The buttons are set for the row now shown.
				onChanged(wheel, 0, wheel.getCurrentItem());
			}
			else {
				// For an empty list, two server result codes show a toast and close the dialog,
				// and any other code offers a retry.
				switch (((KinRecommendDirList)connection).getResultCode()) {
				case 210:
					Toast.makeText(SearchApplication.getAppContext(), "데이터가 존재하지 않습니다.", Toast.LENGTH_LONG).show();
					dismiss();
					break;
				case 510:
					Toast.makeText(SearchApplication.getAppContext(), "서버가 임시 점검 중입니다.", Toast.LENGTH_LONG).show();
					dismiss();
					break;
				default:
					NetworkState.showRetry(activity, this);
					break;
				}
			}
		}
		else {
			NetworkState.showRetry(activity, this);
		}
		connection.close();
	}
	
	@Override
	public void onResult(boolean success) {
		// Retrying reloads the same level; declining closes the dialog if it is showing. Anything
		// thrown here is only printed.
		try {
			if (success) {
				selectPosition(selectedPosition);
			}
			else if (isVisible()) {
				dismiss();
			}
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
}
