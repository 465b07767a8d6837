/*
 * Lets the user pick one value for an advanced search option and returns the choice to the calling
 * screen. It reads an Option from the "option" extra and lists its sub-options. A tap writes the
 * chosen sub-option's name and value into that same Option, then sends it back with result code 2
 * and closes.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalsatix.app.android.adapter.ProductAdvanceOptionChooseAdapter;
import com.jalsatix.app.android.model.Option;

import java.io.Serializable;
import java.util.List;

public class ProductAdvancedSearchOptionChooseActivity extends Activity {
    public static final int REFRESH=1; 

    private ProgressBar progressBarLoading;
    
    private List<Option> optionValueList;
    
    private ProductAdvanceOptionChooseAdapter productAdvanceOptionChooseAdapter;
    
    private ListView productAdvancedOptionChooseListView;
    
    private Option option=null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_advanced_option_choose);
		
		Bundle bundle=getIntent().getExtras();
		if(null != bundle){
			try{
				Serializable tmpObj=bundle.getSerializable("option");
				if(null != tmpObj){
					option=(Option)tmpObj;
					// An option without sub-options ends onCreate here, leaving the layout with no
					// adapter bound.
					if(option.getSubOptionList() == null)return;
					if(option.getSubOptionList().size() <= 0)return;
				}
			}catch (Exception e) {
				Log.i("TAG", e.getMessage());
				return;
			}
		}
		
		progressBarLoading=(ProgressBar)findViewById(R.id.productAdvancedChooseLoading);
		// The choices come from the intent, so nothing loads and the progress bar stays hidden.
		progressBarLoading.setVisibility(View.GONE);
		
		productAdvancedOptionChooseListView=(ListView)findViewById(R.id.productAdvancedOptionChooseListView);
		
		optionValueList=option.getSubOptionList();
		
		productAdvanceOptionChooseAdapter=new ProductAdvanceOptionChooseAdapter(this, optionValueList);
		
		productAdvancedOptionChooseListView.setAdapter(productAdvanceOptionChooseAdapter);
		
		
		productAdvancedOptionChooseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Option optionValue=optionValueList.get(position);
				
				// The choice is stored on the received parent Option, and that object is what goes
				// back to the caller.
				option.setCheckName(optionValue.getName());
				
				option.setCheckValue(optionValue.getValue());
				
				Intent intent=new Intent();
				intent.putExtra("option", option);
				
				// The caller must test for result code 2, not RESULT_OK, to read the chosen
				// option.
				setResult(2,intent);
				
				finish();
			}
			
		});
	}

}
