/*
 * Order states whose integer code from getValue is what query binding matches; for example, 2
 * gives PAID.
 */
package com.zenvania.hdf.wf.example;

import com.baomidou.mybatisplus.core.enums.IEnum;

public enum OrderStatus implements IEnum<Integer> {
    CREATED(1), PAID(2);

    private final Integer value;

    OrderStatus(Integer value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
