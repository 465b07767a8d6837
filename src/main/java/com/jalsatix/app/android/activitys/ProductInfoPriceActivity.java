/*
 * Shows one product's reference price, summary and picture in a list header, with a paged list of
 * price quotes below it that can be switched between all regions and four single regions. Network
 * work runs on plain threads: an initial thread fetches the product details and the first
 * all-regions page, and a per-load thread fetches later pages or a newly chosen region's first
 * page. Each thread posts its rows to a Handler on the UI thread, which appends them to the shared
 * list, advances the page counter and decides whether the footer and further scroll loads stay.
 * The load number each thread captures lets the handlers drop results from a load started before
 * the latest filter tap.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.ProductPriceAdapter;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.model.ProductPrice;
import com.jalsatix.app.android.util.AsyncImageLoader;
import com.jalsatix.app.android.util.Constant;
import com.jalsatix.app.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoPriceActivity extends Activity {
  
  /**
   * Read from the launching intent's "p" extra; getProductMainParam later overwrites its price and
   * summaries with the server's values.
   */
  private Product product;
  
  private View productInfoHeader;
  private TextView priceTextView;
  private TextView productNameTextView;
  private TextView productDesTextView;
  private TextView productDes1TextView;
  private ImageView productImageView;
  private ListView priceListView;
  /**
   * One list object is shared by every adapter created here; only UI-thread code clears or appends
   * to it, while the loader threads read its size to pick their outcome code.
   */
  private List<ProductPrice> priceList=new ArrayList<ProductPrice>();
  private View priceMainListFooterView;
  private ProductPriceAdapter priceAdapter;
  /**
   * Page number sent with the next request, starting at 1; only a full page advances it, so after
   * a failed load the next scroll asks for the same page again.
   */
  private int page=1;
  /**
   * Position just past the last visible row, counting the header, updated on every scroll event.
   */
  private int lastItem = 1;
  /**
   * Keeps page loads from overlapping: cleared when a scroll load starts or the end is reached,
   * set again only by a full page or a failed load.
   */
  private boolean scrollFlag = true;
  /**
   * Filter used by scroll loads: 10 selects the all-regions request, any other value is sent as
   * regionid; loader threads also write it through getProductPrice.
   */
  private int cityMaker = 10;
  
  private TextView buttonGlobal;
  private TextView buttonCity0;
  private TextView buttonCity1;
  private TextView buttonCity2;
  private TextView buttonCity3;
  
  private View loadView;
  
  private AsyncImageLoader imageLoader = new AsyncImageLoader();
  
  /**
   * Tracks whether the footer is attached, so a filter tap re-adds it only after a handler has
   * removed it.
   */
  private boolean footerViewFlag = true;
  
  // 每次重新加载时加一，旧线程的结果不再并入
  private int loadNo = 0;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.product_info_price);
    
    Bundle extras = getIntent().getExtras();
    
    // Without extras there is no product, so no views are wired and only the failure toast is
    // shown.
    if(extras!=null){
      
      product = (Product) extras.getSerializable("p");
      
      loadView = findViewById(R.id.productInfoPriceLoading);
      
      priceListView = (ListView)ProductInfoPriceActivity.this.findViewById(R.id.productprice);
      productInfoHeader = LayoutInflater.from(ProductInfoPriceActivity.this).inflate(R.layout.product_info_price_header, null);
      priceListView.addHeaderView(productInfoHeader);
      
      priceTextView = (TextView)productInfoHeader.findViewById(R.id.product_price_value);
      productNameTextView = (TextView)productInfoHeader.findViewById(R.id.product_name);
      productDesTextView = (TextView)productInfoHeader.findViewById(R.id.product_des0);
      productDes1TextView = (TextView)productInfoHeader.findViewById(R.id.product_des1);
      productImageView = (ImageView)productInfoHeader.findViewById(R.id.product_image);
      
      buttonGlobal = (TextView)productInfoHeader.findViewById(R.id.product_price_all);
      buttonCity0 = (TextView)productInfoHeader.findViewById(R.id.product_price_city0);
      buttonCity1 = (TextView)productInfoHeader.findViewById(R.id.product_price_city1);
      buttonCity2 = (TextView)productInfoHeader.findViewById(R.id.product_price_city2);
      buttonCity3 = (TextView)productInfoHeader.findViewById(R.id.product_price_city3);
      // Every filter button repeats the same reset: highlight itself, restart at page 1, empty the
      // list, bump loadNo, restore the footer, bind a fresh adapter and start a loader. loadNo is
      // bumped before the thread is built because the thread captures it at construction.
      buttonGlobal.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          changeBackGround(1);
          page = 1;
          priceList.clear();
          loadNo++;
          cityMaker = 10;
          if(!footerViewFlag){
            priceListView.addFooterView(priceMainListFooterView);
            footerViewFlag = true;
          }
          priceAdapter = new ProductPriceAdapter(ProductInfoPriceActivity.this, priceList);
          priceListView.setAdapter(priceAdapter);
          Thread thread = new ProductInfoPriceThread(10);
          thread.start();
        }});
      
      // Region buttons do not set cityMaker themselves; the thread stores their id through
      // getProductPrice, and the values 1, 4, 88 and 7 are sent unchanged as regionid.
      buttonCity0.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          
          changeBackGround(2);
          
          page = 1;
          priceList.clear();
          loadNo++;
          if(!footerViewFlag){
            priceListView.addFooterView(priceMainListFooterView);
            footerViewFlag = true;
          }
          priceAdapter = new ProductPriceAdapter(ProductInfoPriceActivity.this, priceList);
          priceListView.setAdapter(priceAdapter);
          Thread thread = new ProductInfoPriceThread(1);
          thread.start();
        }});
      
      buttonCity1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          
          changeBackGround(3);
          
          page = 1;
          priceList.clear();
          loadNo++;
          if(!footerViewFlag){
            priceListView.addFooterView(priceMainListFooterView);
            footerViewFlag = true;
          }
          priceAdapter = new ProductPriceAdapter(ProductInfoPriceActivity.this, priceList);
          priceListView.setAdapter(priceAdapter);
          Thread thread = new ProductInfoPriceThread(4);
          thread.start();
        }});
      
      buttonCity2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          
          changeBackGround(4);
          
          page = 1;
          priceList.clear();
          loadNo++;
          if(!footerViewFlag){
            priceListView.addFooterView(priceMainListFooterView);
            footerViewFlag = true;
          }
          priceAdapter = new ProductPriceAdapter(ProductInfoPriceActivity.this, priceList);
          priceListView.setAdapter(priceAdapter);
          Thread thread = new ProductInfoPriceThread(88);
          thread.start();
        }});
      
      buttonCity3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          
          changeBackGround(5);
          
          page = 1;
          priceList.clear();
          loadNo++;
          if(!footerViewFlag){
            priceListView.addFooterView(priceMainListFooterView);
            footerViewFlag = true;
          }
          priceAdapter = new ProductPriceAdapter(ProductInfoPriceActivity.this, priceList);
          priceListView.setAdapter(priceAdapter);
          Thread thread = new ProductInfoPriceThread(7);
          thread.start();
        }});
      
      
      // The first add marks the footer as not selectable, and it happens before setAdapter.
      priceMainListFooterView=LayoutInflater.from(ProductInfoPriceActivity.this).inflate(R.layout.list_footer,null);
      priceListView.addFooterView(priceMainListFooterView,null,false);
      
      priceAdapter = new ProductPriceAdapter(ProductInfoPriceActivity.this, priceList);
      priceListView.setAdapter(priceAdapter);
      
      priceListView.setOnScrollListener(new AbsListView.OnScrollListener(){
        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
          lastItem = firstVisibleItem + visibleItemCount;
        }
        @Override
        public void onScrollStateChanged(AbsListView arg0, int scrollState) {
          // Loads more only when scrolling comes to rest with the last data row in view; the
          // header takes the first position, so with an adapter count of 10 lastItem must reach
          // 11. Clearing scrollFlag first keeps later idle events from starting a second load
          // before the handler answers.
          if(lastItem >= (priceAdapter.getCount()+1) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollFlag){
            scrollFlag = false;
            // cityMaker holds the last requested filter, so paging continues within the selected
            // region.
            Thread thread = new ProductInfoPriceThread(cityMaker); 
            thread.start();
          }
        }});
      
      // The picture loads apart from the price threads and is set from the loader's callback.
      imageLoader.loadBitmap(product.getImageUrl(), Constant.IMAGE_PRODUCT_SHRINK, new AsyncImageLoader.ImageCallback() {
        @Override
        public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
          productImageView.setImageBitmap(imageBitmap);
        }
      });
      
      // Fetches the product details and the first all-regions page; its result goes to initHandler
      // rather than handler.
      Thread thread = new initThread(); 
      thread.start();
      
    }else{
      Toast.makeText(this, "网络连接失败,请重试.", Toast.LENGTH_LONG).show();
    }
    
  }
  
  /**
   * 显示所有报价
   * @return
   */
  private int getProductPriceByGolbal(List<ProductPrice> pageList){
    // Fetches page `page` of the all-regions reply, where each array element is a region group,
    // and appends one row per region that has quotes, labelled with the region name. The count
    // covers only appended rows, so regions with an empty quote list are neither added nor
    // counted; an exception during fetch or parse gives -1 and keeps rows already appended.
    int i=0;
    try {
      String path = "http://ipad.catalog.example/common/product/pricepage.json?productid="+this.product.getId()+
      "&pageNo="+page+"&pageSize=10";
      Log.i("TAG", path);
      String params = HttpUtil.getStringFromUrl(path, null);
      
      JSONObject jsonObject = new JSONObject(params);
      JSONArray paramArray = jsonObject.getJSONArray("prices");
      // only the first quote of each region is taken
      for (int p = 0; p < paramArray.length(); p++)
      {
        ProductPrice pPrice = new ProductPrice();
        JSONObject jsonObj = paramArray.getJSONObject(p);
        String cityName = jsonObj.getString("name");
        JSONArray priceArray = jsonObj.getJSONArray("productprices");
        int size = priceArray.length();
        if(size>=1){
        for(int k=0;k<1;k++){
          i++;
          pPrice.setCity(cityName);
          JSONObject jsonObj1 = priceArray.getJSONObject(k);
          String companyname = jsonObj1.getString("companyname");
          // phone and price are optional: a missing key only logs and leaves null, which becomes
          // the placeholder below, while a missing companyname throws and fails the whole page.
          String phone = null;
          try{
            phone = jsonObj1.getString("phone");
          }catch(Exception e){
            Log.i("TAG", "" + e.getMessage());
          }
          String price = null;
          try{
            price = jsonObj1.getString("price");
          }catch(Exception e){
            Log.i("TAG", "" + e.getMessage());
          }
          pPrice.setCompanyName(companyname);
          if(phone==null || phone.length()<=0){
            pPrice.setPhone("暂无");
          }else{
            // A phone value with spaces is split, e.g. "111 222 333" sets phone 111 and passes 222
            // to setMoblie; later parts are dropped.
            String ss[] = phone.split(" ");
            if(ss.length==1){
              pPrice.setPhone(ss[0]);
            }else if(ss.length>=2){
              pPrice.setPhone(ss[0]);
              pPrice.setMoblie(ss[1]);
            }
          }
          if(price==null || price.length()<=0){
            pPrice.setPrice("暂无");
          }else{
            // Cuts the decimal part without rounding, e.g. "1299.90" becomes "1299".
            if(price!=null && price.indexOf(".")>-1)
              pPrice.setPrice(price.substring(0,price.indexOf(".")));
            else
              pPrice.setPrice(price);
          }
         }
        pageList.add(pPrice);
        }
      }
      // The return value feeds the paging decision: 0 means nothing more was added, which the
      // caller turns into the "all loaded" message.
      // -1 means the load failed.
      return i;
    } catch (Exception e) {
      Log.e("TAG", "ProductInfoPriceActivity--getProductPriceByGolbal"+e.getMessage());
    }
    return -1;
  }
  
  /**
   * 各地区报价
   * @return
   */
  private int getProductPriceByCity(List<ProductPrice> pageList){
    // Fetches page `page` of the quotes for region cityMaker; here each array element is one quote
    // rather than a region group. Returns the element count, which equals the rows appended, or -1
    // on any exception, in which case rows parsed before the error stay in pageList.
    try {
      String path = "http://ipad.catalog.example/common/product/region/pricepage.json?productid="+this.product.getId()+
        "&regionid="+cityMaker+"&pageNo="+page+"&pageSize=10";
      Log.i("TAG", path);
      String params = HttpUtil.getStringFromUrl(path, null);
      
      JSONObject jsonObject = new JSONObject(params);
      JSONArray paramArray = jsonObject.getJSONArray("prices");
      
      for (int i = 0; i < paramArray.length(); i++)
      {
        ProductPrice pPrice = new ProductPrice();
        JSONObject jsonObj = paramArray.getJSONObject(i);
        // companyname is required; phone and price fall back to placeholders as in the all-regions
        // parser.
        String companyname = jsonObj.getString("companyname");
        String phone = null;
        try{
          phone = jsonObj.getString("phone");
        }catch(Exception e){
          Log.i("TAG", "" + e.getMessage());
        }
        String price = null;
        try{
          price = jsonObj.getString("price");
        }catch(Exception e){
          Log.i("TAG", "" + e.getMessage());
        }
        pPrice.setCompanyName(companyname);
        if(phone==null || phone.length()<=0){
          pPrice.setPhone("暂无");
        }else{
          String ss[] = phone.split(" ");
          if(ss.length==1){
            pPrice.setPhone(ss[0]);
          }else if(ss.length>=2){
            pPrice.setPhone(ss[0]);
            pPrice.setMoblie(ss[1]);
          }
        }
        if(price==null || price.length()<=0){
          pPrice.setPrice("暂无");
        }else{
          if(price!=null && price.indexOf(".")>-1)
            pPrice.setPrice(price.substring(0,price.indexOf(".")));
          else
            pPrice.setPrice(price);
        }
        pageList.add(pPrice);
      }
      return paramArray.length();
    } catch (Exception e) {
      Log.e("TAG", "ProductInfoPriceActivity---getProductPriceByCity"+e.getMessage());
    }
    return -1;
  }
  
  /**
   * Runs on a loader thread and records the requested filter in cityMaker before fetching, so
   * later scroll loads repeat it. 10 routes to the all-regions request, every other id to the
   * region request; the parser's row count or -1 is passed through.
   */
  private int getProductPrice(int topCityID, List<ProductPrice> pageList){
    int c=0;
    if(topCityID == 10){
      cityMaker=topCityID;
      c=getProductPriceByGolbal(pageList);
    }else{
      cityMaker=topCityID;
      c=getProductPriceByCity(pageList);
    }
    return c;
  }
  
  /**
   * Handles the initial thread's single message. Unlike handler it fills the header and hides the
   * loading view even when the rows are stale.
   */
  Handler initHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          // The first page joins the list only if no region was chosen meanwhile; the header is
          // filled either way.
          if (msg.arg1 == loadNo) {
            priceList.addAll((List<ProductPrice>) msg.obj);
            priceAdapter.notifyDataSetChanged();
            page++;
          }
          // These fields were written by getProductMainParam on the initial thread before the
          // message was sent; if that call failed they keep the intent's values.
          priceTextView.setText(product.getPrice());
          productNameTextView.setText(product.getName()); 
          productDesTextView.setText(product.getSummary1());
          productDes1TextView.setText(product.getSummary2());
          if (msg.arg1 == loadNo && priceList != null && priceList.size() > 0) {
            // With fewer than 10 rows the first page is all there is: the footer is removed and
            // scrolling does not start further loads from the initial view.
            if(priceList.size()<10){
              priceListView.removeFooterView(priceMainListFooterView);
              footerViewFlag = false;
              scrollFlag = false;
            }
          }else if (msg.arg1 == loadNo){
            priceListView.removeFooterView(priceMainListFooterView);
            footerViewFlag = false;
            scrollFlag = false;
            Toast.makeText(ProductInfoPriceActivity.this, "暂无报价", Toast.LENGTH_SHORT).show();
          }
          // Hidden in every case, so a stale or empty result still ends the loading state.
          loadView.setVisibility(View.GONE);
          break;

        default:
          break;
      }
      super.handleMessage(msg);
    }
  };
  
  /**
   * Receives one message per ProductInfoPriceThread; msg.obj carries that load's rows and msg.what
   * the outcome code chosen in the thread.
   */
  Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      // A load started before the last region tap no longer reaches the list.
      if (msg.arg1 != loadNo) {
        return;
      }
      switch (msg.what) {
        case 1:
          priceList.addAll((List<ProductPrice>) msg.obj);
          priceAdapter.notifyDataSetChanged();
          // Only a full page advances the page number and reopens scroll loading.
          page++;
          scrollFlag = true;
          break;
        case 2:
          Toast.makeText(ProductInfoPriceActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
          priceListView.removeFooterView(priceMainListFooterView);
          footerViewFlag = false;
          scrollFlag=false;
          break;
        case 3:
          priceListView.removeFooterView(priceMainListFooterView);
          footerViewFlag = false;
          Toast.makeText(ProductInfoPriceActivity.this, "暂无报价", Toast.LENGTH_SHORT).show();
          scrollFlag=false;
          break;
        case 4:
          // The final short page is still shown; page is not advanced because loading stops here
          // until a filter tap resets it.
          priceList.addAll((List<ProductPrice>) msg.obj);
          priceAdapter.notifyDataSetChanged();
          
          priceListView.removeFooterView(priceMainListFooterView);
          footerViewFlag = false;
          scrollFlag=false;
          break;
        // A failed load keeps the rows shown; the next scroll asks for the same page again.
        case 5:
          Toast.makeText(ProductInfoPriceActivity.this, "网络连接失败,请重试.", Toast.LENGTH_SHORT).show();
          scrollFlag = true;
          break;
        default:
          break;
      }
      super.handleMessage(msg);
    }
  };
  
  /**
   * Captures loadNo when created on the UI thread. It ignores the row count, so a failed first
   * page reaches initHandler as an ordinary what 1 message carrying whatever rows were appended.
   */
  class initThread extends Thread{
    private int no = loadNo;
    @Override
    public void run() {
      Message m = new Message();
      getProductMainParam();
      List<ProductPrice> pageList = new ArrayList<ProductPrice>();
      getProductPriceByGolbal(pageList);
      m.arg1 = no;
      m.obj = pageList;
      m.what = 1;
      initHandler.sendMessage(m);
    }
  }
    
  /**
   * Loads one page for the given filter and chooses the outcome code from both the rows already
   * shown and the new ones.
   */
  class ProductInfoPriceThread extends Thread{
    
    private int cityID;    
    /**
     * Field initializers run at construction, which the click handlers do after incrementing
     * loadNo, so the thread carries the new number.
     */
    private int no = loadNo;
    public ProductInfoPriceThread(int topCityID){
      cityID = topCityID;
    }
    @Override
    public void run() {
      List<ProductPrice> pageList = new ArrayList<ProductPrice>();
      // Worked cases: a region's first page of 7 rows on an empty list gives 0+7<10, code 4; 10
      // rows gives code 1; 0 rows after 20 shown gives code 2; 3 rows after 10 shown totals 13,
      // still code 1. Failure is tested first, so an empty list reports 5, not 3.
      int c = getProductPrice(cityID, pageList);
      Message m = new Message();
      m.arg1 = no;
      m.obj = pageList;
      // 3: no prices, 4: fewer than one page, 2: nothing more loaded, 1: page loaded
      // 5: load failed
      if (c < 0)
        m.what = 5;
      else if (priceList.size() + pageList.size() <= 0)
        m.what = 3;
      else if(priceList.size() + pageList.size() < 10)
        m.what = 4;  
      else if (c<=0)
        m.what = 2;
      else {
        m.what = 1;
      }
      handler.sendMessage(m);
    }
  }
  
  /**
   * Runs on the initial thread and updates the product's reference price and summary lines for
   * initHandler to show. Status 8 and 16 replace the price with fixed texts; otherwise the decimal
   * part is cut, e.g. "3999.00" gives "3999". A null reply keeps the intent's values.
   */
  private void getProductMainParam(){
    try {
      String path = "http://ipad.catalog.example/common/product/productinfo.json?id="+product.getId();
      Log.i("TAG", path);
      String params = HttpUtil.getStringFromUrl(path, null);
      
      if(params==null){
        return;
      }
      JSONObject jsonObject = new JSONObject(params);
      JSONObject pJSONObject = jsonObject.getJSONObject("product");
      // getString and getInt throw on a missing key, and all three reads precede any setter, so
      // one absent field leaves every product field unchanged.
      String refprice = pJSONObject.getString("refprice");
      String pmaininfo = pJSONObject.getString("pmaininfo");
      int status = pJSONObject.getInt("status");
      if(status==8){
        refprice = "暂无报价";
      }else if(status==16){
        refprice = "即将上市";
      }else if(refprice.indexOf(".")>-1){
        refprice = refprice.substring(0,refprice.indexOf("."));
      }
      this.product.setPrice(refprice);
      // Only the first two lines are used, each with its <li> and </li> tags removed.
      if(pmaininfo!=null && pmaininfo.length()>0){
        // The info is expected to be two lines; with only one line, summary 2 is left empty.
        String pi[] = pmaininfo.split("\n");
        this.product.setSummary1(pi[0].replace("</li>", "").replace("<li>", ""));
        this.product.setSummary2((pi.length > 1 ? pi[1] : "").replace("</li>", "").replace("<li>", ""));
      }else{
        // Summary 2 is not written here, so it keeps the value the product already held.
        this.product.setSummary1("暂无简介");
      }
    } catch (Exception e) {
      Log.e("TAG", "ProductInfoPriceActivity--getProductMainParam"+e.getMessage());
    }
  }
  
  /**
   * Highlights one filter button by index (1 all regions, 2 to 5 the region buttons in order) and
   * clears the other four backgrounds with resource 0; any other index behaves like 1.
   */
  private void changeBackGround(int index){
    switch (index) {
      case 1:
        buttonGlobal.setBackgroundResource(R.drawable.itray_background);
        buttonCity0.setBackgroundResource(0);
        buttonCity1.setBackgroundResource(0);
        buttonCity2.setBackgroundResource(0);
        buttonCity3.setBackgroundResource(0);
        break;
      case 2:
        buttonGlobal.setBackgroundResource(0);
        buttonCity0.setBackgroundResource(R.drawable.itray_background);
        buttonCity1.setBackgroundResource(0);
        buttonCity2.setBackgroundResource(0);
        buttonCity3.setBackgroundResource(0);
        break;
      case 3:
        buttonGlobal.setBackgroundResource(0);
        buttonCity0.setBackgroundResource(0);
        buttonCity1.setBackgroundResource(R.drawable.itray_background);
        buttonCity2.setBackgroundResource(0);
        buttonCity3.setBackgroundResource(0);
        break;
      case 4:
        buttonGlobal.setBackgroundResource(0);
        buttonCity0.setBackgroundResource(0);
        buttonCity1.setBackgroundResource(0);
        buttonCity2.setBackgroundResource(R.drawable.itray_background);
        buttonCity3.setBackgroundResource(0);
        break;
      case 5:
        buttonGlobal.setBackgroundResource(0);
        buttonCity0.setBackgroundResource(0);
        buttonCity1.setBackgroundResource(0);
        buttonCity2.setBackgroundResource(0);
        buttonCity3.setBackgroundResource(R.drawable.itray_background);
        break;

      default:
        buttonGlobal.setBackgroundResource(R.drawable.itray_background);
        buttonCity0.setBackgroundResource(0);
        buttonCity1.setBackgroundResource(0);
        buttonCity2.setBackgroundResource(0);
        buttonCity3.setBackgroundResource(0);
        break;
    }
  }
}
