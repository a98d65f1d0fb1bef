/*
 * Draws a node of the contact tree as one inflated row with an arrow, an icon glyph and a name,
 * and keeps the arrow in step with the node's expanded state. createNodeView builds the row and
 * remembers its arrow, and toggle later changes only that arrow.
 */
package com.quavidor.bangbang.activity.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 描述：企业联系人树的根节点（圈子名称）
 */
public class DepartmentRootHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
	private TextView mTvArrow;

	public DepartmentRootHolder(Context context) {
		super(context);
	}

	@Override
	public View createNodeView(TreeNode node, IconTreeItemHolder.IconTreeItem value) {
		View view = LayoutInflater.from(context).inflate(R.layout.ui_treeview_department_node, null, false);
		// Indents by 10 pixels per tree level; for example, a node at level 2 gets 20 pixels of
		// left padding.
		view.setPadding(node.getLevel() * 10, 0, 0, 0);
		mTvArrow = (TextView) view.findViewById(R.id.ui_tree_node_arrow);
		((TextView) view.findViewById(R.id.ui_tree_node_icon)).setText(value.icon);
		((TextView) view.findViewById(R.id.ui_tree_node_name)).setText(value.text);
		mTvArrow.setText(node.isExpanded() ? "▾" : "▸");
		return view;
	}

	@Override
	public void toggle(boolean active) {
		// If toggle runs before createNodeView there is no arrow yet, so nothing is updated.
		if (mTvArrow != null) {
			mTvArrow.setText(active ? "▾" : "▸");
		}
	}
}
