/*
 * Splash screen that loads the first news data and hands it to MainActivity. On the first launch
 * it records that launch in shared preferences and asks whether to add a home-screen shortcut.
 * Each way of leaving that dialog starts the loading thread; later launches start it at once.
 * InitDataThread checks connectivity, fetches and parses two JSON article lists, and posts the
 * result to handler. The handler either opens MainActivity with both lists as extras, or shows an
 * error and exits the process after a short delay.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalsatix.app.android.model.News;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity {

	/**
	 * Name of the private preferences file holding the int flag init, where 0 or absent means no
	 * earlier launch.
	 */
	private static final String fileName="init_store";
	public static final int ENTER = 0x00001; // 进入系统
	public static final int NO_INTERNET = 0x00002; // 网络未连接
	public static final int CATCH_DATA_FAIL = 0x00003; // 抓取数据失败
	public static final int NO_SITE_CONNNECT = 0x00004; // 连接站点失败
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.index);
		SharedPreferences info=getSharedPreferences(fileName, Context.MODE_PRIVATE);
		int init=info.getInt("init", 0);
		// The flag is committed before the dialog shows, so the shortcut question is asked once
		// even if the user leaves without answering.
		if(init==0){
			SharedPreferences.Editor editor=info.edit();
			editor.putInt("init", 1);
			editor.commit();
			dialog=new AlertDialog.Builder(IndexActivity.this)
			.setTitle("快捷方式")   
			.setMessage("是否在桌面创建快捷方式？")  
			.setPositiveButton("创建", new DialogInterface.OnClickListener() {   
				public void onClick(DialogInterface dialog, int which) {
					addShortcut();
					// Only the positive choice adds the shortcut; all three ways out of the dialog
					// then start loading the same way.
					new Thread(new InitDataThread(IndexActivity.this)).start();	
				}   
			})   
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
				public void onClick(DialogInterface dialog, int which) {   
					new Thread(new InitDataThread(IndexActivity.this)).start();	
				}   
			})
			// back or a touch outside the dialog goes on as 取消 does
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					new Thread(new InitDataThread(IndexActivity.this)).start();
				}
			})
			.create();
			dialog.show();		
		}else{
			new Thread(new InitDataThread(this)).start();	
		}
	}
	
	/** 
	 * 添加桌面快捷图标 
	 */  
	private void addShortcut(){   
		// Broadcast to the launcher's install-shortcut action; duplicate is set to true on the
		// request.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");   
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));   
		shortcut.putExtra("duplicate", true);
		
		// A class name starting with a dot is resolved against the package, so the shortcut opens
		// this activity.
		ComponentName comp = new ComponentName(this.getPackageName(), "."+this.getLocalClassName());   
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));   
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);   
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes); 
		sendBroadcast(shortcut);   
	}

	/**
	 * Runs on a plain background thread; the context is used only to reach the connectivity
	 * service.
	 */
	class InitDataThread implements Runnable{

		private Context context;
		
		public InitDataThread(Context context) {
			this.context = context;
		}
		
		public void run() {
			Message message = new Message();
			try{
				// With no active connection the fetches are skipped and NO_INTERNET is reported.
				if (hasInternet()) { 
					// 获取成功
					message.what =  ENTER;
					Bundle data = new Bundle();
					ArrayList<News> newsList=getInitNewsList();
					ArrayList<News> focusNewsList = getInitFocusNewsList();
					data.putSerializable("newsList", newsList);
					data.putSerializable("focusNewsList", focusNewsList);
					message.setData(data);
					
				} else {
					
					message.what= NO_INTERNET;
				}
			}catch(Exception e){
				// Any exception here still reports ENTER. If it came before setData, MainActivity
				// starts with no extras.
				message.what =  ENTER;
			}
			// The handler belongs to the main thread, so the message is processed there.
			handler.sendMessage(message);	
		}
		
		public ArrayList<News> getInitNewsList()
		{
			ArrayList<News> list = new ArrayList<News>();
			try {
				String list_url="http://www.news-portal.example/more/120018_26997_blockcode484_1.shtml";
				// A null result is retried once. If the second try is also null, an empty list is
				// returned and nothing is parsed.
				String s=HttpUtil.getStringFromUrl(list_url, "GBK");
				if (null == s){
					// 尝试重新连接一次
					 s=HttpUtil.getStringFromUrl(list_url, "GBK");
				}
				
				if(null == s){
					
					return new ArrayList<News>();
				}
				
				// Items are added one by one, so a parse error partway through falls to the
				// catches below and the articles already added are still returned.
				JSONObject jsonObject = new JSONObject(s);  
				JSONArray articeArray = jsonObject.getJSONArray("articles");
				for (int i = 0; i < articeArray.length(); i++) {
					News news = new News();
					JSONObject jsonObject2 = articeArray.getJSONObject(i);
					
					// articleid must be a decimal string or NumberFormatException is thrown;
					// artiledigest fills both content and summary.
					news.setId(Integer.parseInt(jsonObject2
							.getString("articleid")));
					news.setContent(jsonObject2.getString("artiledigest"));
					news.setId(Integer.valueOf(jsonObject2.getString("articleid")));
					news.setImageUrl(jsonObject2.getString("articleimage"));
					news.setSummary(jsonObject2.getString("artiledigest"));
					news.setTime(jsonObject2.getString("publishDate"));
					news.setTitle(jsonObject2.getString("shortTitle"));
					news.setUrl(jsonObject2.getString("url"));
					// A missing or null author or totalpage gives "" or 0 pages.
					news.setAuthor(jsonObject2.isNull("author")?"":jsonObject2.getString("author"));
					news.setArticlePage(Integer.valueOf(jsonObject2.isNull("totalpage")?"0":jsonObject2.getString("totalpage")));
					list.add(news);
				}
				
				return list;

			}catch(NumberFormatException ex){
				Log.e("TAG", "IndexActivity-getInitNewsList0 " + ex.getMessage());
			}catch(MalformedURLException ex){
				Log.e("TAG", "IndexActivity-getInitNewsList1 " + ex.getMessage());
			}catch(ProtocolException ex){
				Log.e("TAG", "IndexActivity-getInitNewsList2 " + ex.getMessage());
			}catch(IOException ex){
				Log.e("TAG", "IndexActivity-getInitNewsList3 " + ex.getMessage());
			}catch(JSONException ex){
				Log.e("TAG", "IndexActivity-getInitNewsList4 " + ex.getMessage());
			}catch(Exception ex){
				Log.e("TAG", "IndexActivity-getInitNewsList5 " + ex.getMessage());
			}
			// Reached only after an exception; each exception type is logged with its own suffix
			// number.
			return list;
		}
		
		/**
		 * Parses a second address like getInitNewsList does, but with no retry, no content or
		 * summary, and a shortened title.
		 */
		public ArrayList<News> getInitFocusNewsList()
		{
			ArrayList<News> list = new ArrayList<News>();
			try{
				String url="http://www.news-portal.example/iphoneapp/b_26997_articlelist.html";
				String s=HttpUtil.getStringFromUrl(url, "GBK");
				if (null == s){
					
					return new ArrayList<News>();
				}else{
					// Paragraph tags are removed from the raw text before it is parsed as JSON.
					s=s.replace("<P>", "");
					s=s.replace("</P>", "");
				}
				
				JSONObject jsonObject = new JSONObject(s);  
				JSONArray articeArray = jsonObject.getJSONArray("articles");
				for (int i = 0; i < articeArray.length(); i++) {
					News news = new News();
					JSONObject jsonObject2 = articeArray.getJSONObject(i);
					
					news.setId(Integer.parseInt(jsonObject2.getString("articleid")));
					news.setId(Integer.valueOf(jsonObject2.getString("articleid")));
					news.setImageUrl(jsonObject2.getString("articleimage"));
					news.setTime(jsonObject2.getString("publishDate"));
					String titleName = jsonObject2.getString("titleName");
					// Titles longer than 16 characters keep only the first 16, so a 20-character
					// title loses its last 4.
					if(titleName.length() > 16){
						news.setTitle(jsonObject2.getString("titleName").substring(0,16));
					}else{
						news.setTitle(jsonObject2.getString("titleName"));
					}
					
					news.setUrl(jsonObject2.getString("url"));
					news.setAuthor(jsonObject2.isNull("author")?"":jsonObject2.getString("author"));
					news.setArticlePage(Integer.valueOf(jsonObject2.isNull("totalpage")?"0":jsonObject2.getString("totalpage")));
					list.add(news);
				}
			}catch(Exception ex){
				Log.e("TAG", "IndexActivity-getInitFocusNewsList " + ex.getMessage());
			}
			return list;
		}
	
		
		
		
		/**
		 * 判断是否连接网络
		 */
		private boolean hasInternet() { 
			// getActiveNetworkInfo returns null when no network is active, which leaves the result
			// false.
			boolean has = false; 
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo info = manager.getActiveNetworkInfo(); 
			if (info != null) {
				has = info.isConnected(); 
			}
			return has; 
		}	
	}
	
	/**
	 * Created as a field on the main thread. ENTER opens MainActivity, and each error case shows a
	 * toast and schedules an exit.
	 */
	Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ENTER:
					Bundle data=msg.getData();
					Intent intent = new Intent(IndexActivity.this,
							MainActivity.class);
					// The extras carry newsList and focusNewsList, which MainActivity passes on to
					// the News tab.
					intent.putExtras(data);
					startActivity(intent);
					// dialog is set only on the first launch, so it is checked before being
					// dismissed.
					if(dialog!=null){
						dialog.dismiss();
					}
					IndexActivity.this.finish();
					break;
				case NO_INTERNET:
					Toast.makeText(IndexActivity.this,"无法连接网络，请检查手机设置！", Toast.LENGTH_LONG).show();
					new Thread(new SystemExitThread()).start();
					break;
				case NO_SITE_CONNNECT:
					Toast.makeText(IndexActivity.this,"连接站点失败，请稍后再试！", Toast.LENGTH_LONG).show();
					new Thread(new SystemExitThread()).start();
					break;
				case CATCH_DATA_FAIL:
					Toast.makeText(IndexActivity.this,"由于网络原因获取数据失败，请稍后再试！", Toast.LENGTH_LONG).show();
					new Thread(new SystemExitThread()).start();
					break;
				}
				
				super.handleMessage(msg);
			}
		}; 
		/**
		 * Exits the whole process after 1.5 seconds, which leaves the error toast time to appear
		 * first.
		 */
		class SystemExitThread implements Runnable{

			public void run() {
				try {
					Thread.sleep(1500);
				} catch (Exception e) {
				}
				System.exit(0);
			}

		}
	}
