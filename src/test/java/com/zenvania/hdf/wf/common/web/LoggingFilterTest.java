/*
 * Checks the request and response logging on a real server port. JSON bodies are logged and still
 * reach the controller, and the response log is cut to 1000 characters. Form parameters still bind
 * after passing through the filter. Multipart bodies are left out of the log.
 */
package com.zenvania.hdf.wf.common.web;

import com.zenvania.hdf.wf.example.ExampleApplication;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The request and response log on a real port, where Tomcat reads the bodies.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class LoggingFilterTest {
    @Autowired
    private TestRestTemplate rest;

    /**
     * Wraps a body with an explicit Content-Type, so each test picks JSON, form or multipart
     * encoding.
     */
    private static HttpEntity<Object> entity(Object body, MediaType contentType) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(contentType);
        return new HttpEntity<>(body, headers);
    }

    @Test
    void jsonBodyIsLoggedAndStillReachesTheController(CapturedOutput output) {
        // 1200-character name makes the body 1234 characters (16 before the name, 18 after). That
        // is longer than the 1000-character response line, so truncation shows.
        char[] name = new char[1200];
        Arrays.fill(name, 'x');
        String body = "{\"id\":7,\"name\":\"" + new String(name) + "\",\"status\":\"PAID\"}";

        ResponseEntity<String> answer = rest.postForEntity("/orders?trace=1", entity(body, MediaType.APPLICATION_JSON), String.class);

        // Body is echoed back unchanged, so the filter reading it did not take it away from the
        // controller.
        assertThat(answer.getBody()).isEqualTo(body);
        // Request line logs the full 1234-character payload without truncation, plus method,
        // content type and the URI with its query string.
        assertThat(output.getOut()).contains("Request: method = POST; contentType = application/json; uri = /orders?trace=1; payload = " + body);
        String responseLine = output.getOut().substring(output.getOut().indexOf("Response: ; result = {\"id\":7"));
        // The text from "Response: ; result = " to the end of the line must equal the first 1000
        // characters of that prefix plus the body, so only 979 body characters appear.
        assertThat(responseLine.substring(0, responseLine.indexOf('\n'))).isEqualTo(("Response: ; result = " + body).substring(0, 1000));
    }

    @Test
    void formParametersStillReachTheController() {
        // URL-encoded form parameters must still bind: current=4 and size=7 show up in the answer.
        ResponseEntity<String> answer = rest.postForEntity("/orders", entity("current=4&size=7", MediaType.APPLICATION_FORM_URLENCODED), String.class);
        assertThat(answer.getBody()).contains("\"size\":7,\"current\":4");
    }

    @Test
    void multipartBodyIsLeftOutOfTheLog(CapturedOutput output) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Anonymous subclass supplies a filename so RestTemplate sends this part as a file upload.
        form.add("file", new ByteArrayResource("secret file content".getBytes()) {
            @Override
            public String getFilename() {
                return "upload.txt";
            }
        });
        rest.postForEntity("/orders?upload=1", entity(form, MediaType.MULTIPART_FORM_DATA), String.class);
        // The request line must end right after the URI, with no payload section, and the file
        // text must not appear anywhere in the log.
        assertThat(output.getOut()).containsPattern("Request: method = POST; contentType = multipart/form-data;[^\n]*; uri = /orders\\?upload=1\\R")
                .doesNotContain("secret file content");
    }
}
