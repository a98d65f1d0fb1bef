/*
 * Deletes all stored notices through the notice DAO on a background thread and tells the listener
 * whether it worked. The DAO is taken from the MainApplication instance in the constructor, so
 * that instance must exist before the task is built. Any exception from deleteAll is printed and
 * turns the result into false, which selects deleteNoticeFail.
 */
package com.quavidor.bangbang.task;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.db.dao.NoticeDaoI;
import com.quavidor.lib.task.UserTask;

/**
 * 清除通知
 */
public class DeleteNoticeTask extends UserTask<Boolean, Boolean, Boolean> {

    /** 清除通知的回调接口*/
    public interface DeleteNoticeTaskCompleteListener {
        void deleteNoticeSuccess();

        void deleteNoticeFail();
    }

    private DeleteNoticeTaskCompleteListener mListener;

    private NoticeDaoI noticeDao;
    
    public DeleteNoticeTask(DeleteNoticeTaskCompleteListener listener) {
    	this.mListener=listener;
    	noticeDao=MainApplication.getInstance().getNoticeDao();
    }

	@Override
	protected Boolean doInBackground(Boolean... params) {
		try{
			noticeDao.deleteAll();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

    @Override
    protected void onPostExecute(Boolean result) {
    	super.onPostExecute(result);
    	if(result){
    		mListener.deleteNoticeSuccess();
    	}else{
    		mListener.deleteNoticeFail();
    	}
    }
}
