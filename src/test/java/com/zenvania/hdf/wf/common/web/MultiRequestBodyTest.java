/*
 * Posts one JSON body to an endpoint with several @MultiRequestBody parameters. Each top-level key
 * must reach its own parameter, with the nested object and the list converted to their declared
 * types. A missing optional key is accepted as null, while a missing required key answers 400 and
 * names the key.
 */
package com.zenvania.hdf.wf.common.web;

import com.zenvania.hdf.wf.example.ExampleApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class MultiRequestBodyTest {
    @Autowired
    private MockMvc mvc;

    @Test
    void severalParametersComeFromOneBody() throws Exception {
        // One body supplies order, note and tags. Nested order fields and the second tag must come
        // back, so one parse served three parameters.
        mvc.perform(post("/orders/noted").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"order\":{\"id\":5,\"name\":\"fig\",\"status\":\"PAID\"},\"note\":\"rush\",\"tags\":[\"a\",\"b\"]}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.order.name").value("fig"))
                .andExpect(jsonPath("$.order.status").value("PAID"))
                .andExpect(jsonPath("$.note").value("rush"))
                .andExpect(jsonPath("$.tags[1]").value("b"));
    }

    @Test
    void missingKeyIsRefusedOnlyWhenRequired() throws Exception {
        // Without tags the call still succeeds and tags is absent from the answer, so that
        // parameter is optional.
        mvc.perform(post("/orders/noted").contentType(MediaType.APPLICATION_JSON).content("{\"order\":{\"id\":5},\"note\":\"rush\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.tags").doesNotExist());
        // Without note the answer is 400 with the detail "请求体缺少参数：note", the message
        // BadArgumentException carries for a required key.
        mvc.perform(post("/orders/noted").contentType(MediaType.APPLICATION_JSON).content("{\"order\":{\"id\":5}}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.title").value("请求参数异常！"))
                .andExpect(jsonPath("$.detail").value("请求体缺少参数：note"));
    }
}
