/*
 * Shows a centered popup of five menu entries when a given menu view is clicked; each entry starts
 * another screen or opens a web page. The constructor only stores the views and the hosting
 * activity. init must be called once before the menu view is clicked, because it inflates the
 * popup, registers a listener on each entry and replaces the menu view's click listener. The popup
 * is focusable and outside-touchable with a background drawable set, so a touch outside it
 * dismisses it.
 */
package com.team.kaidb.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.team.kaidb.R;
import com.team.kaidb.act.ActivityCancelPay;
import com.team.kaidb.act.ActivityLogin;
import com.team.kaidb.act.ActivityMemRecharge;
import com.team.kaidb.act.ActivityModPass;

public class PopView {
	/**
	 * 展示菜单的View
	 */
	View menuView;
	/**
	 * Created in init. The menu view's listener reads this field on each click, so calling init
	 * again makes later clicks show the new popup.
	 */
	PopupWindow popupWindow;
	private Context context;
	/**
	 * Kept alongside context so the logout entry can finish the hosting activity.
	 */
	private Activity activity;
	/**
	 * @param menuView
	 *            展示菜单的View
	 */
	public PopView(View menuView,Activity activity) {
		this.activity=activity;
		this.menuView = menuView;
		this.context=activity;
	}

	public void init() {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.pop_menu_lay, null);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popView.findViewById(R.id.textView_menu1).setOnClickListener(
				new MenuClickListener());
		popView.findViewById(R.id.textView_menu2).setOnClickListener(
				new MenuClickListener());
		popView.findViewById(R.id.textView_menu3).setOnClickListener(
				new MenuClickListener());
		popView.findViewById(R.id.textView_menu4).setOnClickListener(
				new MenuClickListener());
		popView.findViewById(R.id.textView_menu5).setOnClickListener(
				new MenuClickListener());
		menuView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Alpha runs from 0 to 255, so 200 keeps about 78% of the background drawable's
				// own opacity.
				popupWindow.getBackground().setAlpha(200);
				// The clicked view only supplies the window to attach to; CENTER with zero offsets
				// places the popup in the middle of that window.
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});

	}

	/**
	 * Chooses the action by the clicked view's id. Ids not listed do nothing, and no case
	 * dismisses the popup itself.
	 */
	class MenuClickListener implements OnClickListener {
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.textView_menu1: // 用户充值
				context.startActivity(new Intent(context,ActivityMemRecharge.class));
				break;
			case R.id.textView_menu2: // 刷卡/支付宝/微信消费撤销
				context.startActivity(new Intent(context,ActivityCancelPay.class));
				break;
			case R.id.textView_menu3:// 修改密码
				context.startActivity(new Intent(context,ActivityModPass.class));
				break;
			case R.id.textView_menu4: // 退出帐号
				// Starting the login screen and then finishing the hosting activity removes that
				// activity from the back stack.
				context.startActivity(new Intent(context,ActivityLogin.class));
				activity.finish();
				break;
			case R.id.textView_menu5: // 注册网点(注册帐号)
				// Hands the page to whatever app handles a VIEW intent for this web address.
				Uri uri = Uri.parse("http://www.shop-portal.example/admin/User/register.jsp"); 
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				context.startActivity(intent); 
				break;
			}
		}
	}

}
