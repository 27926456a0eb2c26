/*
 * Builds a directory path level by level with five level buttons and a confirm button, and keeps
 * the chosen path in the session's selectedDirs. A level button opens the shared wheel dialog at
 * that level. The wheel reports each level change through onDirChanged, which updates the session,
 * relabels and enables the buttons, and passes the deepest choice to the activity; onItemChosen
 * passes on a confirmed choice. onCreateView rebuilds the button state from the session.
 * onActivityCreated must run before any click, because it creates the wheel.
 */
package com.nhn.android.search.kin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.nhn.android.login.R;
import com.nhn.android.search.dao.kin.KinDirectory;

import java.util.List;
import java.util.Vector;

public class KinDirSelectFragment extends Fragment
implements View.OnClickListener, KinDirWheelFragment.DirSelectListener, 
	WheelDialogFragment.ItemSelectListener<KinDirectory> {
	
	KinDirSelectActivity activity;
	
	/**
	 * Index i is the button for level i and matches index i of the session's selectedDirs.
	 */
	List<Button> dirButtons = new Vector<Button>(5);
	Button confirmButton;
	
	KinDirWheelFragment wheelFragment = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = (KinDirSelectActivity)getActivity();
		
		wheelFragment = new KinDirWheelFragment();
		wheelFragment.activity = activity;
		// The casts pick between the two setListener overloads: one receives the confirmed item,
		// the other receives level changes.
		wheelFragment.setListener((WheelDialogFragment.ItemSelectListener)this);
		wheelFragment.setListener((KinDirWheelFragment.DirSelectListener)this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each level button opens the wheel at its zero-based level.
		case R.id.buttonDir1:
			wheelFragment.selectPosition(0);
			break;
		case R.id.buttonDir2:
			wheelFragment.selectPosition(1);
			break;
		case R.id.buttonDir3:
			wheelFragment.selectPosition(2);
			break;
		case R.id.buttonDir4:
			wheelFragment.selectPosition(3);
			break;
		case R.id.buttonDir5:
			wheelFragment.selectPosition(4);
			break;
		case R.id.buttonConfirm:
			// Closing requires a current directory in the session; otherwise a toast asks the user
			// to complete the setting.
			if (activity != null &&
				KinDirSession.getInstance().currentDir != null) {
				activity.finish();
			}
			else {
				if (activity != null) {
					Toast.makeText(activity, "디렉토리 설정을 완료해주세요.", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View kinDirSelectView = inflater.inflate(R.layout.fr_kin_dir_select, null);
		dirButtons.add((Button)kinDirSelectView.findViewById(R.id.buttonDir1));
		dirButtons.add((Button)kinDirSelectView.findViewById(R.id.buttonDir2));
		dirButtons.add((Button)kinDirSelectView.findViewById(R.id.buttonDir3));
		dirButtons.add((Button)kinDirSelectView.findViewById(R.id.buttonDir4));
		dirButtons.add((Button)kinDirSelectView.findViewById(R.id.buttonDir5));
		for (Button button : dirButtons) {
			button.setOnClickListener(this);			
		}
		confirmButton = (Button)kinDirSelectView.findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(this);
		
		// Restores the labels of earlier selections. Example: two selections whose last has a
		// depth above zero leave buttons 1 and 2 labelled and enabled, and button 3 enabled for
		// the next level.
		List<KinDirectory> selectedDirs = KinDirSession.getInstance().selectedDirs;
		int dirCount = selectedDirs.size();
		for (int i = 0; i < dirCount; i++) {
			Button button = dirButtons.get(i);
			button.setText(selectedDirs.get(i).toString());
			button.setEnabled(true);
		}
		// the button after the last selection is enabled only when that directory has children
		if (dirCount > 0) {
			// A null last entry leaves confirm disabled.
			if (selectedDirs.get(dirCount - 1) != null) {
				if (dirCount < dirButtons.size() && selectedDirs.get(dirCount - 1).depth > 0) {
					dirButtons.get(dirCount).setEnabled(true);
				}
			}
			else {
				confirmButton.setEnabled(false);
			}
		}
		else {
			confirmButton.setEnabled(false);
		}
		return kinDirSelectView;
	}
	
	@Override
	public void onDetach() {
		// The wheel dialog is closed before this fragment detaches.
		if (wheelFragment != null && wheelFragment.isVisible()) {
			wheelFragment.dismiss();
		}
		super.onDetach();
	}
	
	// DirSelectListener
	
	@Override
	public void onDirChanged(int pos, KinDirectory dir) {
		// Callbacks that arrive before the view and activity exist, or for a level past the last
		// button, are ignored.
		if (confirmButton == null || activity == null) return;
		if (dirButtons.size() <= pos) return;
		
		KinDirSession session = KinDirSession.getInstance();
		// Truncates the path at pos, then appends dir. Example: [A, B, C] with pos 1 and dir D
		// becomes [A, D]; with dir null it becomes [A].
		session.setSelection(pos, dir);				
		if (dir != null) {			
			Button oldButton = dirButtons.get(pos);
			oldButton.setText(dir.toString());
			oldButton.setEnabled(true);
		}
				
		// Every button past the end of the path gets its numbered placeholder label and is
		// disabled. With [A, D], the buttons at indexes 2 to 4 are numbered 3, 4 and 5.
		for (int i = session.selectedDirs.size(); i < dirButtons.size(); i++) {			
			Button newButton = dirButtons.get(i);
			newButton.setText((i+1) + "차 디렉토리");
			newButton.setEnabled(false);
		}
		
		if (session.selectedDirs.size() == 0) {
			dirButtons.get(0).setEnabled(true);
			confirmButton.setEnabled(false);
		}	
		else {
			int selCount = session.selectedDirs.size();
			KinDirectory lastDir = session.selectedDirs.get(selCount - 1);
			activity.setDirInfo(lastDir);
			// A depth of zero leaves no further level, so the next button stays disabled.
			if (lastDir.depth != 0) {
				dirButtons.get(session.selectedDirs.size()).setEnabled(true);
			}
			confirmButton.setEnabled(true);
		}
	}
	
	@Override
	public void onItemChosen(WheelDialogFragment<KinDirectory> dialog, KinDirectory dir) {
		if (dir != null)
			activity.setDirInfo(dir);
	}
	
}
