/*
 * A LinearLayout that inflates one text view and one image view and lets callers show text only,
 * image only, or both. Each setter sets the visibility of both views itself, so the setter called
 * last decides what is shown.
 */
package com.team.kaidb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.team.kaidb.R;

public class TextImage extends LinearLayout
{
	private ImageView img_icon;
	private TextView tv_text;
	
	public TextImage(Context context)
	{
		this(context, null);
	}
	
	public TextImage(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		// The layout is inflated in this constructor, the one used when the view comes from layout
		// XML; the context-only one passes no attributes.
		View view = View.inflate(context, R.layout.img_txt_lay, null);
		addView(view,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initView();
	}

	private void initView()
	{
		// This must run after addView, because findViewById only searches views already attached
		// as children.
		tv_text = (TextView) findViewById(R.id.textView_img_txt);
		img_icon = (ImageView) findViewById(R.id.imageView_img_txt);
	}
	
	public void setText(String text)
	{
		// GONE rather than INVISIBLE, so the hidden image takes up no space in the row.
		img_icon.setVisibility(View.GONE);
		tv_text.setVisibility(View.VISIBLE);
		tv_text.setText(text);
	}
	
	public void setContent(String text,int src)
	{
		img_icon.setVisibility(View.VISIBLE);
		tv_text.setVisibility(View.VISIBLE);
		tv_text.setText(text);
		img_icon.setImageResource(src);
	}
	
	public void setImage(int src)
	{
		img_icon.setVisibility(View.VISIBLE);
		tv_text.setVisibility(View.GONE);
		img_icon.setScaleType(ScaleType.CENTER_INSIDE);
		// The image view is stretched to fill the wrapper. setContent does not reset these params,
		// so a later setContent call keeps this size.
		img_icon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		img_icon.setImageResource(src);
	}
	
	
}
