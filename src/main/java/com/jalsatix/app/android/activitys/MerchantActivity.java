/*
 * Lists merchants for one product category and city, both taken from the launching intent, and
 * pages through them from a server as the user scrolls. Each fetch runs on a QueryMerchantThread
 * that fills a list of its own and posts a coded result to handler, which alone updates
 * merchantList, the adapter and the footer on the main thread. The sort labels and a city result
 * empty the list, reset page and loadFlag, raise loadNo so late replies from an older query are
 * dropped, and start a fresh fetch. If either intent extra is missing, onCreate only logs it and
 * wires no views or listeners.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.MerchantListAdapter;
import com.jalsatix.app.android.customview.TopBackGroundMove;
import com.jalsatix.app.android.model.City;
import com.jalsatix.app.android.model.Merchant;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantActivity extends Activity {
	
	private List<Merchant> merchantList=new ArrayList<Merchant>();
	private MerchantListAdapter merchantAdapter;
	private ListView merchantListView;
	private View merchantListFooterView;
	/**
	 * Number of rows up to and including the last visible one, footer included, as reported by
	 * onScroll.
	 */
	private int lastItem=1;
	/**
	 * Page number sent to the server; the handler increments it after every page it accepts, so each
	 * sort or city change resets it to 1.
	 */
	private int page=1;
	// 每次重新加载时加一，旧线程的结果不再并入
	private int loadNo=0;
	private View merchantMaitLoading;
	/**
	 * Cleared while a load runs and set again only by handler cases 1 and 5, so one idle scroll
	 * starts at most one fetch.
	 */
	private boolean loadFlag=true;
	private ProductCategory productCategory=null;
	private City city=null;
	private TextView merchantCityChooseView;
	private TextView merchantHotView;
	private TextView merchantReputationView;
	private TextView merchantJoinTimeView;
	/**
	 * Sent as orderPolicy: 3 for the hot label, which is the starting order, 1 for reputation and
	 * 2 for join time.
	 */
	private int orderType=3;
	private TopBackGroundMove layout;
    /**
     * Latest move thread, kept so stopThread can wait for it before another one starts.
     */
    private myThread mThread;
    //默认显示底部
    private boolean footerViewExists=true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_main);
		layout = (TopBackGroundMove)this.findViewById(R.id.merchantNavigationLayout);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			try{
				Serializable pcObj=bundle.getSerializable("productCategory");
				if(pcObj!=null){
					productCategory=(ProductCategory)(pcObj);
				}
				Serializable cityObj=bundle.getSerializable("city");
				if(pcObj!=null){
					city=(City)(cityObj);
				}
			} catch (Exception e) {
				Log.e("TAG",e.getMessage());
			}
		}
		// Both extras feed the request URL in getMerchantList; if either is absent nothing below
		// runs, so the screen gets no listeners and no data.
		if(productCategory==null||city==null){
			if(productCategory==null){Log.i("TAG","productCategory==null");}
			if(city==null){Log.i("TAG","city==null ");}
			
		}else{
		  //排序和城市选择
		  merchantHotView=(TextView)findViewById(R.id.merchantHotView);
		  merchantReputationView=(TextView)findViewById(R.id.merchantReputationView);
		  merchantJoinTimeView=(TextView)findViewById(R.id.merchantJoinTimeView);
		  merchantCityChooseView=(TextView)findViewById(R.id.merchantCityChooseView);
		  
		  merchantHotView.setOnClickListener(new View.OnClickListener() {
			  
				public void onClick(View v) {
			    	startMove(v);
					
			    	changeTextColor("hot");
			    	orderType=3;
			    	// Reset for a new query: page goes back to 1, loadNo is raised so handler
			    	// drops replies from any thread still running, and loadFlag is cleared so a
			    	// scroll cannot start a second fetch meanwhile.
			    	merchantList.clear();
					page=1;
					loadNo++;
					loadFlag=false;
			        // Re-adds the footer if an earlier end of list removed it, so the new list
			        // shows it while loading.
			        if(footerViewExists==false){
			        	merchantListView.addFooterView(merchantListFooterView,null,false);
			        	footerViewExists=true;
			        }
					// A fresh adapter rebinds the ListView to the emptied list.
					merchantAdapter=new MerchantListAdapter(MerchantActivity.this,merchantList);
					merchantListView.setAdapter(merchantAdapter);
					merchantMaitLoading.setVisibility(View.VISIBLE);
					Thread merchantThread=new QueryMerchantThread();
		        	merchantThread.start();
				}
			});
		  merchantReputationView.setOnClickListener(new View.OnClickListener() {
			  
				public void onClick(View v) {
			    	startMove(v);
					
			    	changeTextColor("reputation");
					// Same reset as the hot label, with order 1.
					orderType=1;
					merchantList.clear();
					page=1;
					loadNo++;
					loadFlag=false;
			        if(footerViewExists==false){
			        	merchantListView.addFooterView(merchantListFooterView,null,false);
			        	footerViewExists=true;
			        }
					merchantAdapter=new MerchantListAdapter(MerchantActivity.this,merchantList);
					merchantListView.setAdapter(merchantAdapter);
					merchantMaitLoading.setVisibility(View.VISIBLE);
					Thread merchantThread=new QueryMerchantThread();
		        	merchantThread.start();
				}
			});
		  merchantJoinTimeView.setOnClickListener(new View.OnClickListener() {
			  
				public void onClick(View v) {
			    	startMove(v);
					
			    	changeTextColor("jointime");
			    	// Same reset with order 2; the list is cleared after the footer step, which
			    	// has the same effect since nothing reads it in between.
			    	orderType=2;
					page=1;
					loadNo++;
					loadFlag=false;
			        if(footerViewExists==false){
			        	merchantListView.addFooterView(merchantListFooterView,null,false);
			        	footerViewExists=true;
			        }
			        merchantList.clear();
					merchantAdapter=new MerchantListAdapter(MerchantActivity.this,merchantList);
					merchantListView.setAdapter(merchantAdapter);
					merchantMaitLoading.setVisibility(View.VISIBLE);
					Thread merchantThread=new QueryMerchantThread();
		        	merchantThread.start();
				}
			});
		  merchantCityChooseView.setText("城市："+city.getName());
		  merchantCityChooseView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(MerchantActivity.this,MerchantCityChooseActivity.class);
  		            intent.putExtra("merchantChangeCity", 1);
  		            // Request 11 pairs with result 12 set by MerchantCityChooseActivity; the extra
  		            // value 1 makes that screen return the city rather than open the category
  		            // chooser.
  		            startActivityForResult(intent, 11);
				}
		  });
		  //列表
		  merchantListView=(ListView)this.findViewById(R.id.merchantList);
		  merchantMaitLoading=findViewById(R.id.merchantMaitLoading);
		  merchantListFooterView=LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		  // Added with isSelectable false, so the footer counts as a row but takes no clicks.
		  merchantListView.addFooterView(merchantListFooterView,null,false);
		  merchantAdapter=new MerchantListAdapter(this,merchantList);
		  merchantListView.setAdapter(merchantAdapter);
		  merchantListView.setOnScrollListener(new AbsListView.OnScrollListener(){
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					lastItem=firstVisibleItem+visibleItemCount;
				}
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The footer makes the ListView one row longer than the adapter, so reaching
					// count+1 means the footer is in view; with 10 merchants the list has 11 rows,
					// and a fetch starts once first visible plus visible count reaches 11 and
					// scrolling stops.
					if(lastItem>=(merchantAdapter.getCount()+1)&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						// Loading stops once 100 merchants are shown.
						if(merchantAdapter.getCount()<100&&loadFlag){
							loadFlag=false;
							Thread merchantThread=new QueryMerchantThread();
				        	merchantThread.start();
						}
					}
					// At 100 or more merchants the footer is dropped on every scroll state change,
					// wherever the list is positioned.
					if(merchantAdapter.getCount()>=100){
                        merchantListView.removeFooterView(merchantListFooterView);
                        footerViewExists=false;
					}
				}
				
		      });
		  merchantListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position maps straight to merchantList because the only extra row is the
				// unclickable footer at the end.
				Merchant merchant=merchantList.get(position);
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("merchant", merchant);
				intent.putExtras(bundle);
				
				intent.setClass(MerchantActivity.this, MerchantInfoActivity.class);					
				startActivity(intent);
			}
		  });
		  //加载数据
		  loadFlag=false;
		  Thread merchantThread=new QueryMerchantThread();
		  merchantThread.start();
		}
	}
	
	/**
	 * Runs on the main thread and applies the results of QueryMerchantThread, which must not touch
	 * views itself. 1 means more pages may follow, 2 means a page came back empty after 10 or more
	 * items, 3 means nothing was found, 4 means fewer than 10 items, treated as all there is, and 5
	 * means the load failed. The page in msg.obj is added here; a message whose arg1 is not the
	 * current loadNo comes from a list since reset and is dropped.
	 */
	private Handler handler=new Handler(){
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(msg.arg1!=loadNo){
				return;
			}
			switch(msg.what){
			case 1:
				merchantList.addAll((List<Merchant>)msg.obj);
				// Only this case advances page, so after a failure (case 5) the next scroll asks
				// for the same page again.
				page++;
				merchantMaitLoading.setVisibility(View.GONE);
				merchantAdapter.notifyDataSetChanged();
				loadFlag=true;
				break;
			case 2:
				merchantListView.removeFooterView(merchantListFooterView);
				footerViewExists=false;
				merchantMaitLoading.setVisibility(View.GONE);
				Toast.makeText(MerchantActivity.this, "已加载全部商家", Toast.LENGTH_SHORT).show();
				// With loadFlag false and the footer gone, no scroll starts another fetch until a
				// sort or city change resets the list.
				loadFlag=false;
				break;
			case 3:
				merchantListView.removeFooterView(merchantListFooterView);
				footerViewExists=false;
				merchantMaitLoading.setVisibility(View.GONE);
				Toast.makeText(MerchantActivity.this, "暂无商家.", Toast.LENGTH_SHORT).show();
				loadFlag=false;
				break;
			case 4:
				// Case 4 leaves loadFlag false and page unchanged, so this short page ends loading
				// for the current query.
				merchantList.addAll((List<Merchant>)msg.obj);
				merchantAdapter.notifyDataSetChanged();
				merchantListView.removeFooterView(merchantListFooterView);
				merchantMaitLoading.setVisibility(View.GONE);
				footerViewExists=false;
				break;
			case 5:
				// 加载失败，保留已显示的商家，再次滑动到底部即可重试
				merchantMaitLoading.setVisibility(View.GONE);
				Toast.makeText(MerchantActivity.this, "网络连接失败,请重试.", Toast.LENGTH_SHORT).show();
				loadFlag=true;
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Gives the label matching sortType the highlight colour 0xFFff4f27 and the other two black;
	 * an unknown value turns all three black. Always returns false.
	 */
	public boolean changeTextColor(String sortType){
		boolean flag=false;
		if("hot".equals(sortType)){
			merchantHotView.setTextColor(0xFFff4f27);
		}else{
			merchantHotView.setTextColor(0xFF000000);
		}
		if("reputation".equals(sortType)){
			merchantReputationView.setTextColor(0xFFff4f27);
		}else{
			merchantReputationView.setTextColor(0xFF000000);
		}
		if("jointime".equals(sortType)){
			merchantJoinTimeView.setTextColor(0xFFff4f27);
		}else{
			merchantJoinTimeView.setTextColor(0xFF000000);
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the city chooser's result 12 for request 11 is handled; if the result carries no
		// city, the previous city is kept and the list is still reloaded.
		if(requestCode==11&&resultCode==12){
			Serializable cityObj=data.getSerializableExtra("city");
			if(cityObj!=null){
				city=(City)cityObj;
			}
			merchantCityChooseView.setText("城市："+city.getName());
			merchantList.clear();
			page=1;
			loadNo++;
			loadFlag=false;
	        if(footerViewExists==false){
	        	merchantListView.addFooterView(merchantListFooterView,null,false);
	        	footerViewExists=true;
	        }
			merchantAdapter=new MerchantListAdapter(MerchantActivity.this,merchantList);
			merchantListView.setAdapter(merchantAdapter);
			merchantMaitLoading.setVisibility(View.VISIBLE);
			Thread merchantThread=new QueryMerchantThread();
        	merchantThread.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fetches one page in the background into a list of its own and reports the outcome to handler
	 * as msg.what 1 to 5, with the page in msg.obj and the loadNo it was started under in msg.arg1.
	 */
	class QueryMerchantThread extends Thread {
		/**
		 * Captured when the thread object is created on the main thread, so replies carry the
		 * loadNo current at that moment, not when run starts.
		 */
		private int no=loadNo;
		@Override
		public void run() {
			try {
				List<Merchant> pageList=new ArrayList<Merchant>();
				int itemNum=getMerchantList(pageList);
				Message message=new Message();
				message.obj=pageList;
				message.arg1=no;
				// Failure is checked first; otherwise the shown count plus this page picks the
				// code, for example 10 shown and an empty reply give 10 with itemNum 0, so 2, a
				// first page of 7 gives 7, so 4, and an empty first page gives 0, so 3.
				if(itemNum<0){
					message.what=5;
				}else if(merchantList!=null&&merchantList.size()+pageList.size()>0){
					// 10 or more items in total means a full page was loaded, so an empty reply is
					// read as the end of the data.
					if(merchantList.size()+pageList.size()>=10){
						if(itemNum<=0){
							message.what=2;
						}else{
							message.what=1;
						}
					}else{
						message.what=4;
					}
				}else{
					message.what=3;
				}
				handler.sendMessage(message);
			} catch (Exception e) {
				Log.e("TAG","" + e.getMessage());	
			}
		}
	}
	
	/**
	 * Appends the parsed merchants for the current page to pageList, on the calling background
	 * thread, and returns how many array entries the reply held: 0 for an empty array, -1 on a null
	 * reply or any parse error.
	 */
	private int getMerchantList(List<Merchant> pageList){
		String queryUrl="http://manage.catalog.example/android/getCompanyListByOrder.do";
		// page and orderType are read when the request is built, so they reflect the activity's
		// state when the thread runs.
		queryUrl+="?smallCatalogId="+productCategory.getId()+"&regionId="+city.getId()+"&pageIndex="+page+"&orderPolicy="+orderType;
		Log.i("TAG","" + queryUrl);
		int itemNum=0;
		try {
			// The reply is decoded as GBK; a null from HttpUtil counts as a failed load.
			String jsonStr=HttpUtil.getStringFromUrl(queryUrl, "GBK");
			if(jsonStr==null){
				return -1;
			}
			// The reply must be a top-level JSON array; anything else throws and yields -1.
			JSONArray jsonArr=new JSONArray(jsonStr);
			if(jsonArr.length()>0){
				for(int i=0;i<jsonArr.length();i++){
					JSONObject tempJson=jsonArr.getJSONObject(i);
					if(tempJson!=null){
						// getString throws when a key is absent, so each entry needs every key
						// read here or the whole page fails.
						String id=tempJson.getString("id");
						String name=tempJson.getString("name");
						String recommed=tempJson.getString("recommed");
						String productNum=tempJson.getString("productNum");
						String mainProduct=tempJson.getString("mainproduct");
						String phone=tempJson.getString("phone");
						String year=tempJson.getString("year");
						String linkMan=tempJson.getString("linkman");
						String address=tempJson.getString("address");
						String level=tempJson.getString("level");
						String mainPage=tempJson.getString("mainPage");
						
						Merchant merchant=new Merchant();
						// A non-numeric id or productNum throws and fails the whole page, so
						// the entries already parsed are not shown.
						merchant.setId(Integer.valueOf(id).intValue());
						merchant.setName(name==null?"":name);
						merchant.setIsRecommed(recommed);
						merchant.setProductSum(Integer.valueOf(productNum==null?"0":productNum).intValue());
						merchant.setPhone(phone==null?"":phone);
						merchant.setReputation(level==null?"0":level);
						merchant.setCooperationYear(year==null?"1":year);
						merchant.setRefPerson(linkMan==null?"":linkMan);
						merchant.setAddress(address==null?"":address);
						merchant.setMainProduct(mainProduct==null?"":mainProduct);
						merchant.setMainPage(mainPage);
						pageList.add(merchant);
					}
				}
				// Counts array entries, which matches pageList's size since any failed entry
				// aborts with -1.
				itemNum=jsonArr.length();
			}
		} catch (Exception e) {
			Log.i("TAG", "" + e.getMessage());
			return -1;
		}
		return itemNum;
	}
	
	//移动View
	class myThread extends Thread
    {
        private View mView;

        public myThread(View view)
        {
            mView = view;
        }

        public void run()
        {
            // Runs layout.doWork with the tapped label off the main thread.
            layout.doWork(mView);
        }
    }
    /**
     * Waits for any earlier move through stopThread before starting the next, so the move threads
     * it starts run one at a time.
     */
    private void startMove(View view)
    {
        stopThread();
        mThread = new myThread(view);
        mThread.start();
    }

    private void stopThread()
    {
        /**设置标志位，终止线程.*/
        if (mThread != null)
        {
            try {
                // Sets mIsStop on layout, then blocks the main thread in join until the previous
                // doWork returns.
                layout.mIsStop = true;
                mThread.join();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
