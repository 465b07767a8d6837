/*
 * Lets the user narrow a category by its parameters: a ListView shows one Option per parameter,
 * tapping one opens ProductAdvancedSearchOptionChooseActivity for a result, and the search image
 * opens ProductAdvancedSearchList with the chosen values and the category id. onCreate reads the
 * category from the intent, then starts LoadProductAdvancedOptionThread, which fetches that
 * category's parameter JSON into a fresh list and hands it to handler; the handler adds it to
 * optionList on the main thread. onActivityResult copies the chosen name and value onto the
 * matching Option, and getAdvancedParam joins the chosen values when the search starts.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalsatix.app.android.adapter.ProductAdvanceOptionAdapter;
import com.jalsatix.app.android.model.Option;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品指标参数搜索活动
 * 
 * @功能描述 实现产品指标参数选择及对应指标值的选择
 * 
 */
public class ProductAdvancedSearchActivity extends Activity
{
    /**
     * 产品分类 数据模型
     */
    private ProductCategory productCategory = null;

    /**
     * 产品指标链表
     */
    private ListView productAdvancedOptionListView;

    /**
     * 开始搜索图像
     */
    private ImageView searchImageView;

    /**
     * 加载进度条
     */
    private ProgressBar productAdvancedSearchLoading;

    /**
     * 可选择的options
     */
    private ArrayList<Option> optionList;

    /**
     * 指标参数 适配器
     */
    private ProductAdvanceOptionAdapter productAdvancedOptionAdapter;

