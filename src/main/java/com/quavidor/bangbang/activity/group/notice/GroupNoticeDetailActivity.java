/*
 * Shows one stored group notice read-only. The notice id arrives as the "id" intent extra,
 * initView binds the header and four text views, and initData looks the notice up through the
 * notice DAO, fills the views and renders the body from HTML.
 */
package com.quavidor.bangbang.activity.group.notice;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.db.dao.GroupNoticeDaoI;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.util.UrlImageParser;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.util.TimeUtils;

public class GroupNoticeDetailActivity extends BaseActivity {
	private HeaderLayout mHeader;
	private int nId;
	
	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mTvPublish;
	private TextView mTvCreateTime;
	
	private GroupNoticeDaoI mGroupNoticeDao;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupNoticeDao=MainApplication.getInstance().getGroupNoticeDao();
		setContentView(R.layout.activity_group_notice_detail);
		// Read before initData, which queries the DAO only when this id is above zero; a missing
		// extra yields 0 and leaves every field blank.
		nId=getIntent().getIntExtra("id", 0);
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		mHeader=(HeaderLayout) findViewById(R.id.common_head_layout);
		mTvTitle =(TextView) findViewById(R.id.group_notice_detail_tv_title);
		mTvContent =(TextView) findViewById(R.id.group_notice_detail_tv_content);
		mTvPublish=(TextView) findViewById(R.id.group_notice_detail_tv_publish);
		mTvCreateTime=(TextView) findViewById(R.id.group_notice_detail_tv_create_time);
	}
	
	@Override
	public void initData() {
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_TEXT);
		mHeader.setTitleLeftButtonAndRightTextButton(R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		}, null, null);
		mHeader.setMiddleTitle("公告");
		if (nId>0) {
			// A null result, such as an id not stored locally, leaves the views empty instead of
			// failing.
			GroupNoticeEntity notice=mGroupNoticeDao.getById(nId);
			if (notice!=null) {
				mTvTitle.setText(notice.getTitle());
				mTvPublish.setText(notice.getPublishOrg());
				mTvCreateTime.setText(TimeUtils.getDateENNotSecond(notice.getCreateTime()));
				// Html.fromHtml turns the stored body into styled text and asks UrlImageParser,
				// bound to the content view it fills, for the drawable of each img tag.
				Spanned spanned=Html.fromHtml(notice.getContent(), new UrlImageParser(mTvContent,this), null);
				mTvContent.setText(spanned);
			}
		}
		
	}
	
	

}
