/*
 * Shows one form's description, creator, creation time and a refusal or completion section, all
 * taken from the host activity's entity, and builds up to three action buttons whose clicks go
 * back to the activity. onCreate fetches the record DAO. onCreateView reads the activity's entity
 * and runs initView, then initData, which queues a request for the first page of the form's
 * records. The reply arrives in refresh, which closes the loading dialog, stores any records
 * through recordDao and rebuilds the buttons from the activity's current entity. The buttons
 * offered come from FormStandardFunction's operator states for that entity.
 */
package com.quavidor.bangbang.activity.appcenter.form.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.form.FormStandardFunction;
import com.quavidor.bangbang.db.dao.FormStandardDaoI;
import com.quavidor.bangbang.db.dao.FormStandardRecordDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.ListViewForScrollView;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;

import java.util.List;

/**
 * 功能描述：规格单详细信息页面
 */
public class FormStandardDetailInfoFragment extends BaseFragment {

    /**
     * Host activity, cast in onCreateView. It supplies the form entity and the isRefresh flag, and
     * its doStatusChangedOperator is called by every action button.
     */
    private FormStandardDetailActivity mContext;
    private View baseView;
    private FormStandardDaoI mFormStandardDao;
    private FormStandardRecordDaoI mFormStandardRecordDao;
    // 规格单详细信息
    private TextView mTvDetail;
    // 创建人
    private TextView mTvCreater;
    // 创建时间
    private TextView mTvCreateTime;
    // 拒绝理由
    private TextView mTvRefuse;
    // 对应规格单对象
    private FormStandardEntity mFormStandardEntity;
    // 记录列表
    private ListViewForScrollView mListView;
    // 拒绝理由选项
    private View mRefuseView;
    // 拒绝理由标题
    private TextView mTvComplete;
    private View mViewButton;
    private Button mBt1;
    private Button mBt2;
    private Button mBt3;
    private View viewLine;
    /**
     * Copy of the form entity taken once in onCreateView. The button listeners pass this copy,
     * while updateOperatorButton re-reads mFormStandardEntity from the activity, so the two can
     * differ if the activity later replaces its entity.
     */
    private FormStandardEntity entity = null;
    /**
     * Holds the same DAO getter's result as mFormStandardRecordDao, fetched in onCreate. This is
     * the one used to store fetched records and to look up the refusal record.
     */
    private FormStandardRecordDaoI recordDao;

