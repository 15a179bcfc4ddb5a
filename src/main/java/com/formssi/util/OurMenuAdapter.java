/*
 * Backs the tab bar's GridView. Each cell is drawn from the OurMenuItem at its position, and the
 * item's selected flag picks the second icon, white text and the pressed background. SetFocus
 * moves that flag. The adapter keeps no selected index of its own, so the items' flags are the
 * only selection state, read on every redraw.
 */
package com.formssi.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.OurMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar's cells: icon and text, the selected one highlighted.
 */
public class OurMenuAdapter extends BaseAdapter {
	/**
	 * Collects every row view this adapter has returned. It is read only for the count
	 * logged in SetFocus.
	 */
	List<View> holders=new ArrayList<View>();
	private Context mContext;
	private List<OurMenuItem> menuData;		
	private LayoutInflater mInflater;
	
	/**
	 * Shared fields that every getView call overwrites. They hold only the views of the cell drawn
	 * last and are not per-row holders.
	 */
	ImageView img_menuitem;//图片
	TextView tv_menuitem;//文字
 
	public OurMenuAdapter(Context c,List<OurMenuItem> mData) {
		mContext = c;
		menuData=mData;
		mInflater=LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return menuData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return menuData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Positions serve as ids because the items carry none.
		return arg0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		  
		if(v==null){
			// Inflated without a parent, so the layout params on the XML root are not applied.
			v=mInflater.inflate(R.layout.ourmenuitem, null);
		}
		// The contains check keeps a recycled convertView from being added twice.
		if(!holders.contains(v)){
			holders.add(v);
		}				
		// Looked up on every call because the shared fields are reassigned for each cell.
		img_menuitem=(ImageView) v.findViewById(R.id.img_menuitem);
		tv_menuitem=(TextView) v.findViewById(R.id.tv_menuitem);
		
		OurMenuItem item=menuData.get(position);				
		if(item.isSelected()){
			img_menuitem.setImageResource(item.getMenuImagePath2());
			tv_menuitem.setTextColor(Color.WHITE);
			// Only positions 0 and 1 get a background. A row at any other position keeps
			// whatever background its view already had.
			switch(position){
			case 0:
				v.setBackgroundResource(R.drawable.listitem6press);
				break;
			case 1:
				v.setBackgroundResource(R.drawable.listitem7press);
				break;
			}
		}
		else{
			img_menuitem.setImageResource(item.getMenuImagePath());
			tv_menuitem.setTextColor(Color.GRAY);
			switch(position){
			case 0:
				v.setBackgroundResource(R.drawable.listitem6);
				break;
			case 1:
				v.setBackgroundResource(R.drawable.listitem7);
				break;
			}
		}
		
		// Set after the branch, so the label is the same in both states.
		tv_menuitem.setText(item.getMenuText());
		
		return v;
	}
	/**
	 * Clears every other item, then selects index, so exactly one item ends up selected.
	 * The index must be within menuData. Callers must call notifyDataSetChanged for the
	 * change to be drawn.
	 */
	public void SetFocus(int index){
		Log.d("Shopexlog","index:"+index+",holders:"+holders.size());
		
		// A negative or too-large index throws IndexOutOfBoundsException at menuData.get(index)
		// only after the loop has already cleared every item. For example, with index 7 all five
		// items end up unselected before the throw.
		for(int i=0;i<menuData.size();i++){
			if(i!=index){
				menuData.get(i).setSelected(false);
			}
		}
		menuData.get(index).setSelected(true);
	}
}
