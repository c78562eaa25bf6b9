package kd.fi.gl.business.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 期间服务
 */
public class PeriodService {

    /**
     * The last day of the period; null when the period does not exist.
     */
    public static Date getEndDate(long periodId) {
        // The period is loaded by primary key from the cache.
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(periodId, "bd_period");
        return period == null ? null : period.getDate("enddate");
    }
}
