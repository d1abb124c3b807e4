package jes.ioc.web.c.beehive;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

public class StartTest extends WebTestBase {

    /** The started program answers the node-to-node cache refresh: caches cleared, settings reloaded. */
    @Test
    public void refreshesCachesOfThisNode() throws Exception {
        mvc.perform(get("/beehiveRefreshCache.html")).andExpect(status().isOk()).andExpect(content().string("刷新成功"));
    }
}
