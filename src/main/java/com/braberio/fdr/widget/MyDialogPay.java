/*
 * Shows a CustomDialog-styled dialog with an HTML prompt and up to two buttons whose clicks go to
 * caller-supplied DbtnLinster callbacks. Texts and listeners must be set before the dialog is
 * first shown, because onCreate inflates mydialog_pay and init reads them only then. A button
 * whose label is null, empty or the word "null" in any letter case is hidden.
 */
package com.braberio.fdr.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.braberio.fdr.R;

@SuppressLint("DefaultLocale")
public class MyDialogPay extends Dialog {
	Context context;
	TextView title;
	TextView prompt;
	TextView bt_ok;
	TextView bt_cancle;

	String titleText;
	Spanned  promptText;
	String bt_ok_text;
	String bt_cancle_text;
	
	DbtnLinster ok_linster;
	DbtnLinster cancle_linster;
	public MyDialogPay(Context context) {
		super(context,R.style.CustomDialog);
		this.context = context;
	}
	/**
	 * The prompt is parsed as HTML, so "<b>5</b>" shows a bold 5.
	 */
	public void setText(String titleText,String promptText){
		this.titleText=titleText;
		this.promptText = Html.fromHtml(promptText);
	}
	public void setBt_ok_text(String bt_ok_text){
		this.bt_ok_text=bt_ok_text;
	}
	public void setBt_cancle_text(String bt_cancle_text){
		this.bt_cancle_text=bt_cancle_text;
	}
	public void setOk_linster(DbtnLinster ok_linster){
		this.ok_linster=ok_linster;
	}
	public void setCancle_linster(DbtnLinster cancle_linster){
		this.cancle_linster=cancle_linster;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mydialog_pay);
		init();
	}
	@SuppressLint("DefaultLocale")
	public void init(){
		prompt=(TextView) findViewById(R.id.dialog_textview_edt_dialog_TextView);
		bt_ok=(TextView) findViewById(R.id.dialog_textview_ok);
		bt_cancle=(TextView) findViewById(R.id.dialog_textview_cancle);
		// An empty prompt leaves the layout's own text and visibility unchanged.
		if(promptText!=null&&promptText.length()>0){
			prompt.setText(promptText);
			prompt.setVisibility(View.VISIBLE);
		}
		// toLowerCase lets "NULL" or "Null" hide the button too.
		if(bt_ok_text==null||bt_ok_text.equals("")||bt_ok_text.toLowerCase().equals("null")){
			bt_ok.setVisibility(View.GONE);
		}else{
			bt_ok.setText(bt_ok_text);
			bt_ok.setVisibility(View.VISIBLE);
		}
		if(bt_cancle_text==null||bt_cancle_text.equals("")||bt_cancle_text.toLowerCase().equals("null")){
			bt_cancle.setVisibility(View.GONE);
		}else{
			bt_cancle.setText(bt_cancle_text);
			bt_cancle.setVisibility(View.VISIBLE);
		}
		
		// The click calls ok_linster directly, so a visible OK button needs its listener set
		// first.
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok_linster.onClick(v);
			}
		});
		
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancle_linster.onClick(v);
			}
		});
	}
 
}
