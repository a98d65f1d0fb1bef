package com.quavidor.bangbang.activity.contact;

/**
 * Holds the value type of icon-and-text tree nodes; DepartmentRootHolder draws them.
 */
public class IconTreeItemHolder {

	public static class IconTreeItem {
		/** String resource of the icon glyph. */
		public int icon;
		public String text;

		public IconTreeItem(int icon, String text) {
			this.icon = icon;
			this.text = text;
		}
	}
}
