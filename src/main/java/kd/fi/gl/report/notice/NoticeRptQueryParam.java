/*
 * Turns a notice report's ReportQueryParam into typed filter values, all read once in the
 * constructor and exposed only through getters. Construction fails with GLException when the
 * param, its filter, the accounting org or the currency is absent. A missing operating org becomes
 * 0, and a missing checktype property becomes "0". The table-head filter items are copied and then
 * trimmed by the type argument.
 */
package kd.fi.gl.report.notice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.exception.GLException;

public class NoticeRptQueryParam {

    /**
     * Used as the notice check type when the filter has no checktype property at all.
     */
    private static final String DEFAULT_VALUE = "0";
    private static final String FILTER_KEY_CHECKTYPE = "checktype";
    private static final String FILTER_KEY_INCLUDECHECKOUT = "includecheckout";
    private static final String FILTER_KEY_STATUS = "status";
    private static final String FILTER_KEY_ORG = "org";
    private static final String FILTER_KEY_OP_ORG = "oporg";
    private static final String FILTER_KEY_CURRENCY = "currencyfield";
    private static final String START_DATE = "startdate";
    private static final String END_DATE = "enddate";

    private String formId;
    // 查询参数
    private ReportQueryParam param;

    private FilterInfo filterInfo;

    // 选择的核算组织
    private Long orgId;

    // 选择的运营组织，默认0
    private Long opOrgId;

    // 选择的币种
    private Long currencyId;

    // 审核状态
    private String checkStatus;

    private Boolean includeCheckOutNotices;

    // 单据查询类型
    private String noticeCheckType;

    // 日期筛选
    private Date startDate;
    private Date endDate;

    /**
     * Copy of the filter's table-head items with one side's items removed; it is filled by
     * setTableHeadFiltersByType.
     */
    private List<FilterItemInfo> tableHeadFilters;
    // 排序条件
    private String sortInfo;
    // 单据查询类型
    private String type;
    
    public String getFormId() {
		return formId;
	}

	protected NoticeRptQueryParam(ReportQueryParam param, String formId, String type) {
        if (null == param) {
            throw new GLException(GLErrorCode.common,
                ResManager.loadKDString("通知单查询过滤条件不存在。", "NoticeRptQueryParam_0", "fi-gl-report"));
        }
        this.type = type;
        this.formId = formId;
        // A null sort info is stored as an empty string, so getSortInfo never returns null.
        this.sortInfo = param.getSortInfo() == null ? "" : param.getSortInfo();
        this.param = param;
        filterInfo = param.getFilter();
        if (null == filterInfo) {
            throw new GLException(GLErrorCode.common,
                ResManager.loadKDString("通知单查询过滤条件不存在。", "NoticeRptQueryParam_0", "fi-gl-report"));
        }
        // This call must come after filterInfo is assigned and null-checked, since it reads that
        // filter's table-head items; type must also be non-null here, because equals is called on
        // it.
        setTableHeadFiltersByType();   //根据发出方/接收方，获取筛选项

        DynamicObject orgDyn = filterInfo.getDynamicObject(FILTER_KEY_ORG);
        if (null == orgDyn) {
            throw new GLException(GLErrorCode.common,
                ResManager.loadKDString("通知单查询过滤条中，核算组织不存在。", "NoticeRptQueryParam_1", "fi-gl-report"));
        }

        // Only the org's id is kept, not the DynamicObject itself.
        orgId = orgDyn.getLong("id");

        DynamicObject opOrgDyn = filterInfo.getDynamicObject(FILTER_KEY_OP_ORG);
        if (null == opOrgDyn) {
            // When no operating org is selected, 0 is stored instead of null.
            opOrgId = 0L;
        } else {
            opOrgId = opOrgDyn.getLong("id");
        }

        DynamicObject currencyDyn = filterInfo.getDynamicObject(FILTER_KEY_CURRENCY);
        if (null == currencyDyn) {
            throw new GLException(GLErrorCode.common,
                ResManager.loadKDString("通知单查询过滤条中，币种不存在。", "NoticeRptQueryParam_2", "fi-gl-report"));
        }

        // The "0" default applies only when the property is absent; a property that is present is
        // read as it stands.
        noticeCheckType =
            filterInfo.containProp(FILTER_KEY_CHECKTYPE) ? filterInfo.getString(FILTER_KEY_CHECKTYPE) : DEFAULT_VALUE;
        currencyId = currencyDyn.getLong("id");
        checkStatus = filterInfo.getString(FILTER_KEY_STATUS);
        includeCheckOutNotices = filterInfo.getBoolean(FILTER_KEY_INCLUDECHECKOUT);

        startDate = filterInfo.getDate(START_DATE);
        endDate = filterInfo.getDate(END_DATE);
    }
    
    private void setTableHeadFiltersByType() {
        // Copying into a new ArrayList means the removeIf calls below change only this list, not
        // the filter's own item collection.
        tableHeadFilters = new ArrayList<>(filterInfo.getTableHeadFilterItems());
        // For type "0", items whose property name starts with "send" are dropped, so "sendorg"
        // goes and "receiveorg" stays; any other type drops the "receive" items instead.
        if(type.equals("0")) {            //发出方含有的筛选项
            tableHeadFilters.removeIf(x -> x.getPropName().startsWith("send"));
        }else {							//接收方含有的筛选项
            tableHeadFilters.removeIf(x -> x.getPropName().startsWith("receive"));
        }
    }

	protected ReportQueryParam getParam() {
        return param;
    }

    protected FilterInfo getFilterInfo() {
        return filterInfo;
    }

    protected Long getOrgId() {
        return orgId;
    }

    protected Long getOpOrgId() {
        return opOrgId;
    }

    protected Long getCurrencyId() {
        return currencyId;
    }

    protected String getCheckStatus() {
        return checkStatus;
    }

    protected Boolean getIncludeCheckOutNotices() {
        return includeCheckOutNotices;
    }

    protected String getNoticeCheckType() {
        return noticeCheckType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<FilterItemInfo> getTableHeadFilters() {
        return tableHeadFilters;
    }
    
    public String getSortInfo() {
        return sortInfo;
    }

	public String getType() {
		return type;
	}
}
