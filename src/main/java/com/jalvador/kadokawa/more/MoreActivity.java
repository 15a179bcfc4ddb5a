/*
 * Drives the "More" menu: a login/logout toggle, the address screen, cart sync and an about
 * dialog. Login state comes only from a non-empty COOKIES entry in the "Settings" preferences,
 * which `LoginActivity` writes. `initView` and `setListener` run in `onCreate` and again in every
 * `onResume`. Because of this, the label and click behaviour pick up a login that happened in
 * `LoginActivity` once the user returns here. Cart sync replaces the local cart table with the
 * server's carts on a worker thread.
 */
package com.jalvador.kadokawa.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.cart.CartDBAdapter;
import com.jalvador.kadokawa.pojo.Cart;

import java.util.List;

public class MoreActivity extends Activity {
	
	/**
	 * `ImageView`s used as tappable buttons.
	 */
	ImageView 	btnLogin,btnAddress,btnSync,btnAbout;
 
	TextView lblLogin;
	
	/**
	 * Used from the sync worker thread; results reach the UI through `_handler`.
	 */
	Jalvador jalvador=new Jalvador();
	private Handler _handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreinfo);
        initView();
        setListener();
        
    }
    
    private void initView(){
    	/*
    	 * 常用控件初始化
    	 */
    	btnLogin = (ImageView)findViewById(R.id.btnLogin);
    	btnAddress = (ImageView)findViewById(R.id.btnAddress);
    	btnSync = (ImageView)findViewById(R.id.btnSync);
    	btnAbout = (ImageView)findViewById(R.id.btnAbout);
    	
    	lblLogin = (TextView)findViewById(R.id.lblLogin);
    	
    	/*
         * 标题层
         */
      	View head_line = this.findViewById(R.id.head_line); 
      	TextView textNewsHead = (TextView)head_line.findViewById(R.id.textNewsHead);
      	textNewsHead.setText("更多"); 	
    }
    
    private void setListener(){  
    	/*
       	 * 登录 button 
       	 */
       	if (!checkLogin())
       	{	btnLogin.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				Intent loginIntent = new Intent(MoreActivity.this,LoginActivity.class);
       				startActivity(loginIntent);
       			}            
                 });
       	}else{
    		lblLogin.setText("注销");
    		btnLogin.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View view) {
    				SharedPreferences settings =getSharedPreferences("Settings",MODE_PRIVATE);
    				// `clear()` removes every key in "Settings", including username, password and
    				// COOKIES, so `checkLogin` then returns false. The label and listener are
    				// swapped right away instead of waiting for `onResume`.
    				settings.edit().clear().commit();
    				lblLogin.setText("登录");
    				btnLogin.setOnClickListener(new View.OnClickListener(){
            			@Override
            			public void onClick(View view) {
            				Intent loginIntent = new Intent(MoreActivity.this,LoginActivity.class);
            				startActivity(loginIntent);
            			}            
                      });
    				
    			}            
    		});
       	}
       	
       	/*
       	 * user address button 
       	 */
       	
       	btnAddress.setOnClickListener(new View.OnClickListener(){
       		@Override
       		public void onClick(View view) {
       			Intent intent = new Intent(MoreActivity.this,LocationActivity.class);
       			// Started with `startActivity`, so no result comes back here.
       			intent.putExtra("ACTION_TYPE", "More");
       			startActivity(intent);
       		}            
         });
       	
       	/*
       	 * sync button 
       	 */
       	btnSync.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				// Without stored cookies, sync opens the login screen instead of contacting
       				// the server.
       				if (!checkLogin()) {
       					startActivity(new Intent(MoreActivity.this,LoginActivity.class));
       				} else {
       					new Thread(){
       						public void run(){
       							try{
       								// The saved cookie string is passed to `getCarts` as the
       								// session.
       								String cookies = getSharedPreferences("Settings", MODE_PRIVATE).getString("COOKIES", "");
       								CartDBAdapter dbAdapter = new CartDBAdapter(MoreActivity.this);
       								List<Cart> carts = jalvador.getCarts(cookies);
       								// The local table is cleared only after `getCarts` returns. A
       								// fetch that throws therefore leaves the existing rows
       								// untouched, and then each server cart is inserted.
       								dbAdapter.deleteAllGoods();
       								for (Cart cart : carts) {
       									dbAdapter.insertOneGoods(cart);
       								}
       								_handler.post(new Runnable(){
       									public void run(){
       										new AlertDialog.Builder(MoreActivity.this).setTitle("温馨提示").setMessage("同步成功").setPositiveButton("确定",null).show();
       									}
       								});
       							}catch(JalvadorException e){
       								// On failure only the stack trace is printed; no dialog is
       								// shown.
       								e.printStackTrace();
       							}
       						}
       					}.start();
       				}
       			}            
                 });
        
       	/*
       	 * about button 
       	 */
       	btnAbout.setOnClickListener(new View.OnClickListener() {
       		public void onClick(View v) {
       			new AlertDialog.Builder(MoreActivity.this).setTitle("关于本软件")
       			.setMessage("示例商城").setPositiveButton("确定",null) 
       			.create() 
       			.show();
       			}
       		}); 
    	
    }
    
    /*
     * 获取登陆信息
     */
    private boolean checkLogin() {
		// Returns true exactly when COOKIES is non-empty; a missing key reads as "".
		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE); 
    	String cookies = settings.getString("COOKIES", ""); 
    	if (!cookies.equals("")){
			return true;
		}
    	else{
			return false;
		}
		
		
	}
    
    @Override
    public void onResume(){
    	// Re-binds views and listeners so that changes made in `LoginActivity` show up after
    	// returning.
    	super.onResume();
    	initView();
        setListener();
    }
}
