/*
 * Runs the /decrypt endpoint against a separate JVM process, launched from
 * stubs/DlpDecryptServer.java on a free port. The port is found and the process started before the
 * Spring context is built, and dlp.url is pointed at it. The test checks that decrypted content
 * comes back byte for byte and that a wrong secret is rejected. It also checks that no temporary
 * file named after the upload is left behind.
 */
package com.zenvania.hdf.wf.common.web;

import com.zenvania.hdf.wf.common.web.util.IntekeyUtils;
import com.zenvania.hdf.wf.example.ExampleApplication;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.HttpClientErrorException;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * DLP decryption through the stand-in service of stubs/, started as the README starts it.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class DlpDecryptTest {
    /**
     * Shared across the class so that stopStub can end the process that startStub launched.
     */
    private static Process stub;
    private static String url;

    @Autowired
    private MockMvc mvc;

    @DynamicPropertySource
    static void startStub(DynamicPropertyRegistry registry) throws Exception {
        // Binding to port 0 lets the OS pick a free port. The socket is closed at once so the
        // child process can bind to that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the single source file directly with the current JDK's java, passing port, client
        // id and secret. Output and errors go to target/dlp-stub.log.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DlpDecryptServer.java",
                String.valueOf(port), "example", "example-secret")
                .redirectErrorStream(true).redirectOutput(new File("target/dlp-stub.log")).start();
        // Polls every 100 ms until a connection succeeds. It gives up with the last IOException
        // once the process has died, or after about 30 seconds (attempt index above 300).
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                break;
            } catch (IOException e) {
                if (i > 300 || !stub.isAlive()) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        url = "http://localhost:" + port + "/decrypt";
        // Registered before context refresh, so the application reads this URL as dlp.url.
        registry.add("dlp.url", () -> url);
    }

    @AfterAll
    static void stopStub() {
        // Without this the child JVM would outlive the test run and keep holding the port.
        stub.destroy();
    }

    @Test
    void decryptedFileComesBackThroughTheService() throws Exception {
        byte[] text = "第一行\nsecond line\nthird line\n".getBytes(StandardCharsets.UTF_8);
        // nanoTime gives a unique base name, so the temp-directory check at the end cannot match
        // files from other runs.
        String name = "report" + System.nanoTime();
        MockMultipartFile file = new MockMultipartFile("file", name + ".txt", "text/plain", text);

        mvc.perform(multipart("/decrypt").file(file)).andExpect(status().isOk()).andExpect(content().bytes(text));
        // Second upload uses the short filename "ab", with no extension, and must still round-trip
        // unchanged.
        mvc.perform(multipart("/decrypt").file(new MockMultipartFile("file", "ab", "text/plain", text)))
                .andExpect(status().isOk()).andExpect(content().bytes(text));
        // Calls IntekeyUtils.DecryptFile directly with a wrong secret; the service's 403 must
        // surface as HttpClientErrorException.Forbidden.
        assertThatThrownBy(() -> IntekeyUtils.DecryptFile(url, "example", "wrong-secret", file))
                .isInstanceOf(HttpClientErrorException.Forbidden.class);
        // No file starting with the upload's unique name may remain in java.io.tmpdir after the
        // three calls.
        assertThat(new File(System.getProperty("java.io.tmpdir")).list((dir, each) -> each.startsWith(name))).isEmpty();
    }
}
