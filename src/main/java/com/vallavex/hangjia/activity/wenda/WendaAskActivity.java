/*
 * Shows the "ask a question" screen for either a baike entry or an expert, then posts the typed
 * question to the ask API. onCreate reads the target from the Intent and picks which layout blocks
 * and nav title to show. It also wires the back button and the submit button. On submit, the
 * parameters are signed with an MD5 over a URL-style string and handed to publishAsk. publishAsk
 * posts them on an AsyncTask and, in onPostExecute, either finishes the screen or keeps the text
 * so the user can retry.
 */
package com.vallavex.hangjia.activity.wenda;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 我要提问Activity
 */ 
public class WendaAskActivity extends Activity {
	TextView mTextViewAskExpert;	//提问行家
	TextView mTextViewAskBaike;	//提问词条
	EditText mEditTextAskContent;	//提问内容
	Button mButtonAskSubmit;				//发表按钮
	
	private String mAskExpert;	//要提问的专家名
	private String mAskBaike;	//要提问的词条
	final int mRequestCode = 70001;
	/**
	 * Zero means no expert id was passed; the check in onCreate relies on this default.
	 */
	private long mAskExpertUserId = 0;		//行家用户Id
	private int mAskBaikeId = 0;		//词条Id
	/**
	 * When set, this pre-fills the question box, so text typed on another page carries over.
	 */
	private String mAskContent = null;//子页面提问的内容
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wenda_ask);
        
        Intent intent=getIntent();
        
        if(intent !=null){
        	
        	// A missing extra becomes an empty string and other values are trimmed, so a
        	// whitespace-only name counts as empty in the checks below.
        	mAskExpert=null==intent.getStringExtra("ask_expert")?"":intent.getStringExtra("ask_expert").trim();
        	mAskBaike=null==intent.getStringExtra("ask_baike")?"":intent.getStringExtra("ask_baike").trim();
        	mAskExpertUserId = intent.getLongExtra("ask_expert_user_id", 0);
        	mAskBaikeId = intent.getIntExtra("ask_baike_id", 0);
        	
        	//记录子页面提问的内容
        	mAskContent = intent.getStringExtra("ask_content");
        	
        	F.out("百科id====="+ mAskBaikeId);
        	F.out("mAskBaike======"+ mAskBaike);
        	//判断传递参数是否为空
        	if(TextUtils.isEmpty(mAskExpert)
        			&& TextUtils.isEmpty(mAskBaike)
        			&& mAskExpertUserId == 0 && mAskBaikeId == 0) {
        		// Reached only when all four targets are empty or zero; an Intent carrying just
        		// ask_baike_id=5, for example, passes.
        		CommonTool.showToastTip(WendaAskActivity.this, "提问参数传递错误");
        		finish();
        	}else{	
        		mTextViewAskExpert=(TextView)findViewById(R.id.txt_ask_expert);
                TextView mTextViewAskExpertBaike = (TextView)findViewById(R.id.txt_ask_expert_baike);
                mTextViewAskBaike = (TextView)findViewById(R.id.txt_ask_baike);
                mEditTextAskContent = (EditText)findViewById(R.id.txtedit_ask_content);
                //页面提问的内容
            	if(!TextUtils.isEmpty(mAskContent)) mEditTextAskContent.setText(mAskContent);
            	
                mButtonAskSubmit=(Button)findViewById(R.id.btn_ask_submit);
                
                //提问词条或者行家,给出不同的界面显示
                if(TextUtils.isEmpty(mAskExpert)){	// 如果提问行家为空,不提问行家
                	// The expert name alone decides the mode: with no expert, only the baike block
                	// is shown, holding mAskBaike.
                	findViewById(R.id.layout_ask_expert).setVisibility(View.GONE);
                	findViewById(R.id.txt_ask_expert_baike).setVisibility(View.GONE);
                	findViewById(R.id.layout_ask_baike).setVisibility(View.VISIBLE);
                	mTextViewAskBaike.setText(mAskBaike);
                	
                }
                else{	// 否则提问行家
                	// In expert mode, an expert "A" with baike "B" shows "A" in the expert block
                	// and "发到B" in the line beneath it.
                	findViewById(R.id.txt_ask_expert_baike).setVisibility(View.VISIBLE);
                	findViewById(R.id.layout_ask_expert).setVisibility(View.VISIBLE);
                	findViewById(R.id.layout_ask_baike).setVisibility(View.GONE);
                	mTextViewAskExpert.setText(mAskExpert);
                	mTextViewAskExpertBaike.setText("发到" + mAskBaike);
                }
                
                //显示Navbar
                LinearLayout viewNavbarLayout = (LinearLayout)findViewById(R.id.layout_nav);
                viewNavbarLayout.setVisibility(View.VISIBLE);
	      	  	//加载导入
	            LayoutInflater inflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE);  
	            // nav_bar is inflated with no parent, only so that one of its children can be
	            // taken out.
	            LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.nav_bar, null);  
	            View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_only_left_button);      
	            // The view must be detached from the inflated layout before addView, because
	            // Android rejects adding a view that already has a parent.
	            layout.removeView(viewNavbarIndexLayout);
	            viewNavbarLayout.addView(viewNavbarIndexLayout);
	            
                // The title follows the same empty-expert test used for the layout blocks, so the
                // title and the visible block always agree.
                if(TextUtils.isEmpty(mAskExpert)){	// 如果提问行家为空,不提问行家
                	//设置导入布局的标题
	            	((TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title)).setText("我要提问");
                }
                else{
                	//设置导入布局的标题
	            	((TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title)).setText("向行家提问");
                }
                
	            //返回按钮
	            Button btn_back=(Button)viewNavbarIndexLayout.findViewById(R.id.button_back);
	            btn_back.setBackgroundResource(R.drawable.btn_nav_back);
	            btn_back.setOnClickListener(new View.OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  finish();
	              }
	            });
                	
                //发表按钮点击事件监听
                mButtonAskSubmit.setOnClickListener(new View.OnClickListener() {
              	  // Kept on the listener so the pair list below reuses the user id read while
              	  // building the signed string.
              	  private String strUserId;
					@Override
					public void onClick(View v) {    
                		  //是否填写要提问的内容
                		  if(TextUtils.isEmpty(mEditTextAskContent.getText()))
                		  {
                			  CommonTool.showToastTip(v.getContext(), "请输入要提问的内容！");
                		  }
                		  else
                		  {
	                		  //生成临时Id
	                		  String sid = CommonTool.getUUID(WendaAskActivity.this);
	                		  
	                		  // The trimmed text is what gets sent, while the emptiness check
	                		  // above looks at the untrimmed text.
	                		  String strInputQuestionContent = mEditTextAskContent.getText().toString().trim();
	                		  
	                		  //定义MD5 sign参数
	                		   StringBuffer sbURL=new StringBuffer("");
	                		   // This string is built only as input to the MD5 sign; the request
	                		   // itself is posted from the nvps list.
	                		   sbURL.append("http://api.example/api.php?");
	                		   sbURL.append("m=ask");
	                		   sbURL.append("&a=question_add");
	                		   sbURL.append("&question="+strInputQuestionContent);
	                		   sbURL.append("&tags="+mAskBaike);
	                		   sbURL.append("&baikeid="+mAskBaikeId);
	                		   // A logged-in user is identified by the stored userId; otherwise a
	                		   // device id from getUUID plus product_code are sent instead.
	                		   if(CommonTool.isLogin(WendaAskActivity.this)){//登录状态
	                			   	strUserId = CommonTool.getGlobal("User", "userId",v.getContext());
		                		   sbURL.append("&userid="+ strUserId);
	                		   }
	                		   else{//非登录状态
	                			   sbURL.append("&sid="+sid);
	                    		   sbURL.append("&product_code=3002");
                		   }
	                		   // expertuserid and baikeid are always included, with 0 when the
	                		   // screen was opened for the other kind of target.
	                		   sbURL.append("&expertuserid="+mAskExpertUserId);
	                		   sbURL.append("&datatype="+"json");
	                		   // The sign is the MD5 of the whole query string with a fixed suffix
	                		   // appended.
	                		   String sign=CommonTool.getMD5Str(sbURL.toString()+"SIGN_SALT_PLACEHOLDER");
	                		   
	                		   // The pairs repeat the fields and values of the signed string in
	                		   // the same order; keep the two in step when adding or changing a
	                		   // field.
	                		   List<NameValuePair> nvps = new ArrayList<NameValuePair>();	
	                		   nvps.add(new BasicNameValuePair("m", "ask"));
	            		   		nvps.add(new BasicNameValuePair("a", "question_add"));
	            		   		nvps.add(new BasicNameValuePair("question",strInputQuestionContent));
	            		   		nvps.add(new BasicNameValuePair("tags", mAskBaike));
	            		   		nvps.add(new BasicNameValuePair("baikeid", String.valueOf(mAskBaikeId)));
	            		   		if (CommonTool.isLogin(WendaAskActivity.this)) {
	            		   			nvps.add(new BasicNameValuePair("userid", strUserId));
	            					
	            				} else {
	            					nvps.add(new BasicNameValuePair("sid", sid));
	            					nvps.add(new BasicNameValuePair("product_code", "3002"));
	            				}
	    	              		nvps.add(new BasicNameValuePair("expertuserid", String.valueOf(mAskExpertUserId)));
	    	              		nvps.add(new BasicNameValuePair("datatype", "json"));
	    	              		nvps.add(new BasicNameValuePair("sign", sign));		
	            		   	// The submit path passes no cookies, so the post carries only these
	            		   	// parameters.
	            		   	publishAsk(nvps, null);
                		  }
                 	  }
                });
           }
        }
        
    }
	
	@Override
	public void onResume() { 
	  super.onResume(); 
	  // This call and the one in onPause keep the analytics agent's session tracking in step with
	  // the activity lifecycle.
	  MobclickAgent.onResume(this); 
	} 
	
	@Override
	public void onPause() { 
	  super.onPause(); 
	  MobclickAgent.onPause(this); 
	}  
	
	/** 
	 * 发表提问内容（包括登录和非登录）
	 */ 
	protected void publishAsk(final List<NameValuePair> nvps,final List<Cookie> cookieList){
	    // The post runs off the UI thread, with the button off until its reply is shown.
	    mButtonAskSubmit.setEnabled(false);
	    // Turning the button off before starting the task stops a second tap from sending the same
	    // question twice while a post is pending.
	    new AsyncTask<Void, Void, String>() {
	    	@Override
	    	protected String doInBackground(Void... params) {
	    		return CommonTool.postDataToUrl("http://api.example/api.php", WendaAskActivity.this, nvps, cookieList);
	    	}

	    	@Override
	    	protected void onPostExecute(String strRet) {
	    		// The button is turned back on first, so it works again on every result path,
	    		// including the error returns below.
	    		mButtonAskSubmit.setEnabled(true);
	    		F.out("服务器返回信息===="+strRet);
	    		// A null from judgeNetworkError is taken to mean strRet is a server reply worth
	    		// parsing; anything else goes to the network-error branch.
	    		if(null == CommonTool.judgeNetworkError(strRet)) {
	    	
	    			try {
	    				JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);
	    				if ((jsonobjSaveNoLogin != null) && !jsonobjSaveNoLogin.isNull("status") && !jsonobjSaveNoLogin.isNull("msg"))				 
	    				{
	    					String strMsg = jsonobjSaveNoLogin.getString("msg");		
	    					F.out("打印==="+strMsg);	
	    					int intFlag = jsonobjSaveNoLogin.getInt("status");
	    					// Status 0 means the server refused the question: its msg is shown,
	    					// the text is kept and the box gets focus again. Any other status
	    					// counts as success.
	    					if(intFlag == 0) {
	    						CommonTool.showToastLongTip(WendaAskActivity.this, strMsg);
	    						mEditTextAskContent.requestFocus();
	    						return;
	    					}else {
	    						CommonTool.showToastLongTip(WendaAskActivity.this, "发表提问成功");
	    						// finish() does not return here, so the keyboard-hiding and
	    						// text-clearing code after the try block still runs on this
	    						// success path.
	    						finish();
	    					}
	    				}
	    				else {
	    					// A reply without status or msg is not taken as sent; the question stays in the box.
	    					CommonTool.showToastLongTip(WendaAskActivity.this, "系统忙，请稍后再试！");
	    					return;
	    				}
	    			}catch(JSONException jsonException) {
	    				 Log.e(WendaQuestionListActivity.class.getName(), jsonException.getMessage(), jsonException);
	    				 CommonTool.showToastLongTip(WendaAskActivity.this, "系统忙，请稍后再试！");
	    				 return;
	    			}
	    		}
	    		else {
	    			// A failed post keeps the question in the box.
	    			CommonTool.showToastLongTip(WendaAskActivity.this, "NETWORK_NOT_CONNECT".equals(strRet) ? "没有网络连接，请设置网络后重试" : "提交出现异常，请重试");
	    			return;
	    		}
	    
	    		//收起输入键盘
	    		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
	    		// Only the success path reaches this point, because every failure branch above
	    		// returns first.
	    		imm.hideSoftInputFromWindow(mEditTextAskContent.getWindowToken(), 0); 
	    
	    		//清空提问内容文本框，为下次提问做准备
	    		mEditTextAskContent.setText("");
	    	}
	    }.execute();

	}
}
