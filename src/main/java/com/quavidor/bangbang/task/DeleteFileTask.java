/*
 * Clears four storage directories named in MainApplication in the background and reports the
 * outcome to a listener. Each path is walked recursively: plain files are deleted unless they are
 * named group_head.jpg or are longer than ten characters and start with setting_bg, and
 * directories themselves are kept. Any exception during the walk makes the result false, so
 * onPostExecute calls deleteFail instead of deleteSuccess.
 */
package com.quavidor.bangbang.task;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.lib.task.UserTask;

import java.io.File;

public class DeleteFileTask extends UserTask<Boolean, Boolean, Boolean> {

    /** 清除缓存的回调接口*/
    public interface DeleteFileTaskCompleteListener {
        void deleteSuccess();

        void deleteFail();
    }

    private DeleteFileTaskCompleteListener mListener;

    public DeleteFileTask(DeleteFileTaskCompleteListener listener) {
    	this.mListener=listener;
    }

	@Override
	protected Boolean doInBackground(Boolean... params) {
		try{
			deleteFileExcept(MainApplication.mImagePath);
			deleteFileExcept(MainApplication.mCachePath);
			deleteFileExcept(MainApplication.mChatPath);
			deleteFileExcept(MainApplication.mDownloadPath);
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
    		mListener.deleteSuccess();
    	}else{
    		mListener.deleteFail();
    	}
    }
    
    private void deleteFileExcept(String path) {
        File file = new File(path);
        deleteFileExcept(file);
    }
    
    private void deleteFileExcept(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                String fileName = file.getName();
                String groupName = "notgroup";
                // Only names longer than ten characters get a real prefix, so setting_bg.png (14
                // characters) yields setting_bg and is kept.
                if (fileName.length() > 10) {
                    groupName = fileName.substring(0, 10);
                }
                if (!fileName.equals("group_head.jpg")
                        && !groupName.equals("setting_bg")) {
                    // The result of delete is ignored, so a file that stays on disk does not make
                    // the task fail.
                    file.delete();
                }
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFileExcept(files[i]);
                }
            }
        }
    }
    
    
}
