/*
 * Crops an image file given by the intent's "path" extra to a fixed 15:9 frame. The image is
 * decoded at up to screen size before being shown. Both confirm controls, the header OK and the
 * bottom button, crop the image and save it through PhotoUtils. They return the saved file's path
 * under "path" with RESULT_OK. The header close button, the bottom cancel button and Back all
 * return RESULT_CANCELED with no data.
 */
package com.quavidor.bangbang.activity.imagefactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.util.PhotoUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.HeaderLayout.HeaderStyle;
import com.quavidor.bangbang.view.HeaderLayout.onLeftImageButtonClickListener;
import com.quavidor.bangbang.view.HeaderLayout.onRightImageButtonClickListener;
import com.quavidor.lib.activity.BaseActivity;

public class ImageCropActivity extends BaseActivity {

	private static final int ROTATE_NINETY_DEGREES = 90;
	/**
	 * Together these fix the crop frame at a 15:9 width-to-height ratio, for example 1500×900.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES_X = 15;
	private static final int DEFAULT_ASPECT_RATIO_VALUES_Y = 9;
	public static final String TYPE = "type";
	public static final String CROP = "crop";
	private CropImageView cropImageView;

	private String mPath;
	private Bitmap croppedImage;

	private String mNewPath;
	private Button mBtnLeft;
	private Button mBtnRight;

	private HeaderLayout mHeaderLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop_factory);
		initView();
		initData();
	}
	@Override
	public void initView() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.imagefactory_header);
		mBtnLeft = (Button) findViewById(R.id.imagefactory_btn_left);
		mBtnRight = (Button) findViewById(R.id.imagefactory_btn_right);
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
	}

	@Override
	public void initData() {
		mPath = getIntent().getStringExtra("path");
		// The caller must supply the "path" extra, because the copy dereferences it. mNewPath
		// holds the input path until a confirm replaces it with the saved file's path.
		mNewPath = new String(mPath);
		// Decoding is bounded by the screen size from BaseActivity, so the screen must be measured
		// before initData runs.
		Bitmap mBitmap = PhotoUtils.createBitmap(mPath, mScreenWidth,mScreenHeight);
		cropImageView.setImageBitmap(mBitmap);
		cropImageView.setGuidelines(0);
		// The fixed ratio must be switched on for setAspectRatio to constrain the crop box.
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES_X,
				DEFAULT_ASPECT_RATIO_VALUES_Y);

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
				// The cropped bitmap comes from the view's current crop box, and only the saved
				// file's path is returned to the caller.
				croppedImage = cropImageView.getCroppedImage();
				mNewPath = PhotoUtils.savePhotoToSDCard(croppedImage);
				Intent intent = new Intent();
				intent.putExtra("path", mNewPath);
				setResult(Activity.RESULT_OK, intent);
				finish();		
			}
		});
		mHeaderLayout.setMiddleTitle("剪切图片");
		mBtnLeft.setText(getString(R.string.cancel));
		mBtnRight.setText(getString(R.string.confirm));
		mBtnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		// Same result as the header OK button, so the two confirm paths return identical data.
		mBtnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				croppedImage = cropImageView.getCroppedImage();
				mNewPath = PhotoUtils.savePhotoToSDCard(croppedImage);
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
}
