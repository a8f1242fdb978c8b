/*
 * Adapter that shows the answers to one question, inflating an expert or a normal row layout
 * according to each answer's type. Each row shows the author, the content run through
 * AccountQADetailActivity.removeTag, and the time formatted by AccountQuestion.generateTimeString.
 * A fresh row is inflated on every getView call.
 */
package com.ralnetra.haoyun.haowen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.haoyun.AccountQADetailActivity;
import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.haowen.models.AccountAnswer;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;

import java.util.List;

public class QuestionDetailAdapter extends BaseAdapter {

  private List<AccountAnswer> items;
  private LayoutInflater	       inflater;

  public QuestionDetailAdapter(Context context, List<AccountAnswer> mAnswerList) {
    super();
    this.items = mAnswerList;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {

    // convertView is ignored because the two answer types use different layouts; inflating fresh
    // rows means a row of one type is never reused for the other.
    View itemView = null;
    if (itemView == null) {
      AccountAnswer item = items.get(position);
      
      // Any answer type other than TYPE_EXPERT gets the normal layout.
      if(item.getmAnswerType() == AccountAnswer.TYPE_EXPERT){
	      itemView = inflater.inflate(R.layout.account_question_detail_answer_expert, null);
      }else{
    	  itemView = inflater.inflate(R.layout.account_question_detail_answer_normal, null);
      }

      // Both layouts must contain list_answer_user, list_answer_content and list_answer_time.
      TextView mAnswerOwner = (TextView) itemView.findViewById(R.id.list_answer_user);
      mAnswerOwner.setText(item.getmAnswerUser());

      TextView mContentTextView = (TextView) itemView.findViewById(R.id.list_answer_content);
      TextView mTimeTextView = (TextView) itemView.findViewById(R.id.list_answer_time);

      mContentTextView.setText(AccountQADetailActivity.removeTag(item.getmAnswerContent()));
      mTimeTextView.setText(AccountQuestion.generateTimeString(item.getmAnswerTime()));
    }

    return itemView;
  }

  /**
   * Takes an answer rather than a position, so it is an overload and does not override
   * BaseAdapter's getItemViewType(int); the list never calls it.
   */
  public int getItemViewType(AccountAnswer answer){
    return answer.getmAnswerType();
  }
  
  /**
   * Add a item
   * 
   * @param accountAnswer
   */

  public void addItem(AccountAnswer accountAnswer) {
    items.add(accountAnswer);
  }

  /**
   * Add all items
   * 
   * @param answers
   */

  public void addAllItems(List<AccountAnswer> answers) {
    // A null or empty list is a no-op.
    if (answers != null && !answers.isEmpty()) {
      items.addAll(answers);
    }
  }
}
