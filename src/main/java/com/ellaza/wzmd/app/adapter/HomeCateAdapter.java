/*
 * Binds a list of CateBean items to fixed-size cells, each showing a remotely loaded image above a
 * title. The constructor computes the cell and image sizes once from the screen width and builds
 * one set of Universal Image Loader options that every cell shares. getView applies those sizes
 * only when it inflates a new cell, then reuses cells through a ViewHolder stored in the view tag.
 * The list is held by reference, so changes to it appear only after notifyDataSetChanged.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.CateBean;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class HomeCateAdapter extends BaseAdapter {
    private List<CateBean> mData;
    private Context mContext;
    private DisplayImageOptions options;
    private int w;
    private int h;
    private int imgWh;

    public HomeCateAdapter(Context context, List<CateBean> data) {
        mContext = context;
        mData = data;
        // The cell width is a third of the screen width after taking off 10 raw pixels, using
        // integer division: on a 1080-pixel screen, (1080 - 10) / 3 = 356. The height and the
        // square image side subtract ScreenUtil.getPixel results for 10 and 60 from that width.
        w = (ScreenUtil.getScreenWidth(mContext) - 10) / 3;
        h = w - ScreenUtil.getPixel(mContext, 10);
        imgWh = w - ScreenUtil.getPixel(mContext, 60);
        // RGB_565 and EXACTLY scaling keep bitmaps small in memory. The loading drawable shows
        // until the bitmap is ready, results are cached in memory and on disk, and the 300 ms
        // fade-in runs only for images fetched from the network.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(300, true, false, false))
                .build();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        // A cell inflated with a null root has no layout params, so it is given AbsListView params
        // here for its list parent. The image gets LinearLayout params, which expects its parent
        // in the item layout to be a LinearLayout.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_home_cate_item,
                    null);
            vh = new ViewHolder();
            vh.img = (ImageView) view.findViewById(R.id.IV_item_img);
            vh.tiTxt = (TextView) view.findViewById(R.id.TV_item_name);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, h);
            view.setLayoutParams(lp);
            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(imgWh, imgWh);
            vh.img.setLayoutParams(imgLp);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        CateBean c = mData.get(position);
        String path = c.getImg();

        // When the path is null no load starts and the ImageView is left as it is.
        if (path != null) {
            ImageLoader.getInstance().displayImage(path,
                    vh.img, options);
        }
        vh.tiTxt.setText(c.getTi());
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView tiTxt;
    }

}
