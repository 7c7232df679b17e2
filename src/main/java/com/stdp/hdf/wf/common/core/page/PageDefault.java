/*
 * Runtime-retained parameter annotation, so a resolver can read it by reflection on each call. A
 * page size of 0 defers to WfProperties.Page.pageSize, and sorts is one comma-separated string.
 */
package com.stdp.hdf.wf.common.core.page;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 分页参数的默认值，请求中的参数优先
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageDefault {
    /**
     * 每页条数，0表示使用wf.page.page-size
     */
    int pageSize() default 0;

    PageCountStrategy count() default PageCountStrategy.AUTO;

    /**
     * 排序字段，逗号分隔，"-"开头为降序
     */
    String sorts() default "";
}
