/*
 * Keeps menu items in one list sorted by order, so size() and getItem(i) return them in display
 * order, which is how IconContextMenu walks a menu. Every add overload ends in add(groupId,
 * itemId, order, title), which builds an inner Item and inserts it at its sorted place. Title and
 * icon resource ids are resolved at once through the context given to the constructor. Lookup and
 * removal by id both go through findItem, a first-match scan of the sorted list.
 */
package jalrabex.context;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;

/**
 * A plain Menu for MenuInflater to fill, for IconContextMenu to show. Its items keep id, group,
 * order, title, condensed title, icon and visibility; sub-menus, shortcuts, check marks, intents
 * and action views are not kept, so the menus inflated into it must be flat.
 */
public class MenuBuilder implements Menu {

	private Context context;
	/**
	 * Ascending by order; items of equal order keep the order in which they were added.
	 */
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();

	public MenuBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Items stay sorted by order; items of equal order stay in the order they were added.
	 */
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		Item item = new Item(groupId, itemId, order, title);
		// Walks back from the end past every item of greater order. Example: orders [0,1,1,3] and
		// a new item of order 1: i starts at 4, steps to 3 past the 3, stops at the 1, and the
		// list becomes [0,1,1,new,3].
		int i = items.size();
		while (i > 0 && items.get(i - 1).getOrder() > order) {
			i--;
		}
		items.add(i, item);
		return item;
	}

	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		// The title resource is read once, when the item is added.
		return add(groupId, itemId, order, context.getText(titleRes));
	}

	public MenuItem add(CharSequence title) {
		// Items added by title alone all get id 0, group 0 and order 0, so each lands after the
		// other order-0 items, and findItem(0) returns the first of them.
		return add(0, 0, 0, title);
	}

	public MenuItem add(int titleRes) {
		return add(0, 0, 0, titleRes);
	}

	public SubMenu addSubMenu(CharSequence title) {
		return null;
	}

	public SubMenu addSubMenu(int titleRes) {
		return null;
	}

	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		return null;
	}

	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return null;
	}

	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
			Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
		return 0;
	}

	public void removeItem(int id) {
		// Removes the first item with that id. With no match, findItem gives null and the list is
		// left as it was.
		items.remove(findItem(id));
	}

	public void removeGroup(int groupId) {
	}

	public void clear() {
		items.clear();
	}

	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
	}

	public void setGroupVisible(int group, boolean visible) {
	}

	public void setGroupEnabled(int group, boolean enabled) {
	}

	public boolean hasVisibleItems() {
		// Stops at the first visible item; an empty menu gives false.
		for (MenuItem item : items) {
			if (item.isVisible()) {
				return true;
			}
		}
		return false;
	}

	public MenuItem findItem(int id) {
		// Scans in sorted order, so when ids repeat, the lowest-ordered match is returned.
		for (MenuItem item : items) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	public int size() {
		return items.size();
	}

	public MenuItem getItem(int index) {
		// The index is a position in sorted order, not an id; an index out of range throws as
		// ArrayList.get does.
		return items.get(index);
	}

	public void close() {
	}

	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	public void setQwertyMode(boolean isQwerty) {
	}

	/**
	 * A non-static inner class, so setTitle(int) and setIcon(int) can resolve resources through
	 * the builder's context.
	 */
	private class Item implements MenuItem {

		private int groupId;
		private int itemId;
		private int order;
		private CharSequence title;
		private CharSequence titleCondensed;
		private Drawable icon;
		/**
		 * New items are visible until setVisible(false); IconContextMenu lists only the items
		 * still visible.
		 */
		private boolean visible = true;

		Item(int groupId, int itemId, int order, CharSequence title) {
			this.groupId = groupId;
			this.itemId = itemId;
			this.order = order;
			this.title = title;
		}

		public int getItemId() {
			return itemId;
		}

		public int getGroupId() {
			return groupId;
		}

		/**
		 * Set only in the constructor and used by add to place the item; no setter changes it, so
		 * the list stays sorted.
		 */
		public int getOrder() {
			return order;
		}

		public MenuItem setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public MenuItem setTitle(int title) {
			return setTitle(context.getText(title));
		}

		public CharSequence getTitle() {
			return title;
		}

		public MenuItem setTitleCondensed(CharSequence title) {
			titleCondensed = title;
			return this;
		}

		public CharSequence getTitleCondensed() {
			return titleCondensed;
		}

		public MenuItem setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * MenuInflater passes 0 for an item without an icon.
		 */
		public MenuItem setIcon(int iconRes) {
			// setIcon(0) stores null, so the row shows no drawable; any other id is loaded as a
			// Drawable right away.
			return setIcon(iconRes == 0 ? null : context.getResources().getDrawable(iconRes));
		}

		public Drawable getIcon() {
			return icon;
		}

		public MenuItem setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public boolean isVisible() {
			return visible;
		}

		public MenuItem setIntent(Intent intent) {
			return this;
		}

		public Intent getIntent() {
			return null;
		}

		public MenuItem setShortcut(char numericChar, char alphaChar) {
			return this;
		}

		public MenuItem setNumericShortcut(char numericChar) {
			return this;
		}

		public char getNumericShortcut() {
			return 0;
		}

		public MenuItem setAlphabeticShortcut(char alphaChar) {
			return this;
		}

		public char getAlphabeticShortcut() {
			return 0;
		}

		public MenuItem setCheckable(boolean checkable) {
			return this;
		}

		public boolean isCheckable() {
			return false;
		}

		public MenuItem setChecked(boolean checked) {
			return this;
		}

		public boolean isChecked() {
			return false;
		}

		public MenuItem setEnabled(boolean enabled) {
			return this;
		}

		public boolean isEnabled() {
			return true;
		}

		public boolean hasSubMenu() {
			return false;
		}

		public SubMenu getSubMenu() {
			return null;
		}

		public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
			return this;
		}

		public ContextMenuInfo getMenuInfo() {
			return null;
		}

		public void setShowAsAction(int actionEnum) {
		}

		public MenuItem setShowAsActionFlags(int actionEnum) {
			return this;
		}

		public MenuItem setActionView(View view) {
			return this;
		}

		public MenuItem setActionView(int resId) {
			return this;
		}

		public View getActionView() {
			return null;
		}

		public MenuItem setActionProvider(ActionProvider actionProvider) {
			return this;
		}

		public ActionProvider getActionProvider() {
			return null;
		}

		public boolean expandActionView() {
			return false;
		}

		public boolean collapseActionView() {
			return false;
		}

		public boolean isActionViewExpanded() {
			return false;
		}

		public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
			return this;
		}
	}
}
