/*
 * Wraps a four-column GridView, inflated from common_appcenter_gridview, inside a LinearLayout and
 * fills it through an AppCenterGridAdapter. All three constructors call init, which inflates the
 * layout, makes it the only child, finds the grid and creates the adapter before wiring up the
 * grid. Items are added, deduplicated or cleared only through the adapter that the grid reads.
 * Taps and long presses go to the listener set last, as bare positions.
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
import com.quavidor.bangbang.adapter.AppCenterGridAdapter;
import com.quavidor.bangbang.entity.AppEntity;

import java.util.List;

@SuppressLint("NewApi")
public class AppGridView extends LinearLayout
{
	private Context mContext;

	private View mRootView;

	private GridView mGridView;

	private AppCenterGridAdapter gridAdapter;

	private OnGridItemClickListener onGridItemClickListener;

	public AppGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public AppGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public AppGridView(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * Looks up ids inside the inflated layout rather than in this view, so it works only after
	 * init has set mRootView.
	 */
	public View findViewByMenuViewId(int id)
	{
		return mRootView.findViewById(id);
	}

	private void init(Context context)
	{
		mContext = context;
		// A null root returns the layout unattached; removeAllViews then clears any children so
		// the inflated layout becomes this view's only child.
		mRootView = inflate(mContext, R.layout.common_appcenter_gridview, null);
		removeAllViews();
		addView(mRootView);

		// The cast expects appcenter_gridview in the layout to be a GridView.
		mGridView = (GridView) findViewByMenuViewId(R.id.appcenter_gridview);
		gridAdapter = new AppCenterGridAdapter(mContext);

		initGridViewData();
	}
	
	private void initGridViewData()
	{
		mGridView.setNumColumns(4);
		mGridView.setAdapter(gridAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Clicks that arrive before a listener is set are dropped.
				if (onGridItemClickListener != null)
				{
					onGridItemClickListener.onItemClick(position);
				}
			}

		});

		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (onGridItemLongClickListener != null)
				{
					onGridItemLongClickListener.onItemLongClick(position);
				}
				// Returning true consumes the long press even when no listener is set, so no
				// ordinary click follows it.
				return true;
			}
		});
	}

	/**
	 * Appends the entity only if no current item equals it. The loop leaves i equal to getCount()
	 * exactly when no match was found: with three items and no match, i ends at 3 and the entity
	 * is added.
	 */
	public void addAppItem(AppEntity entity)
	{
		int i;
		List<AppEntity> ae = gridAdapter.getAllData();
		for (i = 0; i < gridAdapter.getCount(); ++i)
		{
			if (entity.equals(ae.get(i)))
			{
				break;
			}
		}
		if (i == gridAdapter.getCount())
		{
			gridAdapter.add(entity);
		}

	}
	
	/**
	 * Uses the same duplicate check but inserts at the given position, which is passed straight to
	 * the adapter.
	 */
	public void addAppItem(int position , AppEntity entity)
	{
		int i;
		List<AppEntity> ae = gridAdapter.getAllData();
		for (i = 0; i < gridAdapter.getCount(); ++i)
		{
			if (entity.equals(ae.get(i)))
			{
				break;
			}
		}
		if (i == gridAdapter.getCount())
		{
			gridAdapter.add(position, entity);
		}

	}
	public void removeAllItem()
	{
		gridAdapter.clear();
	}
	/**
	 * Unlike the single-item addAppItem methods, addAppToHead and the list form below do no
	 * duplicate check here.
	 */
	public void addAppToHead(AppEntity entity)
	{
		gridAdapter.addHead(entity);
	}

	public void addAppItem(List<AppEntity> entitys)
	{
		gridAdapter.addAll(entitys);
	}

	public List<AppEntity> getAllApp()
	{
		return gridAdapter.getAllData();
	}

	public AppCenterGridAdapter getAdapter()
	{
		return gridAdapter;
	}

	public void setOnGridItemClickListener(OnGridItemClickListener listener)
	{
		this.onGridItemClickListener = listener;
	}

	public interface OnGridItemClickListener
	{
		public void onItemClick(int postion);
	}
	
	private OnGridItemLongClickListener onGridItemLongClickListener;

	public void setOnGridItemLongClickListener(OnGridItemLongClickListener onGridItemLongClickListener) 
	{
		this.onGridItemLongClickListener = onGridItemLongClickListener;
	}

	public interface OnGridItemLongClickListener 
	{
		public void onItemLongClick(int postion);
	}
}
