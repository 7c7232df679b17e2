/*
 * Checks the null-body rule end to end. A lookup that returns null answers 404 with the ErrorEnum
 * message as title and detail and code "404". A found order answers normally, and a void delete
 * answers 200 with an empty body.
 */
package com.zenvania.hdf.wf.common.web;

import com.zenvania.hdf.wf.example.ExampleApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class NoResponseBodyTest {
    @Autowired
    private MockMvc mvc;

    @Test
    void nullResultAnswers404() throws Exception {
        // Order 99 yields a null result, so the advice raises the no-result exception and the
        // answer is 404.
        mvc.perform(get("/orders/99")).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.title").value("无响应数据！"))
                .andExpect(jsonPath("$.detail").value("无响应数据！"))
                .andExpect(jsonPath("$.code").value("404"));
        mvc.perform(get("/orders/1")).andExpect(status().isOk()).andExpect(jsonPath("$.name").value("apple"));
        // Delete returns void, so its null body is let through as an empty 200.
        mvc.perform(delete("/orders/42")).andExpect(status().isOk()).andExpect(content().string(""));
    }
}
