/*
 * Adapter that shows AccountQuestion rows in one of two modes. In TYPE_EXPERTS mode a row shows
 * the title and a prefixed time. In TYPE_SEARCH mode a row shows the title with each occurrence of
 * the keyword wrapped in a font tag and rendered through Html.fromHtml. In both modes a category
 * filter hides rows of another category, unless the filter is "0", which shows every row. The list
 * passed to the constructor is used directly, so addItem and addAllItems append to the caller's
 * list.
 */
package com.ralnetra.haoyun.haowen.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;
import com.ralnetra.haoyun.util.StringUtils;

import java.util.List;

public class ExpertsQuestionAdapter extends BaseAdapter {

  private List<AccountQuestion>	items;
  private LayoutInflater	      inflater;
  private Context	context;
  private String mCurrentCat;
  private String mKeyWord;
  /**
   * setCurrentType switches the mode; the new mode only shows once the list redraws its rows.
   */
  private int mType = TYPE_EXPERTS;
  
  public static final int TYPE_EXPERTS = 1;
  public static final int TYPE_SEARCH = 2;
  
  public int getCurrentType(){
	  return mType;
  }
  
  public String getKeyWord() {
      return mKeyWord;
  }

  public void setKeyWord(String keyWord) {
    mKeyWord = keyWord;
  }

  public ExpertsQuestionAdapter(Context context,
      List<AccountQuestion> mExpertsQuestionsList) {
    super();
    this.items = mExpertsQuestionsList;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
    // "0" means no category filter.
    this.mCurrentCat = "0";
  }

  @Override
  public int getCount() {
    return items.size();
  }

  public void setCurrentType(int type){
	  mType = type;
  }
  
  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {

    // convertView is ignored and every call inflates a fresh row, so a mode switch can never leave
    // a row with the wrong layout.
    View itemView = null;
    if (itemView == null) {
      AccountQuestion item = items.get(position);

      if(mType == TYPE_EXPERTS){
	      itemView = inflater.inflate(R.layout.account_question_list_item, null);
	
	      View viewContainer = itemView.findViewById(R.id.list_item_container);
	      TextView text = (TextView)itemView.findViewById(R.id.list_item_text);
	      TextView timeTextView = (TextView)itemView.findViewById(R.id.list_item_time);
	
	      text.setText(item.getmQuestionTitle());
	      timeTextView.setText(context.getString(R.string.pre_question_time) + item.getmQuestionTimeFormat());
	      // Hidden rows are set to GONE but still count in getCount; with the filter "3", a
	      // question of category "5" keeps its position and just takes no space.
	      if(!mCurrentCat.equals("0") && !item.getmQuestionCat().equals(mCurrentCat)){
	    	  viewContainer.setVisibility(View.GONE);
	      }else{
	    	  viewContainer.setVisibility(View.VISIBLE);
	      }
      }else{
    	  itemView = inflater.inflate(R.layout.account_question_search_list_item, null);
    	  
    	  View viewContainer = itemView.findViewById(R.id.list_item_container);
    	  TextView text = (TextView)itemView.findViewById(R.id.list_item_text);
          String keywordHtmlString = "<font color=\"#ff4500\">"
              + mKeyWord + "</font>";
          String titleString = item.getmQuestionTitle();
          // replace is literal and case-sensitive and wraps every occurrence; with keyword "egg",
          // the title "egg and eggs" gets both occurrences coloured. A null or empty keyword
          // leaves the title as it is.
          if (!StringUtils.isNullOrEmpty(mKeyWord))
            titleString = item.getmQuestionTitle().replace(mKeyWord, 
            		keywordHtmlString);
          text.setText(Html.fromHtml(titleString));
          if(!mCurrentCat.equals("0") && !item.getmQuestionCat().equals(mCurrentCat)){
        	  viewContainer.setVisibility(View.GONE);
          }else{
        	  viewContainer.setVisibility(View.VISIBLE);
          }
      }
    }

    return itemView;
  }

  /**
   * Add a item
   * @param accountQuestion
   */
    
  public void addItem(AccountQuestion accountQuestion) {
    items.add(accountQuestion);
  }
  
  /**
   * Add all items
   * @param accounts
   */
    
  public void addAllItems(List<AccountQuestion> accounts) {
    // A null or empty list is a no-op.
    if (accounts != null && !accounts.isEmpty()) {
      items.addAll(accounts);
    }
  }

  public void setCurrentCat(String cat){
	  mCurrentCat = cat;
  }
}
