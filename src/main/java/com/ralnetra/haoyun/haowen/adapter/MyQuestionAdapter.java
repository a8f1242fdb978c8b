/*
 * Adapter listing the user's own questions with the title, a prefixed time and a status label. The
 * status value indexes mStatus for the label text and picks one of three color state lists parsed
 * from XML color resources. Rows reuse convertView, so getView sets every field on each call.
 */
package com.ralnetra.haoyun.haowen.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;

import java.util.List;

public class MyQuestionAdapter extends BaseAdapter {
  private List<AccountQuestion>	items;
  private LayoutInflater	   inflater;
  private Context mContext;
  
  /**
   * Label per status value, looked up as mStatus[status]; entries 2 and 3 use the same string. A
   * status outside 0 to 3 throws ArrayIndexOutOfBoundsException in getView.
   */
  public static final int[] mStatus = new int[]{R.string.str_question_new,
	      R.string.str_question_answered,
	      R.string.str_question_no,
	      R.string.str_question_no};

  public MyQuestionAdapter(Context context, List<AccountQuestion> mExpertsQuestionsList) {
    super();
    this.items = mExpertsQuestionsList;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.mContext = context;
  }

  @Override
  public int getCount() {
    return items.size();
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
    if (view == null) {

      view = inflater.inflate(R.layout.account_question_my_list_item, null);
    }

    AccountQuestion accountQuestion = items.get(position);

    final TextView text = (TextView) view.findViewById(R.id.list_item_text);
    text.setText(accountQuestion.getmQuestionTitle());
    
    TextView textTime = (TextView) view.findViewById(R.id.list_item_time);
    textTime.setText(mContext.getString(R.string.pre_question_time) + accountQuestion.getmQuestionTimeFormat());
    final TextView textStatus = (TextView) view.findViewById(R.id.list_item_status);
    final int status = accountQuestion.getQuestionStatus();
    // The three color lists are parsed again on every getView call. Any exception is swallowed and
    // leaves the text color the recycled view already had, but the label below is still set.
    try {
    	XmlResourceParser grayXml = mContext.getResources().getXml(R.color.gray_list_item_text);
    	XmlResourceParser newXml = mContext.getResources().getXml(R.color.title_list_item_text);
    	XmlResourceParser normalXml = mContext.getResources().getXml(R.color.normal_list_item_text);
    	ColorStateList grayState = ColorStateList.createFromXml(mContext.getResources(), grayXml);
    	ColorStateList newState = ColorStateList.createFromXml(mContext.getResources(), newXml);
    	ColorStateList normalState = ColorStateList.createFromXml(mContext.getResources(), normalXml);
    	grayXml.close();
    	newXml.close();
    	normalXml.close();
    	if(status == AccountQuestion.STATUS_QUESTION_ANSWERED){
    		textStatus.setTextColor(grayState);
    	}else if(status == AccountQuestion.STATUS_QUESTION_NEW){
    		textStatus.setTextColor(newState);
    	}else if(status == AccountQuestion.STATUS_QUESTION_NO_ANSWER){
    		textStatus.setTextColor(normalState);
    	}else {
    		textStatus.setTextColor(normalState);
    	}
    	
	} catch (Exception e) {
	}
    
    textStatus.setText(mStatus[status]);
    return view;
  }

  /**
   * Add a item
   * 
   * @param accountQuestion
   */

  public void addItem(AccountQuestion accountQuestion) {
    // Appends to the list passed to the constructor; the caller must call notifyDataSetChanged.
    items.add(accountQuestion);
  }

  /**
   * Add all items
   * 
   * @param accounts
   */

  public void addAllItems(List<AccountQuestion> accounts) {
    // A null or empty list is a no-op.
    if (accounts != null && !accounts.isEmpty()) {
      items.addAll(accounts);
    }
  }
}
