/*
 * Builds the product home screen: a search box that opens ProductAdvancedSearchList with the typed
 * text, a cover-flow gallery of top products, and a grid of categories. onCreate wires the views
 * and starts a ProductThread, which calls getTopProduct to fetch JSON, download each product image
 * through getImageBitMap and copy, and append Products to productList, the list the gallery
 * adapter was given. When the thread finishes it posts REFRESH to handler, which runs on the main
 * thread, hides the progress bar and tells the adapter to redraw. The activity runs inside a
 * parent ActivityGroup: categories 117 and 211 and the back key are handed to that parent.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.ProductCategoryAdapter;
import com.jalsatix.app.android.adapter.ProductCoverFlowImageAdapter;
import com.jalsatix.app.android.customview.CustomGridView;
import com.jalsatix.app.android.gallery.CoverFlowGallery;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.HttpUtil;
import com.jalsatix.app.android.util.ProductCategoryUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品入口活动
 * 
 * @功能描述 实现产品栏目活动
 * 
 */
public class ProductActivity extends Activity
{
    /**
     * 搜索按钮
     */
    private Button productSearchButton;

    /**
     * 输入的搜索内容
     */
    private EditText productSearchText;

    /**
     * 产品分类GridView
     */
    private CustomGridView productCategoryGridView;

    /**
     * 图像列表适配器
     */
    private ProductCoverFlowImageAdapter imageAdapter;

    /**
     * 产品画廊
     */
    private CoverFlowGallery coverFlowGallery;

    /**
     * 刷新 常量
     */
    public static final int REFRESH = 1;

    /**
     * 产品分类列表
     */
    private List<ProductCategory> categoryList;

    /**
     * 产品列表用作画廊展示
     */
    private List<Product> productList = new ArrayList<Product>();

    /**
     * 画廊上显示产品名的TextView
     */
    private TextView coverFlowTextView;

