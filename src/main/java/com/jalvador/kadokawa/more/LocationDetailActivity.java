/*
 * Shows one delivery address for editing, or a blank one for adding, and saves it through the
 * Jalvador client. Three spinners load regions in cascade: provinces at start, then cities for the
 * chosen province, then zones for the chosen city. Each load runs on its own worker thread and
 * posts UI work back through _handler. The region lists, name arrays and selected* fields are
 * shared between those threads and the listeners. Saving validates the form, copies values into
 * address, builds the area string from the selected regions, then calls addAddr or modifyAddr on a
 * worker thread.
 */
package com.jalvador.kadokawa.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.Address;
import com.jalvador.kadokawa.pojo.OperResult;
import com.jalvador.kadokawa.pojo.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Not every form field is bound at once: the text views are looked up after the save listener is
 * attached, which works because the listener reads them only when clicked.
 */
public class LocationDetailActivity extends Activity {
	TextView textNewsHead,txtName,txtMobile,txtPhone,txtZip,txtArea,txtAddress,txtAddressID,txtMemberId;
	Jalvador jalvador =new Jalvador();
	/**
	 * Created while the activity is built on the main thread, so every Runnable posted to it runs
	 * on the main thread.
	 */
	private Handler _handler = new Handler();
	Address address=null;
	OperResult result;
	ProgressDialog operdialog = null,loadingdialog=null;
	private boolean isEdit;
	long addressId ,memberId;
	/**
	 * The str* fields hold the values loaded in onCreate, or null for a new address. strProName,
	 * strCityName and strZoneName hold the parsed area names used to preselect the spinners; left
	 * empty, they match no region, so nothing is preselected.
	 */
	String strName,strMobile,strPhone,strZip,strArea,strAddress,strZoneRegionID,strProName="",strCityName="",strZoneName="";
	Spinner spinnerProvince,spinnerCity,spinnerZone;
	ArrayAdapter<String> adapterPro , adapterCity , adapterZone;
	String[] strPro,strZone,strCity;
	/**
	 * Set by the spinner listeners and read by the save handler to build the area string.
	 */
	public String selectedProName,selectedCityName,selectedZoneName,selectedZoneID;
	private Context context;
	/**
	 * Each fetch replaces these lists. strPro, strCity and strZone are built from them in the same
	 * order, so a spinner position indexes both the array and the list.
	 */
	List<Region> listPro=new ArrayList<Region>(),listCity=new ArrayList<Region>(),listZone=new ArrayList<Region>();
	boolean isChange =false;
	/**
	 * Index of the city to preselect, or -1 for none. It is written on the province worker thread
	 * and read in the Runnable that thread posts.
	 */
	int spinnerCityselecteItem=-1;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locationdetail);
        
        // Both dialogs are created once and reused through show and dismiss for every request.
        operdialog=JalvadorUtil.createProgressDialog(this,"处理中","请稍候...",false);
        loadingdialog=JalvadorUtil.createProgressDialog(this,"","数据载入中，请稍候...",false);
        
        this.context=this;
        // isEdit is true only when an Address extra was supplied.
        if(getIntent().getExtras()!=null && getIntent().getExtras().get("Address")!=null){
        	this.address=(Address)getIntent().getExtras().get("Address");
        	isEdit=true;
        }else{
        	isEdit=false;
        }
        textNewsHead=(TextView) findViewById(R.id.textNewsHead);
        textNewsHead.setText("地址明细");
        ImageButton imagepre=(ImageButton)findViewById(R.id.imagepre);
		imagepre.setVisibility(View.VISIBLE);
		imagepre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageButton imagenext=(ImageButton)findViewById(R.id.imagenext);
		imagenext.setVisibility(View.VISIBLE);
		imagenext.setImageResource(R.drawable.save);
		// Checks run in order: name, then mobile or phone, then zip, then street address. A failed
		// check shows a prompt and sends nothing. Fields checked before the failing one have
		// already been copied into address, so a later successful save carries them.
		imagenext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.d("Shopexlog","Receive Name: "+ txtName.getText());
				if(txtName.getText().toString().trim().equals("")){
					Log.d("Shopexlog"," Empty Receive Name: "+ txtName.getText());
					new AlertDialog.Builder(LocationDetailActivity.this).setTitle("温馨提示").setMessage("收货人必须填写！").setPositiveButton("确定", null).show();
				}else{
				// Each field that passes is written into address and sets isChange, which decides
				// whether the worker thread sends anything.
				if(txtName.getText().toString()!=strName){
					address.setName(txtName.getText().toString());
					isChange =true;
				}
				// Passes when at least one of mobile or phone has text.
				if(txtMobile.getText().toString().trim().equals("") && txtPhone.getText().toString().equals("")){
					Log.d("Shopexlog"," Empty Receive Name: "+ txtName.getText());
					new AlertDialog.Builder(LocationDetailActivity.this).setTitle("温馨提示").setMessage("联系电话和联系手机必须填写一项!").setPositiveButton("确定", null).show();
				}else{
				if(txtMobile.getText().toString() != strMobile){
					address.setMobile(txtMobile.getText().toString());
					isChange =true;
				}if(txtPhone.getText().toString()!= strPhone){
					address.setTel(txtPhone.getText().toString());
					isChange =true;
				}
				
				// Builds the same format that onCreate parses. For example, the names P, C and Z
				// with zone id 42 give "mainland:P/C/Z:42".
				if(strZoneRegionID!=selectedZoneID){
					String area="mainland:"+selectedProName+"/"+selectedCityName+"/"+selectedZoneName+":"+selectedZoneID;
					address.setArea(area);
					isChange =true;
				}
				
				if(txtZip.getText().toString().trim().equals("")){
					Log.d("Shopexlog"," Empty Receive Name: "+ txtName.getText());
					new AlertDialog.Builder(LocationDetailActivity.this).setTitle("温馨提示").setMessage("邮政编码必须填写！").setPositiveButton("确定", null).show();
				}else{
				if(txtZip.getText().toString() != strZip){
					address.setZip(txtZip.getText().toString());
					isChange =true;
				}if(txtAddress.getText().toString().trim().equals("")){
					Log.d("Shopexlog"," Empty Receive Name: "+ txtName.getText());
					new AlertDialog.Builder(LocationDetailActivity.this).setTitle("温馨提示").setMessage("地址必须填写！").setPositiveButton("确定", null).show();
				}else{
				if(txtAddress.getText().toString() != strAddress){
					address.setAddr(txtAddress.getText().toString());
					isChange =true;
				}
				// Shown on the main thread before the worker starts; the worker's finally block
				// dismisses it.
				operdialog.show();
				Thread t1=new Thread()
		        {
		    		public void run(){
		    			try{
		    				SharedPreferences sharedSettings = getSharedPreferences("Settings", MODE_PRIVATE);
		    				String strToken = sharedSettings.getString("COOKIES", "");
		    				// If no field was marked changed, no request is sent and only the
		    				// progress dialog is dismissed.
		    				if(isChange){
		    					try {
			    					// An addr_id of 0 marks an address created in onCreate, so it
			    					// is added; any other id is modified.
			    					if(address.getAddr_id()!=0){
			    						result=jalvador.modifyAddr(strToken, address);
			    					}else{
			    						result=jalvador.addAddr(strToken, address);
			    					}
								} catch (JalvadorException e) {
									Log.d("Shopexlog","Update or Insert Address exception: "+e.toString());
									e.printStackTrace();
								}
								new AlertDialog.Builder(LocationDetailActivity.this).setTitle("温馨提示").setMessage("操作成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int arg1) {
										Intent intent=new Intent();
										intent.putExtra("Address",address);
										setResult(RESULT_OK,intent);
										finish();
								}}); 
								// The worker cannot touch dialogs, so the outcome is reported from
								// the main thread.
								_handler.post(new Runnable() {
									public void run(){ 
										// result stays null when the JalvadorException above was
										// caught, so a null here is reported as a network error
										// instead of success.
										if(result!=null ){
									     	Log.d("Shopexlog", "Updte Callback :" );
									     	new AlertDialog.Builder(LocationDetailActivity.this).setTitle("温馨提示").setMessage("操作成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int arg1) {
												// Sets RESULT_OK, without an Intent, for the
												// activity that started this one.
												setResult(RESULT_OK);
												finish();
										}}).show();
										}else{
											new AlertDialog.Builder(LocationDetailActivity.this).setTitle("温馨提示").setMessage("网络错误，请检查网络！").setPositiveButton("确定", null).show();
										}
								}});
		    				}
		    			}catch(Exception e){
		    				Log.d("Shopexlog", e.toString());
		    				e.printStackTrace();
		    				
		    			}finally{
		    				// The progress dialog is dismissed in finally, so it closes even
		    				// when the request throws. It is posted to the Handler because dialogs
		    				// must be touched on the main thread.
		    				_handler.post(new Runnable() {
								public void run() {
									operdialog.dismiss();
								}
		    				});
		    			}
		            }
		    	};
		    	t1.start();
				}
				}
				}
				}
			}});
		
		txtName=(TextView)findViewById(R.id.txtUserName);
		txtMobile=(TextView)findViewById(R.id.txtMobile);
		txtPhone=(TextView)findViewById(R.id.txtPhone);
		txtZip=(TextView)findViewById(R.id.txtZip);
		txtAddress=(TextView)findViewById(R.id.txtAddress);
				
        /** Get Province data */
        InitSpinner();
        
        // These fields are filled after InitSpinner has started its thread. The province Runnable
        // is posted to the main thread, which is still busy running onCreate, so it runs only
        // after onCreate returns and sees the parsed strProName.
        if(address!=null){
			strName=address.getName();
			addressId=address.getAddr_id();
			memberId= address.getMember_id();
			strMobile=address.getMobile();
			strPhone=address.getTel();
			strZip=address.getZip();
			strAddress=address.getAddr();
			//area  format：  mainland:广东省/广州市/东莞市:181868
			if(address.getArea()!=null && !address.getArea().equals("")){
				// For "mainland:P/C/Z:181868", split(":") gives [mainland, P/C/Z, 181868]: index 2
				// is the zone id, and index 1 split on "/" gives P, C and Z. A value with fewer
				// parts throws here.
				strZoneRegionID=address.getArea().split(":")[2];
				strProName= address.getArea().split(":")[1].split("/")[0];
				strCityName=address.getArea().split(":")[1].split("/")[1];
				strZoneName=address.getArea().split(":")[1].split("/")[2];
			}

         	txtName.setText(strName);
			txtMobile.setText(strMobile);
			txtPhone.setText(strPhone);
			txtZip.setText(strZip);
			txtAddress.setText(strAddress);
			
        }else{
        	// The zero id makes the save handler call addAddr.
        	address=new Address();
        	address.setAddr_id(0);
        	strProName="";
			strCityName="";
			strZoneName="";
        }
    }
    
    /**
     * Fetches the top-level regions with getRegion(null, null) off the main thread, then fills the
     * province spinner on the main thread. The listener is attached before setSelection, so it
     * loads the cities for whichever province becomes selected.
     */
    private void InitSpinner(){

        spinnerProvince = (Spinner)findViewById(R.id.spinneProvince);
           
        spinnerCity= (Spinner)findViewById(R.id.spinneCity);
           
        spinnerZone = (Spinner)findViewById(R.id.spinneZone);
        loadingdialog.show();       
        Thread t1=new Thread()
        {
    		public void run(){
    			try{
    				listPro=jalvador.getRegion(null, null);
    				 _handler.post(new Runnable() {
        				public void run(){
        					int selecteItemPro =-1;
        					if(listPro.size()>0){
        						strPro = new String[listPro.size()];
        						for(int i=0;i<=listPro.size()-1 ;i++){
        							strPro[i] =listPro.get(i).getLocal_name();
        							Log.d("Shopexlog"," Province strProName :" +strProName);
    								Log.d("Shopexlog"," Province selectedProname :" +listPro.get(i).getLocal_name());
        							// Names are compared after trimming. If several provinces
        							// match, the last index wins. For example, strProName " P"
        							// matches a region named "P".
        							if(strProName.trim().equals(listPro.get(i).getLocal_name().trim())){
        								selecteItemPro=i;
        								Log.d("Shopexlog"," selecteditem :" +String.valueOf(i));
        							}
        						}
        					}
        					adapterPro=new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,strPro);
        					adapterPro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        					spinnerProvince .setAdapter(adapterPro);
               
        					spinnerProvince .setOnItemSelectedListener( new SpinnerProSelectedListener());
        					spinnerProvince .setVisibility(View.VISIBLE);
        					Log.d("Shopexlog","Province selecteditem :" +String.valueOf(selecteItemPro));
        					if(selecteItemPro>-1){
        						spinnerProvince.setSelection(selecteItemPro,true);
        					}
				}});
    			}catch(JalvadorException e){
    				e.printStackTrace();
    				// Runs on the worker thread; the Handler is passed so the error can be shown
    				// on the main thread.
    				JalvadorUtil.showNetworkError(LocationDetailActivity.this, _handler);
    			}finally{
    				// The loading dialog is dismissed whether or not the province fetch failed.
    				_handler.post(new Runnable() {
						public void run() {
							loadingdialog.dismiss();
						}
    				});
    			}
            }
    	};
    	t1.start();
   }
    
    /**
     * Loads the zones for the selected city and fills the zone spinner.
     */
    class SpinnerCitySelectedListener implements OnItemSelectedListener {
        
       public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
    	    // strCity was built in the same order as the
    	    // adapter, so the index maps directly to a name.
    	    selectedCityName = strCity[position];
    	    loadingdialog.show();
    	    Thread t1=new Thread()
            {
        		public void run(){
            					int selecteItem=-1;
            					for(int i=0;i<=listCity.size()-1 ;i++){
    								if(listCity.get(i).getLocal_name().equals(selectedCityName)){
    									try {
											// The city's region_id becomes the parent id, with "2"
											// as the second argument, just as "1" is used for
											// cities.
											listZone=jalvador.getRegion(String.valueOf(listCity.get(i).getRegion_id()), "2");
											strZone = new String[listZone.size()];
											for(int j=0;j<=listZone.size()-1 ;j++){
												strZone[j] =listZone.get(j).getLocal_name();
												Log.d("Shopexlog","Selected ZoneName:"+strZoneName);
												Log.d("Shopexlog","strZoneName:"+ listZone .get(j).getLocal_name());
												// Exact match without trimming, unlike provinces.
												// The last matching zone index is the one
												// preselected.
												if(strZoneName.equals(listZone .get(j).getLocal_name())){
													selecteItem =j;
												}
											}
											
											// The zones are fetched on this worker thread; the spinner is set on the
											// main thread through the Handler.
											final int selecteZone=selecteItem;
											_handler.post(new Runnable() {
												public void run(){
													adapterZone=new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,strZone);
													adapterZone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
													spinnerZone .setAdapter(adapterZone);
													spinnerZone .setOnItemSelectedListener( new SpinnerZoneSelectedListener());
													if(selecteZone>-1){
														spinnerZone.setSelection(selecteZone,true);
													}
											}});
											// Stops at the first city with the selected name. The
											// finally block still posts the dialog dismissal
											// before the loop exits.
											break;
										} catch (JalvadorException e) {
											Log.d("Shopexlog", e.toString());
											e.printStackTrace();
										}finally{
											_handler.post(new Runnable() {
												public void run() {
													loadingdialog.dismiss();
												}
											 });
										
										}
    								}
    							}
        		}
        	};
        	t1.start();

       }
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    }

    /**
     * Loads the cities for the selected province and fills the city spinner, whose listener then
     * loads the zones.
     */
    class SpinnerProSelectedListener implements OnItemSelectedListener {
        
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
        	    selectedProName = strPro[position];
        	    Log.d("Shopexlog","Province Spinner selected name : "+ selectedProName);
        	    loadingdialog.show();
        	    Thread t1=new Thread()
				{
        		  public void run(){
        		  try {
        			  for(int i=0;i<=listPro.size()-1 ;i++){
        				  if(listPro.get(i).getLocal_name().equals(selectedProName)){
        					   listCity=jalvador.getRegion(String.valueOf(listPro.get(i).getRegion_id()),"1");
        					   strCity = new String[listCity.size()];
        					   // Reset before scanning, so an index found for an earlier province
        					   // is not applied to this one.
        					   spinnerCityselecteItem=-1;
        					   Log.d("Shopexlog", "City Spinner List Size "+String.valueOf(listCity.size()));
        					   for(int j=0;j<=listCity.size()-1 ;j++){
        						   strCity[j] =listCity.get(j).getLocal_name();
        						   Log.d("Shopexlog"," City Name :"+strCityName);
								   Log.d("Shopexlog"," City selectedCityname :" +listCity.get(j).getLocal_name());
        						   // The last city whose name equals strCityName is the one
        						   // preselected.
        						   if(strCityName.equals(listCity.get(j).getLocal_name())){
        							   spinnerCityselecteItem =j;
        						   }
        					   }
        				  }
        			  }
        			 
        			  // Posted after the loop, once listCity, strCity and spinnerCityselecteItem
        			  // are set for the matching province.
        			  _handler.post(new Runnable() {
        				 public void run(){
        	
        					adapterCity=new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,strCity);
        					adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        					spinnerCity .setAdapter(adapterCity);
        					spinnerCity .setOnItemSelectedListener( new SpinnerCitySelectedListener());
        					if(spinnerCityselecteItem>-1){
        						spinnerCity.setSelection(spinnerCityselecteItem,true);
        					}
        			  }});
        		  }catch (JalvadorException e) {
     					Log.d("Shopexlog", e.toString());
     					e.printStackTrace();
     				}finally{
     					_handler.post(new Runnable() {
     						public void run() {
     							loadingdialog.dismiss();
     						}
     			 	});
     				
     			}
        		  
        		  }
        	  
        	  };
        	  t1.start();
         }
       public void onNothingSelected(AdapterView<?> arg0) {
       }
    }
   
    class SpinnerZoneSelectedListener implements OnItemSelectedListener {
        
        /**
         * Records the zone name, then finds its region_id in listZone, stopping at the first
         * match. selectedZoneID is what the save handler compares with strZoneRegionID and writes
         * into the area string.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
        	selectedZoneName = strZone[position];
        	for(int j=0;j<=listZone.size()-1 ;j++){
			   if(selectedZoneName== listZone.get(j).getLocal_name()){
				   selectedZoneID =String.valueOf( listZone.get(j).getRegion_id());
				   break;
			   }
		   }
        
         }
       public void onNothingSelected(AdapterView<?> arg0) {
       }
    }

}
