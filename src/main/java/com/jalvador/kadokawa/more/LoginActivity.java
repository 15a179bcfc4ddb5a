/*
 * Shows a login form and signs the user in against the Jalvador client. A tap on the login button
 * checks that both fields are non-empty, shows a progress dialog and runs `Login` on a worker
 * thread. The result is handled on the UI thread through `_handler`. On success the username,
 * password and a semicolon-joined cookie string are written to the "Settings" preferences.
 * `MoreActivity` later reads that COOKIES value to decide whether the user is logged in. When the
 * activity was started with an ACTION_TYPE extra, it reports RESULT_OK before finishing.
 */
package com.jalvador.kadokawa.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.User;

public class LoginActivity extends Activity{
	EditText 		txtUserName,txtPassword;
	Button			btnLogin,btnCancel;
	ImageButton     imagepre;
	/**
	 * Captured in `onClick` before the worker starts, then read again by the posted runnable when
	 * saving to preferences.
	 */
	String          strUserName=null,strPassword=null;
	/**
	 * Written by the worker thread and read only inside the runnable it posts to the UI thread.
	 */
	User			loginResult=null;
	Jalvador			jalvador=new Jalvador();
	/**
	 * Built with the activity on the main thread, so every posted runnable runs on the UI thread.
	 */
	private Handler _handler = new Handler();
	/**
	 * Stays false unless the extras carry a non-null ACTION_TYPE; it only decides whether
	 * `setResult` is called.
	 */
	private boolean isForResult = false;
	
	ProgressDialog login_ProgressDialog=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.loginlayout);
     
      Log.d("Shopexlog","location begin:");
      Bundle bd = this.getIntent().getExtras();
      if(bd != null){
    	  // Only whether the extra is present matters; its value is never compared.
    	  String action_type = this.getIntent().getExtras().getString("ACTION_TYPE");
    	  if(action_type != null){
    		  isForResult = true;
    	  }
    	  else{
    		  isForResult = false;
    	  }
      }
      // One dialog is reused for every attempt: it is shown before the worker starts and hidden on
      // each outcome path.
      login_ProgressDialog=JalvadorUtil.createProgressDialog(LoginActivity.this,"登录中","请稍候……", false);
      
      /**
       * 登录username
       */
      txtUserName=(EditText)findViewById(R.id.txtUserName);
      
      /**
       * 登录password
       */
      txtPassword=(EditText)findViewById(R.id.txtPassword);
      
      /**
       * 登录按钮
       */
      btnLogin=(Button)findViewById(R.id.btnLogin);
      /**
       * 登录按钮事件
       */
      btnLogin.setOnClickListener(new Button.OnClickListener(){
        public void onClick(View v){
        	// Trimmed, so input that is only spaces counts as empty and leads to the prompt in the
        	// else branch.
        	strUserName=txtUserName.getText().toString().trim();
          	strPassword=txtPassword.getText().toString().trim();
        	if(strUserName.length()>0&&
           		strPassword.length()>0){
           	
           		login_ProgressDialog.show();
           		
        		// The network login runs off the main thread; everything that touches views goes
        		// back through `_handler.post`.
        		Thread t1 =new Thread(){
        		
        			public void run(){
        				try{
        					loginResult=jalvador.Login(strUserName,strPassword);
        					// Logs the cookie count, using 0 when the list is null.
        					Log.d("Shopexlog","login:"+(loginResult.getCookies()==null?0:loginResult.getCookies().size()));
        					_handler.post(new Runnable(){
                    			public void run(){
                    				if(loginResult!=null)
                    				{
                    					// A non-empty server error message wins: it is shown and
                    					// the user stays on the form.
                    					if(loginResult.getErrorMsg()!=null&&loginResult.getErrorMsg()!="")
                    					{
                        					new AlertDialog.Builder(LoginActivity.this).setTitle("温馨提示").setMessage(loginResult.getErrorMsg()).setPositiveButton("确定",null).show();
                        					login_ProgressDialog.hide();
                        				}
                    					else
                    					{
                    						if(loginResult.getUrl()!="")
                    						{
                   						
                    							SharedPreferences settings =getSharedPreferences("Settings",MODE_PRIVATE);
                    	                
                    							// Joins the cookies with ";" and adds no trailing
                    							// separator. For example, ["a=1","b=2"] becomes
                    							// "a=1;b=2", and an empty list gives "", which
                    							// `MoreActivity.checkLogin` treats as logged out.
                    							String cookies="";
                    							for(int i=0; i<loginResult.getCookies().size();i ++){
                        							cookies=cookies+loginResult.getCookies().get(i);
                        							if(i!=loginResult.getCookies().size()-1){
                       								cookies+=";"; 
                        							}
                        						}
                    						// `commit` writes synchronously. The stored COOKIES
                    						// string is what `MoreActivity` checks and sends when
                    						// syncing the cart.
                    						settings.edit().putString("username", strUserName).putString("password", strPassword)
                    						.putString("COOKIES", cookies)
                    						.commit();
                    						
                    						login_ProgressDialog.hide();
                    						new AlertDialog.Builder(LoginActivity.this).setTitle("温馨提示").setMessage("登录成功").setPositiveButton("确定",new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog,
														int which) {
													Log.d("Shopexlog", "isForResult:"+isForResult);
													// RESULT_OK is set only for callers that passed
													// ACTION_TYPE; in both branches the activity
													// finishes.
													if(isForResult){
														setResult(RESULT_OK);
														finish();
													}
													else{
														finish();
													}
													
												}
                    						}).show();
                    						
                    					}
                    				}
                    				}
                    				else
                    				{
                    					new AlertDialog.Builder(LoginActivity.this).setTitle("温馨提示").setMessage("网络错误，请检查网络！").setPositiveButton("确定",null).show();
                    					login_ProgressDialog.hide();
                    				}
                    			}
                    		});
        				}catch(JalvadorException e){
        					// On a client exception, the network error is shown through
        					// `JalvadorUtil` with the handler, and the dialog is hidden on the UI
        					// thread.
        					e.printStackTrace();
        					JalvadorUtil.showNetworkError(LoginActivity.this, _handler);
        					_handler.post(new Runnable(){
                    			public void run(){
                    				login_ProgressDialog.hide();
                    			}
                    		});
        				}
        			}
        		};
        		t1.start();
           	
             }
        	else
           	{
        		new AlertDialog.Builder(LoginActivity.this).setTitle("温馨提示").setMessage("请完整输入用户名密码").setPositiveButton("确定",null).show();
           	}
       }
       
    });
     
      /**
       * 取消按钮
       */
    btnCancel = (Button) findViewById(R.id.btnCancel);
    /**
     * 取消按钮事件
     * 实现退出当前activity
     */
    btnCancel.setOnClickListener(new Button.OnClickListener(){
      public void onClick(View v){
          // Finishes without `setResult`, so a caller waiting for a result gets RESULT_CANCELED.
          LoginActivity.this.finish();
      }
    });
    
    /*
     * 标题层
     */
    View head_line = this.findViewById(R.id.head_line); 
  	TextView textNewsHead = (TextView)head_line.findViewById(R.id.textNewsHead);
  	textNewsHead.setText("登录"); 
  	
  	imagepre=(ImageButton)findViewById(R.id.imagepre);
  	imagepre.setVisibility(View.VISIBLE);
  	imagepre.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}});
      
 }
}