    /**
     * 程序进度条
     */
    private ProgressBar productLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_main);

        productSearchButton = (Button) findViewById(R.id.productSearchButton);
        productSearchText = (EditText) findViewById(R.id.productSearchText);
        productSearchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Only a non-empty query navigates; an empty box shows a toast and the user stays
                // on this screen.
                if (productSearchText.getText().toString() != null && productSearchText.getText().toString().length() > 0)
                {
                    Intent intent = new Intent(ProductActivity.this, ProductAdvancedSearchList.class);
                    // The typed text is passed on as the searchText extra.
                    intent.putExtra("searchText", productSearchText.getText().toString());
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(ProductActivity.this, "请输入产品名称进行搜索", Toast.LENGTH_LONG).show();
                }
            }
        });

        productLoading = (ProgressBar) findViewById(R.id.productLoading);
        coverFlowGallery = (CoverFlowGallery) findViewById(R.id.coverFlowGallery);
        // The adapter is given productList while it is still empty; the loader thread adds to this
        // list and the REFRESH message then calls notifyDataSetChanged so the gallery shows the
        // new items.
        imageAdapter = new ProductCoverFlowImageAdapter(this, productList);
        coverFlowGallery.setAdapter(imageAdapter);

        coverFlowTextView = (TextView) findViewById(R.id.coverFlowText);
        coverFlowGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The selected position is used directly as an index into productList to show that
                // product's name under the gallery.
                Product productTemp = productList.get(position);
                if (productTemp != null)
                    coverFlowTextView.setText(productTemp.getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }

        });

        coverFlowGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
            {
                Product productTemp = productList.get(position);
                // The product's bitmap is cleared before it goes into the Bundle as a
                // Serializable; productTemp is the object held in productList, so its entry there
                // loses the bitmap as well.
                productTemp.setImageBitMap(null);

                if (productTemp != null)
                {
                    Intent intent = new Intent(ProductActivity.this, ProductInfoActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("product", productTemp);
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
        });

        // Loading runs off the main thread because getTopProduct does network I/O; its results
        // reach the views only through handler.
        Thread loadThread = new Thread(new ProductThread());
        loadThread.start();

        // The category grid is filled synchronously here, independent of the gallery loader, so it
        // can show while the gallery is still loading.
        categoryList = ProductCategoryUtil.initProductCategoryList();

        productCategoryGridView = (CustomGridView) findViewById(R.id.productCategoryGridView);

        productCategoryGridView.setAdapter(new ProductCategoryAdapter(this, categoryList));

        productCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View gridView, int position, long id)
            {
                ProductCategory productCategory = categoryList.get(position);
                // 这两个分类在父ActivityGroup的容器内打开子分类页
                if (productCategory.getId() == 117 || productCategory.getId() == 211)
                {
                    // The parent ActivityGroup's window supplies the containerBody layout; its
                    // current views are removed so the sub-page replaces what is shown instead of
                    // stacking under it.
                    LinearLayout container = (LinearLayout) ((ActivityGroup) getParent()).getWindow().findViewById(R.id.containerBody);
                    container.removeAllViews();
                    Intent subActivity = new Intent(ProductActivity.this, ProductSubActivity.class);
                    Bundle pBundle = new Bundle();
                    pBundle.putSerializable("productCategory", productCategory);
                    subActivity.putExtras(pBundle);

                    ((ActivityGroup) getParent()).getLocalActivityManager().destroyActivity("ProductSub", true);
                    container.addView(((ActivityGroup) getParent()).getLocalActivityManager().startActivity("ProductSub", subActivity).getDecorView());
                }
                else
                {
                    // Every other category opens ProductCategoryActivity as a normal activity,
                    // with the category passed as the productCategory extra.
                    Intent intent = new Intent(ProductActivity.this, ProductCategoryActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("productCategory", productCategory);
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取最新的产品信息
     */
    private void getTopProduct()
    {
        try
        {
            String urlPath = "http://ipad.product.catalog.example/common/product/topimage.json";

            // A null response skips parsing and leaves productList empty; the thread still posts
            // REFRESH afterwards.
            String json = HttpUtil.getStringFromUrl(urlPath, null);

            if (json != null)
            {
                Log.i("TAG", "getTopProduct:" + json);
                JSONObject jsonObject = new JSONObject(json);
                // Expects an object with a products array; each entry supplies productid,
                // productname and image3, and image3 is used as the image URL.
                JSONArray articeArray = jsonObject.getJSONArray("products");

                for (int i = 0; i < articeArray.length(); i++)
                {

                    JSONObject jo = articeArray.getJSONObject(i);
                    if (jo != null)
                    {
                        int pid = (Integer) jo.get("productid");
                        String pName = (String) jo.get("productname");
                        String image = (String) jo.get("image3");
                        Product p = new Product(pid, pName, image);
                        // Each image is downloaded synchronously inside the loop, so the wait
                        // grows with the number of products; a failed download yields a null
                        // bitmap but the product is still added.
                        p.setImageBitMap(getImageBitMap(image));
                        // Price is set to the string "0" for every gallery product.
                        p.setPrice("0");
                        productList.add(p);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends the loop; products added before the failure stay in productList
            // and are shown on REFRESH.
            Log.e("TAG", e.getMessage());
        }
    }

    /**
     * 根据传入的图片URL获取Bitmap
     */
    private Bitmap getImageBitMap(String url)
    {
        // try-with-resources closes the network stream; the 8000-byte values only size the read
        // and write buffers.
        try (BufferedInputStream bis = new BufferedInputStream(new URL(url).openStream(), 8000))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos, 8000);

            copy(bis, bos);
            // Flushing pushes bytes still held in bos into baos; without it toByteArray could miss
            // the tail of the image.
            bos.flush();

            // Decodes from memory only after the whole download; BitmapFactory returns null if the
            // bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Reached after a malformed URL or an I/O error, which the caller sees as no image.
        return null;

    }

    /**
     * Copies 256 bytes at a time until read returns -1 at end of stream; a read of 0 bytes writes
     * nothing and loops again. Neither stream is closed here.
     */
    private void copy(InputStream bis, OutputStream baos) throws IOException
    {
        byte[] buf = new byte[256];
        for (;;)
        {
            int l = bis.read(buf);
            if (l < 0)
                break;
            baos.write(buf, 0, l);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is handed to the parent ActivityGroup so it decides the navigation instead of
            // this embedded activity finishing itself.
            return getParent().onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 程序处理Handler，配合消息进行表现层更新动作
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The handler was created with the activity, so it runs on the main thread and may
            // touch views.
            switch (msg.what)
            {
            case REFRESH:
                productLoading.setVisibility(View.GONE);
                // Redraws the gallery with whatever getTopProduct added, which is nothing if
                // loading failed.
                imageAdapter.notifyDataSetChanged();

                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 提取数据的线程
     * 
     */
    class ProductThread implements Runnable
    {
        @Override
        public void run()
        {
            getTopProduct();

            // REFRESH is sent after getTopProduct returns, whether it succeeded or caught a
            // failure, so the progress bar is hidden either way.
            Message message = new Message();
            message.what = REFRESH;
            handler.sendMessage(message);
        }
    }
}
