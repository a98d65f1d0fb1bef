/*
 * Shows a four-column grid of chat extras in a LinearLayout, starting with two fixed entries built
 * from drawables and strings. Every constructor routes through init, which inflates
 * common_chatmenu_gridview, makes it the only child, creates menuList and the adapter, and then
 * fills and wires the grid. Both menuList and the adapter receive the same items, so their order
 * stays in step. Taps reach the listener as a position only.
 */
package com.quavidor.bangbang.view.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.ChatMenuGridAdapter;
import com.quavidor.bangbang.entity.ChatMenuEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ChatMenuView extends LinearLayout 
{
	private Context mContext;
	
	private View mRootView;
	
	private GridView mGridView;
	
	private ChatMenuGridAdapter gridAdapter;
	
	private OnGridItemClickListener onGridItemClickListener;
	
	private List<ChatMenuEntity> menuList;
	
	public ChatMenuView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public ChatMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ChatMenuView(Context context) 
	{
		super(context);
		init(context);
	}
	
	public View findViewByMenuViewId(int id)
	{
		return mRootView.findViewById(id);
	}
	
	private void init(Context context)
	{
		mContext = context;
		mRootView = inflate(mContext, R.layout.common_chatmenu_gridview, null);
		removeAllViews();
		addView(mRootView);
		
		mGridView = (GridView) findViewByMenuViewId(R.id.chatmenu_gridview);
		// menuList must exist before initGridViewData adds the two default entries to it.
		menuList=new ArrayList<ChatMenuEntity>();
		gridAdapter = new ChatMenuGridAdapter(mContext);
		
		initGridViewData();
	}
	
	private void initGridViewData() 
	{
		// Default entries are added in a fixed order: the image entry first, reported on click as
		// position 0, then the camera entry as position 1.
		ChatMenuEntity menu=new ChatMenuEntity();
		menu.setImgResourceId(R.drawable.ic_chat_plusbar_pic_normal);
		menu.setName(mContext.getString(R.string.chat_image));
		menu.setNewApp(false);
		menuList.add(menu);
		
		ChatMenuEntity menu2=new ChatMenuEntity();
		menu2.setImgResourceId(R.drawable.ic_chat_plusbar_camera_normal);
		menu2.setName(mContext.getString(R.string.chat_picture));
		menu2.setNewApp(false);
		menuList.add(menu2);
		
		// The adapter gets both defaults in one call, after both are in menuList.
		gridAdapter.addAll(menuList);
		
		mGridView.setNumColumns(4);
		mGridView.setAdapter(gridAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Clicks that arrive before a listener is set are dropped.
				if (onGridItemClickListener != null) 
				{
					onGridItemClickListener.onItemClick(position);
				}
			}
			
		});
	}
	
	/**
	 * Adds to menuList and to the adapter together so the two keep the same order.
	 */
	public void addMenuItem(ChatMenuEntity menu)
	{
		menuList.add(menu);
		gridAdapter.add(menu);
	}
	
	public void setOnGridItemClickListener(OnGridItemClickListener listener)
	{
		this.onGridItemClickListener = listener;
	}
	
	public interface OnGridItemClickListener
	{
		public void onItemClick(int postion);
	}
}
