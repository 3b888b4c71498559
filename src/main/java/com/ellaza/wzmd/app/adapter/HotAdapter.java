/*
 * Binds HotBean posts to list rows showing the title, nickname, praise and comment counts, date
 * and a circular avatar. The constructor builds one options object that every avatar load shares.
 * getView inflates a row only when no recycled view is passed, caches the six child views in a
 * ViewHolder tag, then fills them from the bean at that position.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.HotBean;
import com.ellaza.wzmd.app.circleimageview.CircleImageView;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class HotAdapter extends BaseAdapter {
    private List<HotBean> mData;
    private Context mContext;
    protected DisplayImageOptions options;

    public HotAdapter(Context context, List<HotBean> data) {
        mContext = context;
        mData = data;
        // The icon_loading drawable is also used for an empty URI and for a failed load. As a
        // result, an avatar with a missing or unreachable path still shows the placeholder rather
        // than an old image.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_loading)
                .showImageOnLoading(R.drawable.icon_loading)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).showImageOnFail(R.drawable.icon_loading)
                .cacheOnDisk(true)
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_hot_item, null);
            vh = new ViewHolder();
            vh.tiTxt = (TextView) convertView.findViewById(R.id.Hot_title);
            vh.nickyTxt = (TextView) convertView.findViewById(R.id.Hot_nickyName);
            vh.praiseTxt = (TextView) convertView.findViewById(R.id.Hot_praise);
            vh.commentTxt = (TextView) convertView.findViewById(R.id.Hot_comment);
            vh.dateTxt = (TextView) convertView.findViewById(R.id.Hot_date);
            vh.img = (CircleImageView) convertView.findViewById(R.id.Hot_user);
            // The avatar is square, one fifth of the screen width after subtracting
            // ScreenUtil.getPixel(mContext, 30). For example, on a 1080-pixel screen where that
            // call returns 90, the side is (1080 - 90) / 5 = 198. The avatar's size is computed on
            // each inflation, not cached, and its LinearLayout params expect a LinearLayout
            // parent.
            int w = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPixel(mContext, 30)) / 5;
            int h = w;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            vh.img.setLayoutParams(lp);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        HotBean c = mData.get(position);
        vh.tiTxt.setText(c.getTi());
        // The counts go through String.valueOf because an int passed straight to setText would be
        // taken as a string resource id.
        vh.praiseTxt.setText(String.valueOf(c.getPraise()));
        vh.commentTxt.setText(String.valueOf(c.getComment()));
        vh.dateTxt.setText(c.getDate());
        vh.nickyTxt.setText(c.getNicky());
        String path = c.getImg();
        // The path is passed even when null, so the empty-URI option above replaces the avatar the
        // recycled row showed before.
        ImageLoader.getInstance().displayImage(path, vh.img, options);
        return convertView;
    }

    class ViewHolder {
        TextView tiTxt;
        CircleImageView img;
        TextView dateTxt;
        TextView praiseTxt;
        TextView commentTxt;
        TextView nickyTxt;
    }
}
