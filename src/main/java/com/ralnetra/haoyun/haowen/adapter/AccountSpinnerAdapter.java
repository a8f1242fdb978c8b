/*
 * Adapter over named category rows, each with a checked flag, drawn with the layout resource given
 * to the constructor. getView sets the row text, picks the selected or normal background from the
 * item's flag, and mirrors that flag into the parent ListView's checked state, so the parent must
 * be a ListView. setCheckedItem checks every item whose name matches and unchecks the rest, and it
 * repaints only the passed row at once. setCurrentItem just records the current item without
 * changing any flags. getCurrentName reads that recorded item, or returns "" when there is none.
 */
package com.ralnetra.haoyun.haowen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.haoyun.R;

import java.util.ArrayList;
import java.util.List;

public class AccountSpinnerAdapter extends BaseAdapter {
  /**
   * Spinner category item
   */
  public class AccountCategoryItem {
    private boolean categoryChecked;
    private String  categoryNameString;

    public AccountCategoryItem(String catName, boolean cateChecked) {
      this.categoryNameString = catName;
      this.categoryChecked = cateChecked;
    }

    public boolean isCategoryChecked() {
      return categoryChecked;
    }

    public void setCategoryChecked(boolean categoryChecked) {
      this.categoryChecked = categoryChecked;
    }

    public String getCategoryName() {
      return categoryNameString;
    }

    public void setCategoryName(String categoryNameString) {
      this.categoryNameString = categoryNameString;
    }

  }

  /**
   * Positions in this list are the adapter positions.
   */
  private List<AccountCategoryItem>	mItems	= new ArrayList<AccountCategoryItem>();
  private int	                                  mResId;
  private Context	                             mContext;

  /**
   * Item last passed to setCurrentItem or setCheckedItem; clear() does not reset it, so it can
   * still refer to an item that is no longer in mItems.
   */
  private AccountCategoryItem	mCurrentItem;

  public String getCurrentName() {
    return mCurrentItem != null ? mCurrentItem.getCategoryName() : "";
  }

  /**
   * Constructors
   * 
   * @param context
   * @param resource
   */
  public AccountSpinnerAdapter(Context context, int resource) {
    super();
    mResId = resource;
    mContext = context;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.ListAdapter#getCount()
   */
  @Override
  public int getCount() {
    return mItems.size();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public Object getItem(int pos) {
    return mItems.get(pos);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getItemId(int)
   */
  @Override
  public long getItemId(int pos) {
    // Every row reports id 0, so items cannot be told apart by id.
    return 0L;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getView(int, android.view.View,
   * android.view.ViewGroup)
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    // convertView is reused and inflation happens only when it is null, which is why the text and
    // the background are both set on every call.
    if (v == null) {
      LayoutInflater vi = (LayoutInflater) mContext
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(mResId, null);
    }
    AccountCategoryItem item = (AccountCategoryItem) getItem(position);
    TextView text = (TextView) v.findViewById(R.id.list_item_text);
    text.setText(item.getCategoryName());
    // Both branches set a background because a recycled row keeps whatever background it had
    // before. The following setItemChecked casts parent to ListView.
    if (item.isCategoryChecked()) {
      ((LinearLayout) v.findViewById(R.id.list_item_container))
          .setBackgroundResource(R.drawable.bkg_category_selected);
    } else {
      ((LinearLayout) v.findViewById(R.id.list_item_container))
          .setBackgroundResource(R.drawable.bkg_category_mid);
    }
    ((ListView) parent).setItemChecked(position, item.isCategoryChecked());
    return v;
  }

  public void setCurrentItem(AccountCategoryItem item) {
    mCurrentItem = item;
  }

  /**
   * Set checked item
   * 
   * @param item
   * @param view
   */
  public void setCheckedItem(AccountCategoryItem item, View view) {

    clearCheckedStatus();

    // The view argument must be the row for this item and contain list_item_container; the other
    // rows only repaint on their next getView.
    mCurrentItem = item;
    ((LinearLayout) view.findViewById(R.id.list_item_container))
        .setBackgroundResource(R.drawable.bkg_category_selected);

    // Matching is by name, so duplicate names are all checked; with items "A", "B", "A", passing
    // an "A" item checks positions 0 and 2.
    for (int i = 0; i < mItems.size(); i++) {
      AccountCategoryItem itemTag = mItems.get(i);
      if (itemTag.getCategoryName().equals(item.categoryNameString)) {
        itemTag.setCategoryChecked(true);
      } else {
        itemTag.setCategoryChecked(false);
      }
    }
  }

  /**
   * Reset all items status
   */
  public void clearCheckedStatus() {
    for (int i = 0; i < mItems.size(); i++) {
      mItems.get(i).setCategoryChecked(false);
    }
  }

  /**
   * Add item
   * 
   * @param catName
   */
  public void add(String catName) {
    // Neither add nor clear calls notifyDataSetChanged, so the caller must call it for the list to
    // redraw.
    mItems.add(new AccountCategoryItem(catName, false));
  }

  public void add(String catName, boolean cateChecked) {
    mItems.add(new AccountCategoryItem(catName, cateChecked));
  }

  public void clear() {
    mItems.clear();
  }

}
