/*
 * Shows the face-to-face QR-code invite screen, which has only a header whose back button finishes
 * the activity; the rest comes from the layout.
 */
package com.quavidor.bangbang.activity.contact;

import android.os.Bundle;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;

/**
 * 二维码
 */
public class ContactAddQRCodeActivity extends BaseActivity{
    private HeaderLayout mHeaderLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_add_from_qrcode);
        initView();
        initData();
    }

    @Override
    public void initView() {
        mHeaderLayout = (HeaderLayout)findViewById(R.id.common_head_layout);
        mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
        mHeaderLayout.setTitleLeftImageButton("当面邀请", R.drawable.ic_action_back_bg_selector,
                new HeaderLayout.onLeftImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    /**
     * Nothing to load here: the screen's content is fixed by its layout, and initView has already
     * configured the header.
     */
    @Override
    public void initData() {

    }
}
