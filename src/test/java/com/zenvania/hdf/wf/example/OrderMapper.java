/*
 * Keeps orders in a sorted concurrent map keyed by id and seeded with two entries, so lists come
 * back in ascending id order and are safe under concurrent requests.
 */
package com.zenvania.hdf.wf.example;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * In-memory mapper; MapperAspect logs its calls while logging.mapper=true.
 */
@Component
public class OrderMapper {
    private final Map<Long, Order> orders = new ConcurrentSkipListMap<>();

    public OrderMapper() {
        insert(new Order(1L, "apple", OrderStatus.CREATED));
        insert(new Order(2L, "pear", OrderStatus.PAID));
    }

    public List<Order> selectList(OrderStatus status) {
        // The comparison uses enum identity; a null status keeps every order.
        return orders.values().stream().filter(o -> status == null || o.status == status).collect(Collectors.toList());
    }

    public Order selectById(Long id) {
        return orders.get(id);
    }

    public void insert(Order order) {
        // An order without an id makes the skip-list map throw NullPointerException.
        orders.put(order.id, order);
    }

    public void deleteById(Long id) {
        orders.remove(id);
    }
}