    /**
     * Task results arrive here. Code 1000 is the reply path and any other code the error path.
     * The inner case 191 matches the task ID set in getRecordList.
     */
    @Override
    public void refresh(TaskMessage msg, Object... param) {
        super.refresh(msg, param);
        switch (msg.errorCode) {
            case 1000:
                switch (msg.what) {
                    case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST:
                        // 更新操作按钮
                        dismissLoadingDialog();
                        // The cast assumes the task layer delivers a paged record result for this
                        // task ID. getData() is dereferenced before the code check, so the reply
                        // must carry a data object.
                        JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>> jsonResultEntity = (JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>>) msg.obj;
                        List<FormStandardRecordEntity> list = jsonResultEntity.getData().getList();
                        // Records are stored and buttons rebuilt only when the code is 0 and at
                        // least one record came back. An empty page leaves the local store and the
                        // buttons as they were, though the dialog is already closed above.
                        if ((jsonResultEntity.getCode() == 0) && (jsonResultEntity.getData().getList() != null)
                                && (jsonResultEntity.getData().getList().size() > 0)) {
                            recordDao.insert(list);
                            updateOperatorButton();
                        }
                        break;
                }
                break;
			default:
				// Any failed record request closes the dialog.
				if (msg.what == RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST) {
					dismissLoadingDialog();
				}
				break;
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: inflate, read the activity's entity, then initView before initData.
        // initData writes into the views that initView looks up and would hit null fields if the
        // two were swapped. getActivity() must be a FormStandardDetailActivity or the cast throws
        // ClassCastException.
        baseView = inflater.inflate(R.layout.fragment_form_standard_info, container, false);
        mContext = (FormStandardDetailActivity)getActivity();
        mFormStandardEntity = mContext.mFormStandardEntity;
        entity = mFormStandardEntity;
        initView();
        initData();
        return baseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DAOs are taken in onCreate, which runs before onCreateView, so recordDao is set by the
        // time initData and refresh use it.
        mFormStandardDao = MainApplication.getInstance().getFormStandardDao();
        mFormStandardRecordDao = MainApplication.getInstance().getFormStandardRecordDao();
        recordDao = MainApplication.getInstance().getFormStandardRecordDao();
    }

    @Override
    public void initData() {
        // 查询数据，传递与接受规格单对象
        if ((mFormStandardEntity != null) && (mFormStandardEntity.getCompanyNo() != 0)) {
            // Nothing below runs unless the entity exists and its company number is non-zero; with
            // companyNo 0 every view keeps its layout default and no request is sent. The buttons
            // are built at once from the current entity and rebuilt when the reply arrives in
            // refresh.
            getRecordList(1);
            updateOperatorButton();
			// The status picks the bottom section. Refused shows it titled as a refusal reason,
			// passed shows the same section titled as completion, and any other status hides both
			// the section and its divider line.
			if (mFormStandardEntity.getStatus() == FormStandardEntity.FormStandardStatus.APPROVE_REFUSE) {
				// 显示拒绝理由
				mRefuseView.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				mTvComplete.setText("拒绝理由:");
			}else if (mFormStandardEntity.getStatus() == FormStandardEntity.FormStandardStatus.APPROVE_PASS) {
				mRefuseView.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				mTvComplete.setText("完成情况:");
			}else {
				// 无拒绝理由
				mRefuseView.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
			}
			// 设置内容
			mTvDetail.setText(mFormStandardEntity.getDescription());
			mTvCreater.setText(mFormStandardEntity.getCreateRealName());
			mTvCreateTime.setText(TimeUtils.getDateEN(mFormStandardEntity.getCreateTime()));
			if (mFormStandardEntity.getStatus() == FormStandardEntity.FormStandardStatus.APPROVE_REFUSE) {
				// 拒绝理由: the description of the stored refusing record
				for (FormStandardRecordEntity record : recordDao.getRecordListByFormId(mFormStandardEntity.getFormId())) {
					if (record.getStatus() == FormStandardRecordEntity.FormStandardRecordStatus.APPROVE_REFUSE) {
						mTvRefuse.setText(record.getDescription());
					}
				}
			}
			if ((mFormStandardEntity.getStatus() == FormStandardEntity.FormStandardStatus.WAIT_SUBMIT) && (mContext.isRefresh)){
				getEntity(mFormStandardEntity.getId());
			}
        }
    }

    @Override
    public void initView() {
        mTvDetail = (TextView)baseView.findViewById(R.id.form_standard_detail_info_tv_detail_info);
        mTvCreater = (TextView)baseView.findViewById(R.id.form_standard_detail_info_tv_creater);
        mTvCreateTime = (TextView)baseView.findViewById(R.id.form_standard_detail_info_tv_create_time);
        mListView = (ListViewForScrollView)baseView.findViewById(R.id.common_listview);
        mTvRefuse = (TextView)baseView.findViewById(R.id.form_standard_detail_info_tv_refuse);
        mRefuseView = baseView.findViewById(R.id.form_standard_info_refuse_view);
        mTvComplete = (TextView)baseView.findViewById(R.id.form_standard_detail_info_tv_refuse_title);
        mViewButton = baseView.findViewById(R.id.form_standard_detail_oprator_layout);
        mBt1 = (Button)baseView.findViewById(R.id.form_standard_info_bt_1);
        mBt2 = (Button)baseView.findViewById(R.id.form_standard_info_bt_2);
        mBt3 = (Button)baseView.findViewById(R.id.form_standard_info_bt_3);
        viewLine = baseView.findViewById(R.id.form_standard_info_refuse_view_line);
    }

    /**
     * 更新操作按钮*
     */
    public void updateOperatorButton() {
        // Re-reads the activity's entity on each call, so the buttons follow status changes made
        // through the activity. If mContext is null, the previous field value is kept.
        if (mContext != null) {
            mFormStandardEntity = mContext.mFormStandardEntity;
        }
        if (mFormStandardEntity != null) {
            // FormStandardFunction maps the entity to its operator states, and the label and icon
            // lists are derived from that list. The clicks below pair label index i with operator
            // state index i, so the three lists must keep the same order.
            final List<FormStandardFunction.FormStandardOperatorStatus> operatorStatusList = FormStandardFunction
                    .getOperatorStatus(mContext, mFormStandardEntity);
            if ((operatorStatusList != null) && (operatorStatusList.size() > 0)) {
                // 有操作项 更新布局显示
                List<String> operaStrList = FormStandardFunction.getOperatorItem(mContext, operatorStatusList);
                List<Integer> operaIconList = FormStandardFunction.getImage(mContext, operatorStatusList);
                boolean canVisible;
                // The label count chooses the layout. With 1 label only mBt1 is used. With 2,
                // label 0 goes on mBt2 and label 1 on mBt1. With 3, mBt1 to mBt3 are filled in
                // order. The icon list must hold at least as many entries as there are labels.
                switch (operaStrList.size()) {
                    case 1:
                        // 一个操作项
                        canVisible = true;
                        mBt1.setText(operaStrList.get(0));
                        mBt1.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(0), 0, 0);
                        // Each click passes the operator state of the same index together with the
                        // entity field captured in onCreateView.
                        mBt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContext.doStatusChangedOperator(operatorStatusList.get(0), entity);
                            }
                        });
                        mBt1.setVisibility(View.VISIBLE);
                        mBt2.setVisibility(View.GONE);
                        mBt3.setVisibility(View.GONE);
                        break;
                    case 2:
                        // 两个操作项
                        canVisible = true;
                        mBt2.setText(operaStrList.get(0));
                        mBt2.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(0), 0, 0);
                        mBt2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContext.doStatusChangedOperator(operatorStatusList.get(0), entity);
                            }
                        });
                        mBt1.setText(operaStrList.get(1));
                        mBt1.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(1), 0, 0);
                        mBt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContext.doStatusChangedOperator(operatorStatusList.get(1), entity);
                            }
                        });
                        mBt1.setVisibility(View.VISIBLE);
                        mBt2.setVisibility(View.VISIBLE);
                        mBt3.setVisibility(View.GONE);
                        break;
                    case 3:
                        // 三个操作项
                        canVisible = true;
                        mBt1.setText(operaStrList.get(0));
                        mBt1.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(0), 0, 0);
                        mBt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContext.doStatusChangedOperator(operatorStatusList.get(0), entity);
                            }
                        });

                        mBt2.setText(operaStrList.get(1));
                        mBt2.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(1), 0, 0);
                        mBt2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContext.doStatusChangedOperator(operatorStatusList.get(1), entity);
                            }
                        });

                        mBt3.setText(operaStrList.get(2));
                        mBt3.setCompoundDrawablesWithIntrinsicBounds(0, operaIconList.get(2), 0, 0);
                        mBt3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContext.doStatusChangedOperator(operatorStatusList.get(2), entity);
                            }
                        });
                        mBt1.setVisibility(View.VISIBLE);
                        mBt2.setVisibility(View.VISIBLE);
                        mBt3.setVisibility(View.VISIBLE);
                        break;
                    // Four or more labels land here. No button or container visibility is touched,
                    // so whatever a previous call showed stays on screen.
                    default:
                        // 暂无处理
                        canVisible = false;
                        break;
                }
                // This only shows the container; hiding it happens in the else branch, when there
                // are no operator states.
                if (canVisible) {
                    // 有可显示的操作项
                    mViewButton.setVisibility(View.VISIBLE);
                }
            } else {
                // 无操作项 隐藏布局
                mViewButton.setVisibility(View.GONE);
            }
        }
    }


    private void getEntity(int taskId) {
    }

    /**
     * 规格单记录表
     **/
    private void getRecordList(int pageIndex) {
        // Builds the request for one page of ten records of this form. The parameters are sent as
        // strings, so the numbers are appended to an empty string.
        RequestParams params = new RequestParams();
        params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
        params.put("form_guid", mFormStandardEntity.getFormId() + "" );
        params.put("status", -1 + "");
        params.put("page_index", pageIndex + "");
        params.put("page_size", "10");
        params.put("created_by", "");
        params.put("manager_guid", "");
        // The task is given this fragment and the record-list task ID, so MainService hands the
        // result to refresh, where that ID is matched.
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST);
        MainService.addNewTask(task);
        showLogDebug("[FormStandardDetailProgressFragment]getRecordList:" + params.toString());
		// The dialog is closed in refresh, on a reply or on an error.
		showLoadingDialog("努力加载中...");
    }
}
