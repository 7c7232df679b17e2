/*
 * Drives the example application through MockMvc to check how query parameters become a Page
 * argument (position, size, sort orders, count flag) and how an OrderStatus parameter is bound
 * from its code. The handlers return the bound Page, so each JSON expectation reads the binding
 * result directly.
 */
package com.zenvania.hdf.wf.common.web;

import com.zenvania.hdf.wf.example.ExampleApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Page and IEnum arguments, as the example binds them.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class WebArgumentsTest {
    @Autowired
    private MockMvc mvc;

    @Test
    void pageIsBuiltFromTheQuery() throws Exception {
        // Sort items are split on commas, and a leading minus marks descending, so "name,-id"
        // gives name ascending, then id descending.
        mvc.perform(get("/orders?current=2&size=3&sort=name,-id")).andExpect(status().isOk())
                .andExpect(jsonPath("$.current").value(2))
                .andExpect(jsonPath("$.size").value(3))
                .andExpect(jsonPath("$.orders[0].column").value("name"))
                .andExpect(jsonPath("$.orders[0].asc").value(true))
                .andExpect(jsonPath("$.orders[1].column").value("id"))
                .andExpect(jsonPath("$.orders[1].asc").value(false));
        // With no query at all, the page falls back to current 1, size 10 and no sort orders.
        mvc.perform(get("/orders")).andExpect(jsonPath("$.current").value(1))
                .andExpect(jsonPath("$.size").value(10))
                .andExpect(jsonPath("$.orders").isEmpty());
    }

    @Test
    void autoCountsOnTheFirstPageOrWhenAsked() throws Exception {
        // On the first page counting is on by default; from page two it is off unless count asks
        // for it.
        mvc.perform(get("/orders")).andExpect(jsonPath("$.searchCount").value(true));
        mvc.perform(get("/orders?current=2")).andExpect(jsonPath("$.searchCount").value(false));
        // Both "1" and "true" switch counting on.
        mvc.perform(get("/orders?current=2&count=1")).andExpect(jsonPath("$.searchCount").value(true));
        mvc.perform(get("/orders?current=2&count=true")).andExpect(jsonPath("$.searchCount").value(true));
        // An explicit count that is neither "1" nor "true" turns counting off even on the first
        // page.
        mvc.perform(get("/orders?count=yes")).andExpect(jsonPath("$.searchCount").value(false));
    }

    @Test
    void pageDefaultGivesWayToTheQuery() throws Exception {
        // The @PageDefault on recent supplies size 5 and sort -id, and its DISABLE count strategy
        // wins over count=true in the query.
        mvc.perform(get("/orders/recent?current=1&count=true")).andExpect(jsonPath("$.size").value(5))
                .andExpect(jsonPath("$.orders[0].column").value("id"))
                .andExpect(jsonPath("$.orders[0].asc").value(false))
                .andExpect(jsonPath("$.searchCount").value(false));
        // Query values replace the annotation's defaults, so size 7 and sort name are used instead
        // of 5 and -id.
        mvc.perform(get("/orders/recent?size=7&sort=name")).andExpect(jsonPath("$.size").value(7))
                .andExpect(jsonPath("$.orders[0].column").value("name"));
    }

    @Test
    void pageArgumentsOutsideTheRulesAreRefused() throws Exception {
        // 1000 is the largest size accepted; one more fails the request.
        mvc.perform(get("/orders?size=1000")).andExpect(status().isOk());
        mvc.perform(get("/orders?size=1001")).andExpect(status().isInternalServerError());
        // A space-separated direction is refused; only the minus prefix marks descending.
        mvc.perform(get("/orders?sort=name desc")).andExpect(status().isInternalServerError());
        // A handler with two Page parameters is refused, so compare never returns its text.
        mvc.perform(get("/orders/compare")).andExpect(status().isInternalServerError());
    }

    @Test
    void enumBindsByItsCode() throws Exception {
        // The code is trimmed, so " 2 " matches PAID, whose value is 2, and only the pear order
        // passes the filter.
        mvc.perform(get("/orders?status= 2 ")).andExpect(jsonPath("$.records", hasSize(1)))
                .andExpect(jsonPath("$.records[0].status").value("PAID"));
        // A blank status binds as null, so the filter keeps both seeded orders.
        mvc.perform(get("/orders?status=  ")).andExpect(jsonPath("$.records", hasSize(2)));
        // An unknown code gives 400, and the detail names the enum and the rejected value.
        mvc.perform(get("/orders?status=9")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.detail").value(org.hamcrest.Matchers.containsString("IEnum OrderStatus not found code value [9]")));
    }
}
