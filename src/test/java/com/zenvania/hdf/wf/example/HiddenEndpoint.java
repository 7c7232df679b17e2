/*
 * A plain component with one GET method that answers the fixed text "hidden", used to check
 * whether mappings are taken from beans other than controllers.
 */
package com.zenvania.hdf.wf.example;

import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Carries @RequestMapping but is no controller, so the starter's handler mapping does not serve it.
 */
@Component
@RequestMapping("/hidden")
public class HiddenEndpoint {
    @GetMapping
    @ResponseBody
    public String get() {
        return "hidden";
    }
}
