/*
 * Shows product reviews with a title, the date in brackets and a shortened content summary,
 * reusing recycled rows through a ViewHolder kept in each row's tag. The item count is a snapshot
 * taken in notifyDataSetChanged, so the list shows nothing until that method has run at least
 * once. Changes to the list stay hidden until it runs again.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.ProductEvaluate;

import java.util.List;

public class ProductEvaluateListAdapter extends ArrayAdapter<ProductEvaluate> {
    private List<ProductEvaluate> productEvaluateList;
	private int count;
	public ProductEvaluateListAdapter(Context context, List<ProductEvaluate> productEvaluateList) {
		super(context, 0, productEvaluateList);
		this.productEvaluateList = productEvaluateList;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The size is read before the superclass call, so the refresh that call triggers already
		// sees the new count.
		count = (productEvaluateList != null) ? productEvaluateList.size() :0;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;	    
		ProductEvaluate productEvaluate = getItem(position);
		String summary = productEvaluate.getContent().trim().replace("　　", "");
		if(convertView == null){
			convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.product_evaluate_list_item, null);
	        //获取每项中控件的引用
			TextView titleView = (TextView) convertView.findViewById(R.id.evaluate_title);
		    TextView dateView = (TextView) convertView.findViewById(R.id.evaluate_date);
		    TextView newsSummaryView = (TextView) convertView.findViewById(R.id.evaluate_content);
		    //保存到holder中
		    holder = new  ViewHolder();
		    holder.contentTextView = newsSummaryView;
		    holder.dateTextView = dateView;
		    holder.titleTextView = titleView;
		    // The holder is stored in the tag so a recycled row skips the findViewById lookups.
		    convertView.setTag(holder);
		}else{
			//重用view中的holder
			holder = (ViewHolder)convertView.getTag();
		}
		// A summary over 40 characters keeps its first 40 and gets six dots; for example, a
		// 55-character review shows 40 characters plus "......". An empty one gets placeholder
		// text. The eight-space indent is added afterwards and does not count toward the limit.
		if(summary != null && summary.length() > 40 ){
			summary = summary.substring(0, 40);
			summary += "......";
		}else if (summary == null || summary.length() == 0) {
			summary = "暂无摘要";
		}
		//显示摘要
		holder.contentTextView.setText("        " + summary);
		//显示标题
		holder.titleTextView.setText(productEvaluate.getTitle());
		//显示日期
		holder.dateTextView.setText("[ "+productEvaluate.getDate() +" ]");
		return convertView;
	}
	//控件的引用(性能优化)
	static class ViewHolder{
		public TextView contentTextView;
		public TextView dateTextView;
		public TextView titleTextView;
	}
}
