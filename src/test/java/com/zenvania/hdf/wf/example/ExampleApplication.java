/*
 * Starts the example's Spring context, whose component scan covers this package, so the
 * controller, mapper and endpoint beside it are registered.
 */
package com.zenvania.hdf.wf.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example host of the starter: mvn -B spring-boot:run
 */
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
