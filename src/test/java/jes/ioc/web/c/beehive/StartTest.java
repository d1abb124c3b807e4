/*
 * Starts the program's web layer through the inherited mvc and checks the cache refresh endpoints,
 * the refresh page with its button call, and the round trip of a saved config value. Each request
 * carries the f and ssId parameters and is judged on status and body text. The config test also
 * reads JesConfig directly, to show that a save reaches the runtime settings without a separate
 * refresh. It writes N back in a finally block, so the shared settings end as they began.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

import jes.pub.runtime.JesConfig;

public class StartTest extends WebTestBase {

    /** The started program answers the node-to-node cache refresh: caches cleared, settings reloaded. */
    @Test
    public void refreshesCachesOfThisNode() throws Exception {
        // The GET has no parameters, and the body must equal the success text exactly rather than
        // just contain it.
        mvc.perform(get("/beehiveRefreshCache.html")).andExpect(status().isOk()).andExpect(content().string("刷新成功"));
    }

    /** The page's button calls refreshCashe.ajax with its types, which refreshes this node and every other running one. */
    @Test
    public void refreshCachePageAndItsButton() throws Exception {
        // The page builds the button's URL from the request's own f and ssId, so the check fails
        // if either is dropped or encoded differently. The ext-all.js check shows the page script
        // library is included.
        mvc.perform(get("/refreshCache.do").param("f", "*.R0113").param("ssId", "BEEHIVE")).andExpect(status().isOk())
                .andExpect(content().string(containsString("refreshCashe.ajax?f=*.R0113&ssId=BEEHIVE")))
                .andExpect(content().string(containsString("ext-all.js")));
        mvc.perform(post("/refreshCashe.ajax").param("f", "*.R0113").param("ssId", "BEEHIVE").param("types", "report"))
                .andExpect(status().isOk()).andExpect(content().string("刷新成功"));
        // The same call without types must get 400, so types is a required parameter of the
        // refresh.
        mvc.perform(post("/refreshCashe.ajax").param("f", "*.R0113").param("ssId", "BEEHIVE")).andExpect(status().isBadRequest());
    }

    /** The configured items fill the form; a saved value is what JesConfig gives and what the next config.do shows. */
    @Test
    public void savedConfigValueIsReadBack() throws Exception {
        mvc.perform(get("/config.do").param("f", "*.R0114").param("ssId", "BEEHIVE")).andExpect(status().isOk())
                .andExpect(content().string(containsString("\"configKey\":\"TZYY_DELETE\",\"configName\":\"允许删除调整原因\",\"configValue\":\"N\"")));
        // JesConfig keys are the ssId and the config key joined with a dot. The fallback "default"
        // makes this fail when the key is missing, instead of passing on a default that happens to
        // be N.
        assertEquals("N", JesConfig.getConfigValue("BEEHIVE.TZYY_DELETE", "default"));
        try {
            mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", "BEEHIVE").param("TZYY_DELETE", "Y"))
                    .andExpect(jsonPath("$.success").value(true));
            // With N as the fallback, this passes only if the saved Y is read, so the save must
            // reach JesConfig at once.
            assertEquals("Y", JesConfig.getConfigValue("BEEHIVE.TZYY_DELETE", "N"));
            mvc.perform(get("/config.do").param("f", "*.R0114").param("ssId", "BEEHIVE"))
                    .andExpect(content().string(containsString("\"configKey\":\"TZYY_DELETE\",\"configName\":\"允许删除调整原因\",\"configValue\":\"Y\"")));
        } finally {
            // Runs even when a check above fails, leaving the value at N for the next run of this
            // test and for other tests.
            mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", "BEEHIVE").param("TZYY_DELETE", "N"));
        }
    }
}
