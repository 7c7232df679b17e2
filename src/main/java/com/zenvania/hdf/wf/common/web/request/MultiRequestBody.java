package com.zenvania.hdf.wf.common.web.request;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 从JSON请求体中按key取值绑定到参数，一个请求体可绑定多个参数
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface MultiRequestBody {
    /**
     * JSON中的key，为空时使用参数名
     */
    String value() default "";

    /**
     * 是否必须，必须的key不存在时请求参数异常
     */
    boolean required() default true;
}
