/*
 * Builds the view of a department node in a tree. createNodeView inflates the row, indents it by
 * tree level and shows the icon, the name and an arrow for the expanded state. toggle then changes
 * only that arrow. The holder keeps the arrow of the last view it built, so toggle acts on that
 * view.
 */
package com.quavidor.bangbang.activity.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.DepartmentEntity;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 描述：企业联系人树的部门节点
 */
public class DepartmentNodeHolder extends TreeNode.BaseNodeViewHolder<DepartmentNodeHolder.DepartmentItem> {
	/**
	 * Null until createNodeView runs, which is why toggle checks it.
	 */
	private TextView mTvArrow;

	public DepartmentNodeHolder(Context context) {
		super(context);
	}

	public static class DepartmentItem {
		/** String resource of the icon glyph. */
		public int icon;
		public String name;
		public DepartmentEntity departmentEntity;

		public DepartmentItem(int icon, String name, DepartmentEntity departmentEntity) {
			this.icon = icon;
			this.name = name;
			this.departmentEntity = departmentEntity;
		}
	}

	@Override
	public View createNodeView(TreeNode node, DepartmentItem value) {
		View view = LayoutInflater.from(context).inflate(R.layout.ui_treeview_department_node, null, false);
		/** 设置树状布局 */
		view.setPadding(node.getLevel() * 10, 0, 0, 0);
		mTvArrow = (TextView) view.findViewById(R.id.ui_tree_node_arrow);
		((TextView) view.findViewById(R.id.ui_tree_node_icon)).setText(value.icon);
		((TextView) view.findViewById(R.id.ui_tree_node_name)).setText(value.name);
		// The arrow starts from the node's current expansion, so a rebuilt view shows the right
		// state before any toggle.
		mTvArrow.setText(node.isExpanded() ? "▾" : "▸");
		return view;
	}

	@Override
	public void toggle(boolean active) {
		if (mTvArrow != null) {
			// active picks the arrow: down when expanded, right when collapsed.
			mTvArrow.setText(active ? "▾" : "▸");
		}
	}
}
