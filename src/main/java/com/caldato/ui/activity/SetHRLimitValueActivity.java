/*
 * Edits one heart-rate alarm threshold. The caller passes the setting type, the current value and
 * the opposite limit as extras; the user types up to three digits, and save checks the range and
 * returns the value under KEY_CURRENT_VALUE with RESULT_OK. A fast limit must be between 60 and
 * 300 and not below minValue; a slow limit must be between 30 and 60 and not above maxValue.
 * Cancel finishes without setting a result.
 */
package com.caldato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.ToastUtils;
import com.raldabex.afibcheck.R;
import com.umeng.LengthInputFilter;

/**
 * 更改设置心率超限值界面
 * 
 */
public class SetHRLimitValueActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SetHRLimitValueActivity";
	public static final String KEY_MIN_VALUE = "minValue";
	public static final String KEY_MAX_VALUE = "maxValue";
	public static final String KEY_CURRENT_VALUE = "currentValue";
	public static final String KEY_SETTING_TYPE = "settingType";

	/**
	 * Values for the KEY_SETTING_TYPE extra that select fast or slow validation. Any other value
	 * skips both branches in init and in save.
	 */
	public static final int KEY_SETTING_HR_FAST = 1;
	public static final int KEY_SETTING_HR_SLOW = 2;
	private TextView titleView;
	private int maxValue;
	private int minValue;
	private int settingType;
	private int currentValue;
	private TextView saveView;//保存
	private ImageView cancelButton;//取消
	private EditText inputView;
	private ImageView clearButton;
	private TextView hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_name_layout);
		init();
	}

	/**
	 * 界面初始化
	 */
	private void init() {
		cancelButton = (ImageView) findViewById(R.id.name_cancel_btn);
		titleView = (TextView) findViewById(R.id.report_title);
		saveView = (TextView) findViewById(R.id.save);
		inputView = (EditText) findViewById(R.id.name);
		clearButton = (ImageView) findViewById(R.id.delete_name_btn);
		hintView = (TextView) findViewById(R.id.hint_text);

		// Input is limited to three characters, so the largest value that can be typed is 999.
		InputFilter filter=new InputFilter.LengthFilter(3);
		inputView.setFilters(new InputFilter[]{filter});
		// 接收传送过来的intent数据，得到心率最大值，最小值，以及设置类型
		Intent intent = getIntent();
		// Missing extras default to 0. With a type of 0 the field stays empty and no title is set.
		if (intent != null) {
			maxValue = intent.getIntExtra(KEY_MAX_VALUE, 0);
			minValue = intent.getIntExtra(KEY_MIN_VALUE, 0);
			settingType = intent.getIntExtra(KEY_SETTING_TYPE, 0);
			currentValue = intent.getIntExtra(KEY_CURRENT_VALUE, 0);
			// 设置当前的文本
			if (settingType == KEY_SETTING_HR_FAST) {
				inputView.setText(String.valueOf(currentValue));
				titleView.setText(R.string.alarm_set_heart_max);
			} else if (settingType == KEY_SETTING_HR_SLOW) {
				inputView.setText(String.valueOf(currentValue));
				titleView.setText(R.string.alarm_set_heart_min);
			}
		}
		hintView.setText(R.string.alarm_set_heart_unit);
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputView
				.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		inputView.setHint(R.string.input_alarm_setting);
		new LengthInputFilter(inputView, getResources()
				.getColor(com.privizo.R.color.gray_6), 3).apply();
		//自动获取输入焦点
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.requestFocus();
		inputView.setSelection(inputView.getText().length());
		cancelButton.setOnClickListener(this);
		saveView.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_cancel_btn:
			finish();//返回
			break;
		case R.id.save:
			//保存新设置值，并进行判断
			Intent intent = new Intent();
			String inputString = String.valueOf(inputView.getText()
					.toString());
			if(TextUtils.isEmpty(inputString)){
				ToastUtils.show(this,
						getString(R.string.input_alarm_setting));
			}else{
				// For a fast limit, the checks run in order: below 60, below minValue, above 300.
				// For example, with minValue 80, entering 70 passes the first check and shows the
				// range message "80~300".
				int num = Integer.parseInt(inputString);
				if (settingType == KEY_SETTING_HR_FAST) {
					if (num < 60) {
						ToastUtils.show(this, getString(R.string.remind_more_60bpm));

					} else if (num < minValue) {
						ToastUtils
								.show(this,
										getString(R.string.remind_values_range)
												+ minValue + "~300");
					} else if (num > 300) {
						ToastUtils.show(
								this,
								getString(R.string.remind_less_300bpm));
					} else {
						intent.putExtra(KEY_CURRENT_VALUE, num);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else if (settingType == KEY_SETTING_HR_SLOW) {
					// For a slow limit, the checks run in order: above 60, above maxValue, below
					// 30. For example, with maxValue 50, entering 55 shows the range message
					// "30~50".
					if (num > 60) {
						ToastUtils.show(this,
								getString(R.string.remind_less_60bpm));
					} else if (num > maxValue) {
						ToastUtils
								.show(this,
										getString(R.string.remind_values_range)
												+ "30~" + maxValue);
					} else if (num < 30) {
						ToastUtils.show(this, getString(R.string.remind_more_30bpm));
					} else {
						intent.putExtra(KEY_CURRENT_VALUE, num);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
			break;
		// Empties the input so a new value can be typed; the EditText keeps its focus settings.
		case R.id.delete_name_btn:
			inputView.setText("");
			inputView.setFocusable(true);
			break;
		default:
			break;
		}

	}

}
