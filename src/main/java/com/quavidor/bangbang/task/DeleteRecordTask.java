/*
 * Deletes all locally stored chat messages through the local message DAO on a background thread
 * and tells the listener whether it worked. The DAO is taken from the MainApplication instance in
 * the constructor, so that instance must exist before the task is built. Any exception from
 * deleteAll is printed and turns the result into false, which selects deleteRecordFail.
 */
package com.quavidor.bangbang.task;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.lib.task.UserTask;

/**
 * 清除聊天记录
 */
public class DeleteRecordTask extends UserTask<Boolean, Boolean, Boolean> {

    /** 清除聊天记录的回调接口*/
    public interface DeleteRecordTaskCompleteListener {
        void deleteRecordSuccess();

        void deleteRecordFail();
    }

    private DeleteRecordTaskCompleteListener mListener;

    private LocalMsgDaoI localMsgDao;
    
    public DeleteRecordTask(DeleteRecordTaskCompleteListener listener) {
    	this.mListener=listener;
    	localMsgDao=MainApplication.getInstance().getLocalMsgDao();
    }

	@Override
	protected Boolean doInBackground(Boolean... params) {
		try{
			localMsgDao.deleteAll();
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
    		mListener.deleteRecordSuccess();
    	}else{
    		mListener.deleteRecordFail();
    	}
    }
}
