/*
 * Shows app entries in a grid and switches every cell among three modes: plain display, a delete
 * mode with a delete button on apps whose client type is not APP_INNER, and a select mode with a
 * checkbox. Selection state lives in selectMap, keyed by grid position. setCheckedStatus fills it
 * from a list of chosen apps, getView reads it to color titles and lock checked boxes, and the
 * click and checked-change listeners write true into it. Callers pick the mode with
 * setOperatorStatus and get taps through OnDeleteListener and OnSelectedListener, using positions
 * that getView stores as tags on each row's views.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.AppEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.lib.BaseArrayListAdapter;

import java.util.HashMap;
import java.util.List;

public class AppCenterGridAdapter extends BaseArrayListAdapter<AppEntity> {
	/**
	 * Overwritten on every getView call with the holder of the row being bound.
	 */
	private Holder holder = null;
	/**
	 * Mode read by getView; starts as TYPE_NORMAL, so no delete buttons or checkboxes show until
	 * setOperatorStatus changes it.
	 */
	private OperatorStatus gridType = OperatorStatus.TYPE_NORMAL;
	private OnDeleteListener onDeleteListener;
	private OnSelectedListener onSelectedListener;
	public enum OperatorStatus {
		TYPE_NORMAL, TYPE_DELETE, TYPE_SELECTED
	}
	/**
	 * Grid position to selected flag; getView treats a position missing from the map as
	 * unselected.
	 */
	private HashMap<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();
	
	public AppCenterGridAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Marks positions 0 to getCount()-1 as unselected; entries at higher positions left from an
	 * earlier, longer list are not touched.
	 */
	private void init() {
		for (int i = 0; i < getCount(); i++) {
			//默认都不选中
			selectMap.put(i, false);
		}
	}
	
	/**
	 * Marks each position whose app equals some entry of appUidList by AppEntity.equals, then
	 * redraws. For example, data [A, B, C] with appUidList [C] maps 0 and 1 to false and 2 to
	 * true.
	 */
	public void setCheckedStatus(List<AppEntity> appUidList) {
		//初始化全部不选中
		init();
		List<AppEntity> appList = getAllData();
		for (int i = 0; i < appList.size(); i++) {
			AppEntity app = appList.get(i);
			for (int j = 0; j < appUidList.size(); j++) {
				if (app.equals(appUidList.get(j))) {
					// i 应用是否被选
					selectMap.put(i, true);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Redrawing makes visible cells show or hide their checkbox and delete button for the new
	 * mode.
	 */
	public void setOperatorStatus(OperatorStatus status) {
		gridType = status;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppEntity appMenu = mDatas.get(position);
		// A new row is inflated and its child views are cached in a Holder kept as the view's tag;
		// recycled rows read that tag instead of searching again.
		if(convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_app, null);
			holder.mIvIcon = (CircleImageView) convertView.findViewById(R.id.appcenter_iv_icon);
			holder.mTvTitle = (TextView)convertView.findViewById(R.id.appcenter_tv_name);
			holder.baseView = convertView.findViewById(R.id.appcenter_layout_content);
			holder.mIvNewNotice = (ImageView) convertView.findViewById(R.id.appcenter_iv_new);
			holder.deleteApp = convertView.findViewById(R.id.appcenter_delete_app);
			holder.selectLayout = convertView.findViewById(R.id.appcenter_select_app_layout);
			holder.selectApp = (CheckBox) convertView.findViewById(R.id.appcenter_select_app);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if(appMenu != null) {
			// 设置base view不可点击
			holder.baseView.setClickable(false);
			holder.baseView.setFocusable(false);
			if (appMenu.isLocalLogo()) {
				// For local logos getLogo holds a drawable resource id as decimal text;
				// non-numeric text throws NumberFormatException.
				holder.mIvIcon.setImageResource(Integer.parseInt(appMenu.getLogo()));
			} else {
				MainApplication.getInstance().getImageCache().displayImage(appMenu.getLogo(), holder.mIvIcon,
						AppConfig.getCommonImageViewOptionsNotScale());
			}
			holder.mTvTitle.setText(appMenu.getName());
			// 选中添加
			if (selectMap.containsKey(position) && selectMap.get(position)) {
				holder.mTvTitle.setTextColor(Color.parseColor("#70A92D"));
			} else {
				holder.mTvTitle.setTextColor(Color.parseColor("#ffb5bcc6"));
			}
			
			if(gridType == OperatorStatus.TYPE_SELECTED) {
				holder.selectLayout.setVisibility(View.VISIBLE);
				// Detaching first keeps setChecked on a recycled box from firing
				// checkedChangedListener and reporting a selection change the user never made.
				holder.selectApp.setOnCheckedChangeListener(null);
				if (selectMap.containsKey(position) && selectMap.get(position)) {
					// A selected app's box stays checked and cannot be toggled off from the grid.
					holder.selectApp.setChecked(true);
					holder.selectApp.setClickable(false);
					holder.selectApp.setFocusable(false);
				} else {
					// 不选中的时候，设置base布局可点击，选中focus不可点击。
					holder.selectApp.setChecked(false);
					holder.selectApp.setClickable(true);
					holder.selectApp.setFocusable(true);
					holder.baseView.setClickable(true);
					holder.baseView.setFocusable(true);
					// Position and holder go on the view so the shared onViewListener knows which
					// row was tapped.
					holder.baseView.setTag(R.id.tag_id, position);
					holder.baseView.setTag(R.id.tag_data, holder);
					holder.baseView.setOnClickListener(onViewListener);
				}
				holder.selectApp.setTag(R.id.tag_id, position);
				holder.selectApp.setTag(R.id.tag_data, holder);
				holder.selectApp.setOnCheckedChangeListener(checkedChangedListener);
			} else if(gridType == OperatorStatus.TYPE_DELETE) {
				// Apps of type APP_INNER never get a delete button.
				if (appMenu.getClientType() != AppEntity.ClientType.APP_INNER) {
					holder.deleteApp.setVisibility(View.VISIBLE);
					holder.deleteApp.setTag(position);
					holder.deleteApp.setOnClickListener(deleteListener);
				} else {
					holder.deleteApp.setVisibility(View.GONE);
				}
			} else {
				// Normal mode hides both controls and drops their listeners, so recycled rows
				// carry no earlier handlers.
				holder.selectLayout.setVisibility(View.GONE);
				holder.deleteApp.setVisibility(View.GONE);
				holder.deleteApp.setOnClickListener(null);
				holder.selectApp.setOnCheckedChangeListener(null);
			}
		}
		return convertView;
	}
	
	
	class Holder {
		CircleImageView mIvIcon;
		ImageView mIvNewNotice;
		TextView mTvTitle;
		View baseView;
		View deleteApp;
		// 选择应用布局
		View selectLayout;
		// 选择指示checkbox
		CheckBox selectApp;
	}
	
	/**
	 * Forwards a delete tap with the position read from the button's tag; does nothing while no
	 * OnDeleteListener is set.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int appPos = (Integer) v.getTag();
	        if (onDeleteListener != null) {
	        	onDeleteListener.onClick(appPos, v);
	        }
		}
	};
	
	/**
	 * CheckBox 选择监听(CheckedChangeListener)
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangedListener = new CompoundButton.OnCheckedChangeListener() {
		// Every change is reported to the caller, but only a change to checked updates selectMap,
		// colors the title and locks the box; with no OnSelectedListener nothing happens.
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			if (onSelectedListener != null) {
				int appPos = (Integer) button.getTag(R.id.tag_id);
				Holder holder = (Holder) button.getTag(R.id.tag_data);
				onSelectedListener.onCheckedChanged(appPos, checked);
				if (checked) {
					holder.mTvTitle.setTextColor(Color.parseColor("#70A92D"));
					selectMap.put(appPos, checked);
					holder.selectApp.setClickable(false);
					holder.selectApp.setFocusable(false);
				}
			}
		}
	};
	
	/**
	 * Tapping the content of an unselected cell in select mode checks its box; since getView
	 * attached checkedChangedListener, setChecked(true) also reports the selection to
	 * OnSelectedListener.
	 */
	private View.OnClickListener onViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onSelectedListener != null) {
				System.out.println("select app "+holder.selectApp.isChecked());
				int appPos = (Integer) v.getTag(R.id.tag_id);
				Holder holder = (Holder) v.getTag(R.id.tag_data);
				// 选中CheckBox
				holder.selectApp.setChecked(true);
				holder.mTvTitle.setTextColor(Color.parseColor("#70A92D"));
				selectMap.put(appPos, true);
				// CheckBox不可点击
				holder.selectApp.setClickable(false);
				holder.selectApp.setFocusable(false);
			}
		}
	};
	
	
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

	public interface OnDeleteListener {
        /**
         * position is the app's grid index; deleteCheck is the delete view that was tapped.
         */
        public void onClick(int position, View deleteCheck);
    }
	
	public interface OnSelectedListener {
		public void onCheckedChanged(int position, boolean isChecked);
	}
}
