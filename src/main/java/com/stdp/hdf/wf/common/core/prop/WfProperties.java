/*
 * Binds the wf.* settings. Only the nested page block exists: it names the query parameters used
 * for paging and holds the size and count defaults. Spring Boot's configuration binding writes
 * through the setters, so each field initializer is the value in effect when its key is absent
 * from configuration.
 */
package com.stdp.hdf.wf.common.core.prop;

import com.stdp.hdf.wf.common.core.page.PageCountStrategy;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 框架配置，前缀wf
 */
@ConfigurationProperties(prefix = "wf")
public class WfProperties {

    /**
     * Starts populated, so wf.page.* keys bind into this instance and the defaults below apply
     * even with no wf settings at all.
     */
    private Page page = new Page();

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * 分页参数配置
     */
    public static class Page {
        /**
         * Names of the request parameters for page number, page size, sort and count. Renaming
         * one, for example wf.page.parameter-page-size=limit, changes the parameter name looked
         * up, not its meaning.
         */
        private String parameterCurrentPage = "current";
        private String parameterPageSize = "size";
        private String parameterSort = "sort";
        private String parameterCount = "count";
        /**
         * Fallback page size, also the value a PageDefault.pageSize of 0 refers to.
         */
        private Integer pageSize = 10;
        private Integer maxPageSize = 1000;
        /**
         * Application-wide count strategy. AUTO counts when the request's count parameter asks for
         * it, and otherwise only on the first page.
         */
        private PageCountStrategy pageCountStrategy = PageCountStrategy.AUTO;

        public String getParameterCurrentPage() {
            return parameterCurrentPage;
        }

        public void setParameterCurrentPage(String parameterCurrentPage) {
            this.parameterCurrentPage = parameterCurrentPage;
        }

        public String getParameterPageSize() {
            return parameterPageSize;
        }

        public void setParameterPageSize(String parameterPageSize) {
            this.parameterPageSize = parameterPageSize;
        }

        public String getParameterSort() {
            return parameterSort;
        }

        public void setParameterSort(String parameterSort) {
            this.parameterSort = parameterSort;
        }

        public String getParameterCount() {
            return parameterCount;
        }

        public void setParameterCount(String parameterCount) {
            this.parameterCount = parameterCount;
        }

        public Integer getPageSize() {
            return pageSize;
        }

        public void setPageSize(Integer pageSize) {
            this.pageSize = pageSize;
        }

        public Integer getMaxPageSize() {
            return maxPageSize;
        }

        public void setMaxPageSize(Integer maxPageSize) {
            this.maxPageSize = maxPageSize;
        }

        public PageCountStrategy getPageCountStrategy() {
            return pageCountStrategy;
        }

        public void setPageCountStrategy(PageCountStrategy pageCountStrategy) {
            this.pageCountStrategy = pageCountStrategy;
        }
    }
}