    /**
     * Message code used by handler; only this value triggers the list refresh.
     */
    public static final int REFRESH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_advanced_search);

        Bundle bundle = this.getIntent().getExtras();
        // A missing bundle or extra leaves productCategory null; a cast failure is caught and
        // ignored, with the same result.
        if (bundle != null)
        {
            try
            {
                Serializable tempS = bundle.getSerializable("productCategory");

                if (tempS != null)
                    productCategory = (ProductCategory) tempS;
            }
            catch (Exception e)
            {

            }
        }

        searchImageView = (ImageView) findViewById(R.id.product_advance_search); // 开始搜索图像

        searchImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(ProductAdvancedSearchActivity.this, ProductAdvancedSearchList.class);
                Bundle data = new Bundle();
                // param and cid are computed at click time, so every choice made before the tap is
                // included.
                data.putString("param", getAdvancedParam());
                data.putInt("cid", productCategory.getId());
                intent.putExtras(data);
                startActivity(intent);
            }
        });

        productAdvancedOptionListView = (ListView) findViewById(R.id.productAdvancedOptionListView);

        optionList = new ArrayList<Option>();

        productAdvancedOptionAdapter = new ProductAdvanceOptionAdapter(this, optionList);

        productAdvancedOptionListView.setAdapter(productAdvancedOptionAdapter);

        productAdvancedOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // The tapped Option is sent as a Serializable extra; request code 1 is what
                // onActivityResult checks for.
                Option option = optionList.get(position);

                Intent intent = new Intent(ProductAdvancedSearchActivity.this, ProductAdvancedSearchOptionChooseActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("option", option);
                intent.putExtras(data);
                startActivityForResult(intent, 1);
            }
        });

        productAdvancedSearchLoading = (ProgressBar) findViewById(R.id.productAdvancedSearchLoading);

        // The option list loads on a worker thread because getProductAdvanceParamKey does network
        // I/O.
        Thread loadThread = new Thread(new LoadProductAdvancedOptionThread());
        loadThread.start();
    }

    /**
     * 获取指标参数
     * 放入pageList
     */
    private void getProductAdvanceParamKey(List<Option> pageList)
    {
        try
        {
            // The current category id is appended as the catalogid query parameter.
            String urlPath = "http://ipad.product.catalog.example/common/catalog/scatalogitems.json?catalogid=" + productCategory.getId();
            Log.i("TAG", urlPath);
            String json = HttpUtil.getStringFromUrl(urlPath, null);

            if (json != null)
            {
                JSONObject jsonObject = new JSONObject(json);
                // 主参数
                JSONArray paramArray = jsonObject.getJSONArray("scatalogList");

                // Each scatalogList entry becomes one top-level Option named by displayname with
                // parameter as its value; its scatalogitem array becomes that Option's list of
                // choices, each named by displayname with term as its value.
                for (int i = 0; i < paramArray.length(); i++)
                {
                    JSONObject item = paramArray.getJSONObject(i);

                    String key = item.getString("displayname");
                    String value = item.getString("parameter");
                    List<Option> list = new ArrayList<Option>();

                    JSONArray subParamArray = item.getJSONArray("scatalogitem");

                    for (int j = 0; j < subParamArray.length(); j++)
                    {

                        JSONObject subItem = subParamArray.getJSONObject(j);

                        String subKey = subItem.getString("displayname");
                        String subValue = subItem.getString("term");

                        // setName and setValue are then called with the same values just passed to
                        // the constructor.
                        Option subOption = new Option(subKey, subValue, "", "", null);
                        subOption.setName(subKey);
                        subOption.setValue(subValue);

                        list.add(subOption);
                    }

                    Option option = new Option(key, value, "", "", list);
                    // Options go into pageList, not optionList, so the worker thread never changes
                    // the list the adapter reads.
                    pageList.add(option);
                }
            }

        }
        catch (java.lang.NumberFormatException e)
        {
            // All failures are only logged; options added before the failure stay in pageList and
            // are still delivered to handler.
            Log.e("TAG", "ProductAdvancedSearchActivity0 " + e.getMessage());
        }
        catch (MalformedURLException e)
        {
            Log.e("TAG", "ProductAdvancedSearchActivity1 " + e.getMessage());
        }
        catch (ProtocolException e)
        {
            Log.e("TAG", "ProductAdvancedSearchActivity2 " + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("TAG", "ProductAdvancedSearchActivity3 " + e.getMessage());
        }
        catch (JSONException e)
        {
            Log.e("TAG", "ProductAdvancedSearchActivity4 " + e.getMessage());
        }
        catch (Exception e1)
        {
            Log.e("TAG", "ProductAdvancedSearchActivity5 " + e1.getMessage());
        }
    }

    class LoadProductAdvancedOptionThread implements Runnable
    {
        @Override
        public void run()
        {
            // A list local to this run is filled and passed as message.obj, so optionList changes
            // only in handleMessage on the main thread.
            List<Option> pageList = new ArrayList<Option>();
            getProductAdvanceParamKey(pageList);
            Message message = new Message();
            // REFRESH is sent even after a failed load, which still hides the progress bar.
            message.what = REFRESH;
            message.obj = pageList;
            handler.sendMessage(message);
        }
    }

    /**
     * 程序处理Handler，配合消息进行表现层更新动作
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case REFRESH:
                // The options parsed on the worker thread join optionList here, on the main
                // thread.
                optionList.addAll((List<Option>) msg.obj);
                productAdvancedOptionAdapter.notifyDataSetChanged();

                productAdvancedSearchLoading.setVisibility(View.GONE);
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void
            onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results from the chooser started with request code 1 that return result code 2 are
        // applied; any other result is ignored.
        if (requestCode == 1 && resultCode == 2)
        {
            // 返回请求
            Option option = null;
            Serializable tempS = data.getSerializableExtra("option");
            if (tempS != null)
                option = (Option) tempS;

            if (option != null)
            {
                for (int i = 0; i < optionList.size(); i++)
                {
                    Option optionTemp = optionList.get(i);
                    // Matches by name, so the first option with the same name takes the chosen
                    // checkName and checkValue; if none matches, nothing changes.
                    if (optionTemp.getName().equals(option.getName()))
                    {
                        optionTemp.setCheckName(option.getCheckName());
                        optionTemp.setCheckValue(option.getCheckValue());
                        productAdvancedOptionAdapter = null;
                        // A new adapter is built and set instead of calling notifyDataSetChanged,
                        // which makes the list view rebuild from the updated optionList.
                        productAdvancedOptionAdapter = new ProductAdvanceOptionAdapter(this, optionList);
                        productAdvancedOptionListView.setAdapter(productAdvancedOptionAdapter);
                        break;
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 生成高级搜索参数
     */
    private String getAdvancedParam()
    {
        // Appends the checkValue of each option that has both a checkName and a checkValue, in
        // list order and with no separator; for example chosen values a and b give ab, and no
        // choices give a zero-length result.
        StringBuffer param = new StringBuffer();

        for (int i = 0; i < optionList.size(); i++)
        {
            Option option = optionList.get(i);
            if (option != null && option.getCheckName() != null && option.getCheckValue() != null)
            {
                param.append(option.getCheckValue());
            }
        }

        return param.toString();
    }
}
