package com.nhn.android.search.kin;

import android.text.TextUtils;

/**
 * The question being written: title, content, attachments and the chosen directory. It is the
 * same process-wide instance that KinDirSession.getInstance() returns, so the directory fragments
 * and the registrar see what the question activities put in.
 */
public class QuestionDraft extends KinDirSession {

	public static QuestionDraft getInstance() {
		return (QuestionDraft) KinDirSession.getInstance();
	}

	/**
	 * The text of the draft in progress for a crash report, or null when there is none. Does not
	 * create a draft.
	 */
	public static String getDraftText() {
		KinDirSession draft = instance;
		if (draft == null || (TextUtils.isEmpty(draft.title) && TextUtils.isEmpty(draft.content))) {
			return null;
		}
		return (draft.title == null ? "" : draft.title) + "\n" + (draft.content == null ? "" : draft.content);
	}
}
