/*
 * Builds a Page argument for Spring MVC handler methods from request parameters whose names come
 * from WfProperties, with an optional PageDefault annotation supplying fallbacks. resolveArgument
 * first validates the handler method. It then reads the current page and page size, enforces the
 * configured maximum, and derives the sort items and the count flag before building the Page. For
 * page size and sort, a request parameter takes precedence over PageDefault, and PageDefault over
 * the configured values.
 */
package com.zenvania.hdf.wf.common.web.request;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.zenvania.hdf.wf.common.mybatisplus.domain.Page;
import com.stdp.hdf.wf.common.core.page.PageCountStrategy;
import com.stdp.hdf.wf.common.core.page.PageDefault;
import com.stdp.hdf.wf.common.core.prop.WfProperties;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.core.MethodParameter;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Resolver for {@link Page} argument.
 **/
public class PageHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {

    /**
     * Sort items are concatenated into ORDER BY, so only column names are taken.
     */
    private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile("[A-Za-z0-9_.]+");

    /**
     * Read once at construction; parameter names, defaults, the maximum size and the count
     * strategy all come from here.
     */
    private final WfProperties.Page pageProperties;

    public PageHandlerMethodArgumentResolver(WfProperties wfProperties) {
        this.pageProperties = wfProperties.getPage();
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Exact type match, so a parameter declared as a subclass or supertype of Page is not
        // resolved here.
        return Page.class.equals(parameter.getParameterType());
    }

    @Override
    public Page resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        checkArgument(parameter);

        PageDefault pageDefault = parameter.getParameterAnnotation(PageDefault.class);

        // A missing or blank parameter falls back to the default; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        long currentPage = defaultLongParameter(webRequest, this.pageProperties.getParameterCurrentPage(), 1);
        // Fallback order is a positive PageDefault.pageSize, then the configured page size. For
        // example, no parameter plus @PageDefault(pageSize = 0) gives the configured size, because
        // 0 is skipped.
        long pageSize = defaultLongParameter(webRequest,
                this.pageProperties.getParameterPageSize(),
                pageDefault != null && pageDefault.pageSize() > 0 ? pageDefault.pageSize() : this.pageProperties.getPageSize().longValue());

        // Applies to the value from every source, so an oversized request value, annotation value
        // or configured default all fail here.
        if (pageSize > this.pageProperties.getMaxPageSize()) {
            throw new IllegalArgumentException("WfProperties page maxPageSize is "
                    + this.pageProperties.getMaxPageSize() + ", this argument value " + pageSize + " not allowed.");
        }

        List<OrderItem> orderItems = resolveOrderArgument(webRequest, pageDefault);
        boolean count = resolveCountArgument(webRequest, pageDefault, currentPage);

        return new Page(currentPage, pageSize, orderItems, count);
    }

    private boolean resolveCountArgument(NativeWebRequest webRequest, PageDefault pageDefault, long currentPage) {
        // An annotation on the parameter replaces the configured strategy entirely.
        PageCountStrategy countStrategy = pageDefault != null ? pageDefault.count() : this.pageProperties.getPageCountStrategy();

        switch (countStrategy) {
            case DISABLE:
                return false;
            case AUTO:
                String countParam = webRequest.getParameter(this.pageProperties.getParameterCount());
                if (StringUtils.hasText(countParam)) {
                    // Only the exact strings "1" and "true" enable counting; "TRUE" or "yes" give
                    // false.
                    return "1".equals(countParam) || "true".equals(countParam);
                }

                // Without the parameter, AUTO counts only on the first page: page 1 counts, page 2
                // does not.
                return currentPage == 1;
            default:
                // Any strategy other than DISABLE and AUTO always counts.
                return true;
        }
    }

    private List<OrderItem> resolveOrderArgument(NativeWebRequest webRequest, PageDefault pageDefault) {
        String sortArgValue = webRequest.getParameter(this.pageProperties.getParameterSort());

        if (!StringUtils.hasText(sortArgValue) && pageDefault != null) {
            sortArgValue = pageDefault.sorts();
        }

        if (!StringUtils.hasText(sortArgValue)) {
            // Null, not an empty list, means no ordering was requested.
            return null;
        }

        // Example: "name,-createTime" gives name ascending and createTime descending. String.split
        // drops trailing empty items, so "name," yields one item.
        String[] sorts = sortArgValue.split(",");

        List<OrderItem> orderItems = new ArrayList<>(sorts.length);

        for (String sort : sorts) {
            OrderItem orderItem = new OrderItem();
            if (sort.startsWith("-")) {
                orderItem.setAsc(false);
                orderItem.setColumn(sort.substring(1));
            } else {
                orderItem.setAsc(true);
                orderItem.setColumn(sort);
            }
            // Checked after the leading minus is stripped, so an empty column from "-" or "a,,b"
            // throws, as does any space or quote.
            if (!SORT_COLUMN_PATTERN.matcher(orderItem.getColumn()).matches()) {
                throw new IllegalArgumentException("Sort column " + orderItem.getColumn() + " not allowed.");
            }

            orderItems.add(orderItem);
        }

        return orderItems;
    }

    private long defaultLongParameter(NativeWebRequest webRequest, String parameterName, long defaultValue) {
        String val = webRequest.getParameter(parameterName);
        return StringUtils.hasText(val) ? Long.valueOf(val) : defaultValue;
    }

    private void checkArgument(MethodParameter parameter) {
        Method method = parameter.getMethod();
        if (method == null) {
            throw new IllegalArgumentException(
                    String.format("Method parameter %s is not backed by a method.", parameter));
        }

        // Every Page parameter would be filled from the same request values, so a method with two
        // of them is rejected.
        if (containsMoreThanOnePageParameter(method)) {
            throw new IllegalArgumentException(
                    String.format("Method %s contain more than one page parameter.", method));
        }
    }

    private boolean containsMoreThanOnePageParameter(Method method) {
        boolean pageFound = false;
        for (Class<?> type : method.getParameterTypes()) {
            // Returns as soon as the second Page type is seen.
            if (pageFound && type.equals(Page.class)) {
                return true;
            }
            if (type.equals(Page.class)) {
                pageFound = true;
            }
        }
        return false;
    }
}
