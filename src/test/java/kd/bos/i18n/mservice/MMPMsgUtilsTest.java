/*
 * Tests MMPMsgUtils.getMessageInfo against a local HTTP server that answers for a knowledge
 * service. The server is started once, its address is set in the httpclient.host property, and a
 * request context is set before the tests. getMessageInfo returns a JSON tip with the code, the
 * message and the solution link taken from content.entityUrl; when the tips switch or the context
 * is missing it returns the bare message. Tests change these switches and restore them afterwards.
 */
package kd.bos.i18n.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.form.i18n.MMPMsgUtils;

class MMPMsgUtilsTest {

    private static HttpServer knowledgeServer;

    /** A knowledge server on this machine: the solution link of a code in content.entityUrl. */
    @BeforeAll
    static void startKnowledgeServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back for httpclient.host.
        knowledgeServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        knowledgeServer.createContext("/product/9/error-solutions", exchange -> {
            // The query errcode=E001 leaves E001; with a type given the code arrives as bos_E002.
            String code = exchange.getRequestURI().getQuery().replace("errcode=", "");
            // Codes ending in _NONE get an answer with no content, for the no-link case.
            String body = code.endsWith("_NONE") ? "{\"status\":\"ok\"}"
                : "{\"content\":{\"entityUrl\":\"https://kb.test/" + code + "\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the UTF-8 byte count written below.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        knowledgeServer.start();
        System.setProperty("httpclient.host", "http://127.0.0.1:" + knowledgeServer.getAddress().getPort());
        RequestContext.set(new RequestContext("tenant", 1L));
    }

    @AfterAll
    static void stopKnowledgeServer() {
        // stop(0) closes the server without waiting for open exchanges.
        knowledgeServer.stop(0);
    }

    @Test
    void getMessageInfoAddsTheSolutionLink() throws IOException {
        JsonNode tip = new ObjectMapper().readTree(MMPMsgUtils.getMessageInfo("保存失败", "E001"));
        assertEquals("E001", tip.get("msgcode").asText());
        assertEquals("保存失败", tip.get("msg").asText());
        assertEquals("https://kb.test/E001", tip.get("href").asText());

        JsonNode typed = new ObjectMapper().readTree(MMPMsgUtils.getMessageInfo("保存失败", "E002", "bos"));
        // The type is put before the code, so the link ends in bos_E002.
        assertEquals("https://kb.test/bos_E002", typed.get("href").asText());

        // an answer without content gives no link
        JsonNode none = new ObjectMapper().readTree(MMPMsgUtils.getMessageInfo("保存失败", "E003_NONE"));
        assertEquals("E003_NONE", none.get("msgcode").asText());
        // The href field is still present but holds no text.
        assertNull(none.get("href").textValue());
    }

    @Test
    void withoutTipsOrContextTheMessageComesBack() {
        // With bos.hottips.on false the message comes back plain; the property is cleared right
        // after.
        System.setProperty("bos.hottips.on", "false");
        assertEquals("保存失败", MMPMsgUtils.getMessageInfo("保存失败", "E004"));
        System.clearProperty("bos.hottips.on");
        RequestContext.set(null);
        assertEquals("保存失败", MMPMsgUtils.getMessageInfo("保存失败", "E004"));
        // The context is restored so later tests have one again.
        RequestContext.set(new RequestContext("tenant", 1L));
    }
}
