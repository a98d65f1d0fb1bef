/*
 * Joins several category sections into one list, each drawn as a title row followed by the rows of
 * that category's own BaseArrayListAdapter. Each position lookup walks the categories in order,
 * subtracting every section's size (its child count plus one for the title) until the position
 * falls inside one. View types are shifted the same way: type 0 is the title row and each child
 * adapter's types come after those of earlier sections. The refresh methods push new lists into
 * child adapters matched by title or id.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.CategoryListEntity;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.bean.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CategoryListEntity> categories = new ArrayList<CategoryListEntity>();
	protected LayoutInflater mInflater;

	public CategoryListAdapter (Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	//增加分类
	public void addCategory (String title, BaseArrayListAdapter adapter) {
		categories.add(new CategoryListEntity(title, adapter));
	}

	//增加分类
	public void addCategory (int id, String title, BaseArrayListAdapter adapter) {
		categories.add(new CategoryListEntity(id, title, adapter));
	}

	//删除分类
	public void deleteCategory (String title) {
		// The index steps back after each removal so the element shifted into slot i is checked
		// too; every category with this title goes.
		for (int i = 0; i < categories.size(); i++) {
			CategoryListEntity item = categories.get(i);
			if ((item != null) && (item.getTitle().equals(title))) {
				categories.remove(i);
				i--;
			}
		}
		notifyDataSetChanged();
	}

	//删除分类
	public void deleteCategory (int id) {
		for (int i = 0; i < categories.size(); i++) {
			CategoryListEntity item = categories.get(i);
			if ((item != null) && (item.getId() == id)) {
				categories.remove(i);
				i--;
			}
		}
		notifyDataSetChanged();
	}

	//根据传递过来的值刷新分类数据
	public void refreshData (HashMap<String, List<BaseEntity>> datas) {
		// Only categories whose title maps to a non-null list are refreshed; the others keep their
		// rows. Two categories with the same title both get the same list.
		for (int i = 0; i < categories.size(); i++) {
			CategoryListEntity item = categories.get(i);
			if( datas.containsKey(item.getTitle())) {
				BaseArrayListAdapter<BaseEntity> adapter = item.getAdapter();
				if (adapter != null) {
					List<BaseEntity> listData = datas.get(item.getTitle());
					if (listData != null) {
						adapter.refreshData(listData);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	//根据传递过来的值刷新分类数据
	public void refreshData2 (HashMap<Integer, List<BaseEntity>> datas) {
		// Same as refreshData, matched by category id instead of title.
		for (int i = 0; i < categories.size(); i++) {
			CategoryListEntity item = categories.get(i);
			if( datas.containsKey(item.getId())) {
				BaseArrayListAdapter<BaseEntity> adapter = item.getAdapter();
				if (adapter != null) {
					List<BaseEntity> listData = datas.get(item.getId());
					if (listData != null) {
						adapter.refreshData(listData);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	//根据传递过来的值刷新分类数据
	public void refreshDataAndClear (HashMap<Integer, List<BaseEntity>> datas) {
		// Refreshing first means categories left empty by the new data are dropped; a category
		// missing from datas keeps its old rows and stays if they are non-empty.
		refreshData2(datas);
		clearNotDataCategory();
	}

	//清除没有数据的分类
	public void clearNotDataCategory () {
		for (int i = 0; i < categories.size(); i++) {
			CategoryListEntity item = categories.get(i);
			// Drops sections whose child adapter has no rows, so no title shows without children.
			if (item.getAdapter().getCount() == 0) {
				categories.remove(i);
				i--;
			}
		}
		notifyDataSetChanged();
	}

	public void clear () {
		categories.clear();
		notifyDataSetChanged();
	}

	public int getCount () {
		// Each category adds one title row plus its children; with 3 and 0 children the total is 4
		// + 1 = 5.
		int total = 0;
		for (CategoryListEntity item : categories) {
			int adapteCount = item.getAdapter().getCount();
			total += adapteCount + 1;
		}
		return total;
	}

	public Object getItem (int position) {
		for (CategoryListEntity item : categories) {
			// Position 0 inside a section is its title, returned as the CategoryListEntity. With 3
			// and 2 children, position 5 becomes 1 after subtracting 4: the first child of the
			// second section. Positions past the end give null.
			if (position == 0) {
				return item;
			}
			int adapteCount = item.getAdapter().getCount() + 1;
			if (position < adapteCount) {
				return item.getAdapter().getItem(position - 1);
			}
			position -= adapteCount;

		}
		return null;
	}

	public long getItemId (int position) {
		return position;
	}

	public int getViewTypeCount () {
		// One type for titles plus every child adapter's count, covering each value
		// getItemViewType can return.
		int total = 1;
		for (CategoryListEntity item : categories) {
			total += item.getAdapter().getViewTypeCount();
		}
		return total;
	}

	public int getItemViewType (int position) {
		// If the first child adapter has 2 types, its rows get types 1 and 2 and the next section
		// starts at 3; -1 means position is past the end.
		int typeOffset = 1;
		for (CategoryListEntity item : categories) {
			if (position == 0) {
				return 0;
			}
			// 加1为分类标题行
			int adapteCount = item.getAdapter().getCount()+1 ;
			if (position < adapteCount) {
				return typeOffset + item.getAdapter().getItemViewType(position - 1);
			}
			position -= adapteCount;
			typeOffset += item.getAdapter().getViewTypeCount();
		}
		return -1;
	}

	public View getView (int position, View convertView, ViewGroup parent) {
		// Counts the sections passed and is handed to getTitleView as index.
		int offset = 0;
		for(CategoryListEntity item : categories) {
			if(position == 0) {
				return getTitleView(item.getTitle(), offset, convertView, parent);
			}
			int adapteCount = item.getAdapter().getCount() + 1;
			if (position < adapteCount) {
				return item.getAdapter().getView(position - 1, convertView, parent);
			}
			position -= adapteCount;
			offset++;
		}
		return null;
	}

	public View getTitleView (String caption, int index, View convertView, ViewGroup parent) {
		View view;
		// A passed convertView is used as-is, relying on the list giving back a view of the same
		// type, which is 0 for titles.
		if(convertView == null) {
			view =  mInflater.inflate(R.layout.list_type_title, null);
		} else {
			view = convertView;
		}
		TextView tv = (TextView) view.findViewById(R.id.contact_manager_tv_title);
		tv.setText(caption);
		return view;
	}
}
