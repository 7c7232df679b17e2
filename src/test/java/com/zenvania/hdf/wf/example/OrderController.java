/*
 * Exposes the example's HTTP endpoints over the in-memory OrderMapper, each one exercising a
 * starter feature: Page and enum query binding, page defaults, validated JSON bodies,
 * @MultiRequestBody arguments, errors thrown on purpose and file decryption through IntekeyUtils.
 * Page parameters arrive already filled from the query; list and recent only attach records and
 * return that same Page, so the response shows how binding went. The dlp settings come from
 * configuration and are handed unchanged to the decryption call.
 */
package com.zenvania.hdf.wf.example;

import com.stdp.hdf.wf.common.core.exception.BadArgumentException;
import com.stdp.hdf.wf.common.core.exception.BaseException;
import com.stdp.hdf.wf.common.core.page.PageCountStrategy;
import com.stdp.hdf.wf.common.core.page.PageDefault;
import com.zenvania.hdf.wf.common.mybatisplus.domain.Page;
import com.zenvania.hdf.wf.common.web.request.MultiRequestBody;
import com.zenvania.hdf.wf.common.web.util.IntekeyUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class OrderController {
    private final OrderMapper orderMapper;

    /**
     * All three properties must be defined, or the unresolved placeholders stop the context from
     * starting.
     */
    @Value("${dlp.url}")
    private String dlpUrl;
    @Value("${dlp.app-code}")
    private String dlpAppCode;
    @Value("${dlp.secret-key}")
    private String dlpSecretKey;

    public OrderController(OrderMapper orderMapper) {
        this.orderMapper = orderMapper;
    }

    /**
     * GET, or POST as a form.
     */
    @RequestMapping("/orders")
    public Page<Order> list(Page<Order> page, OrderStatus status) {
        // Records are not sliced by current or size; a null status, as from a missing or blank
        // parameter, returns every order.
        page.setRecords(orderMapper.selectList(status));
        return page;
    }

    @GetMapping("/orders/recent")
    public Page<Order> recent(@PageDefault(pageSize = 5, count = PageCountStrategy.DISABLE, sorts = "-id") Page<Order> page) {
        // Passing null skips the status filter, so both seeded orders come back whatever the page
        // size.
        page.setRecords(orderMapper.selectList(null));
        return page;
    }

    @GetMapping("/orders/compare")
    public String compare(Page<Order> first, Page<Order> second) {
        // Binding rejects two Page parameters before this body runs, so the text is never sent.
        return "never";
    }

    @PostMapping(value = "/orders", consumes = MediaType.APPLICATION_JSON_VALUE)
    public Order create(@Valid @RequestBody Order order) {
        // @Valid has already rejected a blank name by this point; an order whose id already exists
        // replaces the stored one.
        orderMapper.insert(order);
        return order;
    }

    @GetMapping("/orders/{id}")
    public Order get(@PathVariable Long id) {
        // An unknown id gives null rather than an error.
        return orderMapper.selectById(id);
    }

    @DeleteMapping("/orders/{id}")
    public void delete(@PathVariable Long id) {
        orderMapper.deleteById(id);
    }

    @PostMapping("/orders/noted")
    public Map<String, Object> noted(@MultiRequestBody Order order, @MultiRequestBody("note") String note,
                                     @MultiRequestBody(value = "tags", required = false) List<String> tags) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("order", order);
        answer.put("note", note);
        // HashMap keeps null values, so the answer always has all three keys even when tags is
        // absent.
        answer.put("tags", tags);
        return answer;
    }

    @GetMapping("/errors/{kind}")
    public void fail(@PathVariable String kind) {
        // Every branch throws, so the method never returns normally; any kind not listed falls
        // through to BaseException with code E1001.
        switch (kind) {
            case "bad-argument":
                throw new BadArgumentException("订单号不能为空");
            case "denied":
                throw new AccessDeniedException("无权查看订单");
            case "unauthenticated":
                throw new InsufficientAuthenticationException("请先登录");
            default:
                throw new BaseException("E1001", "订单已关闭");
        }
    }

    @PostMapping("/decrypt")
    public byte[] decrypt(@RequestParam MultipartFile file) throws IOException {
        // The decrypted stream is read fully into memory and sent back as the response body.
        return StreamUtils.copyToByteArray(IntekeyUtils.DecryptFile(dlpUrl, dlpAppCode, dlpSecretKey, file));
    }
}
