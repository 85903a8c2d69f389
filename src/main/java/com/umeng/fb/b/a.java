package com.umeng.fb.b;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Background thread that rescans the "feedback" preferences and resubmits every stored reply whose
 * state is Fail. Submissions run on one static pool of three threads shared by all instances.
 */
public class a extends Thread {
	/**
	 * 上下文环境
	 */
	private Context context;
	/**
	 * 重发线程池，固定3个线程
	 */
	private static ExecutorService resendPool = Executors.newFixedThreadPool(3);

	public a(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		List<com.umeng.fb.a.b> conversations = new ArrayList<com.umeng.fb.a.b>();
		SharedPreferences shPrefences = context.getSharedPreferences("feedback",
				0);
		Map<String, ?> map = shPrefences.getAll();
		Set<String> set = map.keySet();
		for (String k : set) {
			String content = shPrefences.getString(k, null);
			// if content is empty, continue to next
			if (com.umeng.fb.helper.c.a(content))
				continue;
			// json string saved before means sending failed , only handle these
			// messages
			if (content.indexOf("fail") == -1)
				continue;
			// parse the JSONArray, then instance a new conversation
			try {
				JSONArray ja = new JSONArray(content);
				conversations.add(new com.umeng.fb.a.b(ja));
			} catch (Exception e) {
			}
		}
		// whether any failed reply was resubmitted
		boolean hasFailedReply = false;
		// double loop to load failed replies.
		for (com.umeng.fb.a.b con : conversations) {
			// if con is pureSending, pass, or con is normal, pass .
			if (con.b_3 == com.umeng.fb.a.b.a.Normal
					|| con.b_3 == com.umeng.fb.a.b.a.PureSending)
				continue;
			// pos = -1 when it starts
			int pos = -1;
			for (com.umeng.fb.a.a r : con.f) {
				// pos is r's index in con.f and is also used as the slot to overwrite in the
				// stored JSON array.
				pos++;
				// if status of current reply is not fail, continue to next
				// reply
				if (r.g != com.umeng.fb.a.a.a_2.Fail)
					continue;
				// else, set state to resending, to avoid double sending
				String replyJsonStr = shPrefences.getString(con.c, null);
				JSONArray replyJsonArray = null;
				try {
					replyJsonArray = new JSONArray(replyJsonStr);
					// set reply json
					replyJsonArray.put(pos,
							r.h.put("state",
									com.umeng.fb.a.a.a_2.Resending));
					shPrefences.edit()
							.putString(con.c, replyJsonArray.toString())
							.commit();
				} catch (JSONException e) {
					// If the stored string is missing or unparsable, this reply is not resubmitted
					// and keeps its stored state.
					continue;
				}
				// send failed reply
				c run = new c(r.h, this.context);
				if (run != null) {
					resendPool.submit(run);
					hasFailedReply = true;
				}
			}
		}
		// The broadcast is sent once submissions are queued, not after they finish, and only if at
		// least one reply was queued.
		if (hasFailedReply) {
			// send a broadcast of finished posting
			Intent filter = new Intent().setAction("postFeedbackFinished");
			context.sendBroadcast(filter);
		}
	}
}
