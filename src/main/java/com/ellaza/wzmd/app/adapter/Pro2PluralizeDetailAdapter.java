/*
 * Renders the detail of one posting by extending ProDetailBaseAdapter, passing it the comment list
 * and using its inherited mContext, proDetailData and defCount. getView never reads position, so
 * every row it builds is filled from the single proDetailData object. The publish time and view
 * count are wrapped in fixed labels.
 */
package com.ellaza.wzmd.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.CommentBean;

import java.util.List;

public class Pro2PluralizeDetailAdapter extends ProDetailBaseAdapter {

	public Pro2PluralizeDetailAdapter(Context context, List<CommentBean> data) {
		super(context, data);
		// defCount is set after super returns, so it replaces whatever value the base constructor
		// left.
		this.defCount = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_p2pluralize_detail_con_item, null);
			vh = new ViewHolder();
			vh.titleTxt = (TextView) convertView.findViewById(R.id.TextView_item_title);
			vh.companyTxt = (TextView) convertView.findViewById(R.id.TextView_item_company);
			vh.conTxt = (TextView) convertView.findViewById(R.id.TextView_item_con);
			vh.dtTxt = (TextView) convertView.findViewById(R.id.TextView_item_datetime);
			vh.numTxt = (TextView) convertView.findViewById(R.id.TextView_item_num);
			vh.priceTxt = (TextView) convertView.findViewById(R.id.TextView_item_price);
			vh.requestTxt = (TextView) convertView.findViewById(R.id.TextView_item_request);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();	
		}
		// Until proDetailData is set, the row keeps the layout's text, or on a recycled view the
		// last detail bound to it. The labels read 发布时间 (publish time) and 已有…人浏览 (viewed by …
		// people).
		if(proDetailData != null){
			vh.titleTxt.setText(proDetailData.getTi());
			vh.conTxt.setText(proDetailData.getCon());
			vh.dtTxt.setText("发布时间："+proDetailData.getDt());
			vh.numTxt.setText("已有"+proDetailData.getVisitNum()+"人浏览");
			vh.priceTxt.setText(proDetailData.getSalary());
			vh.companyTxt.setText(proDetailData.getCompany());
			vh.requestTxt.setText(proDetailData.getRequire());
		}
		
		return convertView;
	}
	class ViewHolder{
		 TextView titleTxt;
		 TextView companyTxt;
		 TextView conTxt;
		 TextView dtTxt;
		 TextView numTxt;
		 TextView priceTxt;
		 TextView requestTxt;
	}
}
