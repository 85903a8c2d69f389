/*
 * Builds an ExpertMyFocusRowAdapter for a list of BaikeUser on a background thread, then passes it
 * to a listener on the UI thread.
 */
package com.vallavex.hangjia.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.vallavex.hangjia.adapter.expert.ExpertMyFocusRowAdapter;
import com.vallavex.hangjia.model.BaikeUser;

import java.util.List;

/**
 * 异步加载适配器
 * 
**/
public class CreateAdapterForExpertItemTask extends AsyncTask<Void, Void, ExpertMyFocusRowAdapter>{
	private final Activity index;
	private final List<BaikeUser> lst;
	public interface AdapterCreatedListener {
        void onComplete(ExpertMyFocusRowAdapter emfra);
	}
	/**
	 * Optional; when it is null, the adapter that was built is discarded.
	 */
	private final AdapterCreatedListener listener;
	
	public CreateAdapterForExpertItemTask(final List<BaikeUser> lstPara,final Activity indexPara,final AdapterCreatedListener listenerPara) {
		lst = lstPara;
		index= indexPara;
		listener = listenerPara;
    }
	
	@Override
    protected void onPostExecute(final ExpertMyFocusRowAdapter emfra) {
		if(listener != null) {
			listener.onComplete(emfra);
		}
	}

	@Override
	protected ExpertMyFocusRowAdapter doInBackground(Void... params) {
		// The activity and list given to the constructor are passed to the adapter unchanged.
		return new ExpertMyFocusRowAdapter(index, lst);
	}

}
