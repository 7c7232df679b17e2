/*
 * Order with public fields bound from JSON; the blank-name rule only applies where a handler asks
 * for validation.
 */
package com.zenvania.hdf.wf.example;

import javax.validation.constraints.NotBlank;

public class Order {
    public Long id;
    @NotBlank
    public String name;
    public OrderStatus status;

    public Order() {
    }

    public Order(Long id, String name, OrderStatus status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }
}
