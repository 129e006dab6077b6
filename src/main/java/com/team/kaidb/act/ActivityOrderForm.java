/*
 * Lists the merchant's funds-flow records so that one can be picked. onCreate builds an
 * OrderFormRequestBean from the logged-in merchant id and getTime and asks OrderFormPresenter for
 * the list; the presenter replies through orderFormSuccess or orderFormFaild. On an "ok" reply
 * MyAdapter shows each record as one row. Tapping a row stores that row's record in the static
 * ActivityCancelPay.fundsFlowMap before closing, which hands the choice back without an Intent
 * result.
 */
package com.team.kaidb.act;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.team.kaidb.BaseActivity;
import com.team.kaidb.R;
import com.team.kaidb.app.KDBApplication;
import com.team.kaidb.bean.request.OrderFormRequestBean;
import com.team.kaidb.bean.response.OrderFormResponseBean;
import com.team.kaidb.presenter.OrderFormPresenter;
import com.team.kaidb.presenter.impl.OrderFormPresenterImpl;
import com.team.kaidb.ui.IOrderFormView;
import com.team.kaidb.utils.T;

import java.util.List;

public class ActivityOrderForm extends BaseActivity implements IOrderFormView {
	@InjectView(R.id.listview)
	ListView listView;
	
	OrderFormPresenter presenter;
	MyAdapter myAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new OrderFormPresenterImpl(this);
		OrderFormRequestBean requestBean = new OrderFormRequestBean();
		requestBean.setMchId(""+KDBApplication.getInstance().getLoginResponseBean().mchCa.mchId);
		requestBean.setOpDateTime(""+getTime());
		// Rows only appear once the reply sets the adapter, so no item click can arrive before
		// that, even though the listener is attached after the request is sent.
		presenter.getOrderForm(requestBean, context);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The record is read back from the row's tag, which getView sets to that row's
				// FundsFlowMap, rather than from the adapter by position.
				ActivityCancelPay.fundsFlowMap =(OrderFormResponseBean.FundsFlowMap) view.getTag();
				finish();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.act_order_form_lay;
	}

	@Override
	public void orderFormSuccess(OrderFormResponseBean result) {
		if(result.message.equals("ok")){
			T.showShort("查询成功", context, false);
			myAdapter = new MyAdapter(result.fundsFlowMap);
			listView.setAdapter(myAdapter);
		}else if(result.message.equals("no")){
			T.showShort(result.info.toString(), context, false);
		}
	}

	@Override
	public void orderFormFaild(String faild) {
		T.showShort("查询失败", context, false);
	}

	@Override
	public void showDialog() {
		
	}

	@Override
	public void hideDialog() {
		
	}
	/**
	 * ViewHolder only groups the three row text views during one getView call; it is not stored on
	 * the row.
	 */
	class ViewHolder {
		TextView tv_no, tv_date, tv_money;
	}
	class MyAdapter extends BaseAdapter {
		private List<OrderFormResponseBean.FundsFlowMap> listDatas;

		public MyAdapter(List<OrderFormResponseBean.FundsFlowMap> listDatas) {
			this.listDatas = listDatas;
		}

		@Override
		public int getCount() {
			// A null or empty list reports zero rows, so the list never asks getView or getItem
			// for a position in that case.
			if (listDatas == null || listDatas.size() <= 0)
				return 0;
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			
			if (listDatas == null || listDatas.size() <= 0)
				return null;
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = LayoutInflater.from(context).inflate(
					R.layout.oorder_form_item_lay, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_no = (TextView) view.findViewById(R.id.textView_orderNo);
			viewHolder.tv_date = (TextView) view.findViewById(R.id.textView_orderDate);
			viewHolder.tv_money = (TextView) view.findViewById(R.id.textView_order_money);
			OrderFormResponseBean.FundsFlowMap fundsFlowMap = listDatas.get(position);
			viewHolder.tv_no.setText("商户订单编号:"+fundsFlowMap.mchOrderNo);
			viewHolder.tv_date.setText("日期:"+fundsFlowMap.opDateTime);
			viewHolder.tv_money.setText("金额:"+fundsFlowMap.payMoney+"元");
			// The item click listener in onCreate reads this tag to learn which record was picked.
			view.setTag(fundsFlowMap);
			return view;
		}

	}
}
