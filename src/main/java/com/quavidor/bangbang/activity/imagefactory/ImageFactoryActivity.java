/*
 * Crops an image given by the intent's "path" extra and returns the saved result. The cropping
 * work is handed to an ImageFactoryCrop bound to the first page of a ViewFlipper. onCreate runs
 * initView, initData, then init. The crop helper is built last, after the views and listeners
 * exist. Confirming crops and saves through PhotoUtils and returns the new path under "path" with
 * RESULT_OK. Cancelling or Back returns RESULT_CANCELED.
 */
package com.quavidor.bangbang.activity.imagefactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.util.PhotoUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.HeaderLayout.HeaderStyle;
import com.quavidor.bangbang.view.HeaderLayout.onLeftImageButtonClickListener;
import com.quavidor.bangbang.view.HeaderLayout.onRightImageButtonClickListener;
import com.quavidor.lib.activity.BaseActivity;

public class ImageFactoryActivity extends BaseActivity {

	public static final String TYPE = "type";
	public static final String CROP = "crop";

	private ViewFlipper mVfFlipper;
	private ImageFactoryCrop mImageFactoryCrop;
	private String mPath;
	private String mType;
	private String mNewPath;

	private Button mBtnLeft;
	private Button mBtnRight;

	private HeaderLayout mHeaderLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefactory);
		initView();
		initData();
		init();
	}

	@Override
	public void initView() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.imagefactory_header);
		mHeaderLayout.init(HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
		mHeaderLayout.setTitleLeftButtonAndRightButton(R.drawable.ic_delete, new onLeftImageButtonClickListener() {

			@Override
			public void onClick() {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}, R.drawable.ic_ok, new onRightImageButtonClickListener() {
			
			@Override
			public void onClick() {
				// The header confirm button reads mImageFactoryCrop, which exists only after init
				// has run. The button only works after onCreate finishes.
				mNewPath = PhotoUtils.savePhotoToSDCard(mImageFactoryCrop.cropAndSave());
				Intent intent = new Intent();
				intent.putExtra("path", mNewPath);
				setResult(Activity.RESULT_OK, intent);
				finish();			
			}
		});
		mHeaderLayout.setMiddleTitle("剪切图片");
		mVfFlipper = (ViewFlipper) findViewById(R.id.imagefactory_vf_viewflipper);
		mBtnLeft = (Button) findViewById(R.id.imagefactory_btn_left);
		mBtnRight = (Button) findViewById(R.id.imagefactory_btn_right);
	}

	@Override
	public void initData() {
		mBtnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		mBtnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same crop-and-save path as the header OK button, so both confirm controls return
				// the same data.
				mNewPath = PhotoUtils.savePhotoToSDCard(mImageFactoryCrop.cropAndSave());
				Intent intent = new Intent();
				intent.putExtra("path", mNewPath);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Reads the intent extras; the "path" extra must be present, because the copy dereferences it.
	 */
	private void init() {
		mPath = getIntent().getStringExtra("path");
		mType = getIntent().getStringExtra("type");
		mNewPath = new String(mPath);
		initImageFactory();
	}

	/**
	 * The crop helper is created only once and bound to the flipper's first child, which initView
	 * must already have found. Each call re-initialises it with the current path and the screen
	 * size as bounds.
	 */
	private void initImageFactory() {
		if (mImageFactoryCrop == null) {
			mImageFactoryCrop = new ImageFactoryCrop(ImageFactoryActivity.this,mVfFlipper.getChildAt(0));
		}
		mImageFactoryCrop.init(mPath,mScreenWidth,mScreenHeight);
		mBtnLeft.setText(getString(R.string.cancel));
		mBtnRight.setText(getString(R.string.confirm));
	}
}
