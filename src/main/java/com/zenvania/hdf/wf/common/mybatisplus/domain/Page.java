/*
 * MyBatis-Plus page that also carries sort items. The constructor passes current, size and
 * searchCount to the parent, then adds the orders only when the list is non-null, so null is
 * simply skipped.
 */
package com.zenvania.hdf.wf.common.mybatisplus.domain;

import com.baomidou.mybatisplus.core.metadata.OrderItem;

import java.util.List;

/**
 * 带排序项的MyBatis-Plus分页对象，由PageHandlerMethodArgumentResolver从请求参数创建
 */
public class Page<T> extends com.baomidou.mybatisplus.extension.plugins.pagination.Page<T> {

    public Page(long current, long size, List<OrderItem> orders, boolean searchCount) {
        super(current, size, searchCount);
        if (orders != null) {
            addOrder(orders);
        }
    }
}
