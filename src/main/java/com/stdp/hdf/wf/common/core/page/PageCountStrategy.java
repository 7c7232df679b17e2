package com.stdp.hdf.wf.common.core.page;

/**
 * 分页时是否查询总数
 */
public enum PageCountStrategy {
    /**
     * 不查询总数
     */
    DISABLE,
    /**
     * 请求带count参数时按参数，否则只在第一页查询总数
     */
    AUTO,
    /**
     * 总是查询总数
     */
    ENABLE
}
