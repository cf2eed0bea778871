/*
 * Performs an HTTP GET through HttpClientUtils with 1500 ms limits and parses any non-null
 * response text into a Jackson JsonNode. The call is then logged, with the response text passed
 * through validLog first.
 */
package kd.bos.form.i18n;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;

public class HttpUtils {

    private final static Log logger = LogFactory.getLog(HttpUtils.class);

    public static JsonNode get(String url, Map<String, String> header, Map<String, Object> body) throws IOException {

        JsonNode resultObj=null;

        // A null response skips parsing and logging, so the caller gets null; a parse failure
        // propagates as an IOException.
        String responseStr = HttpClientUtils.get(url, header, body, 1500, 1500);
        if(responseStr!=null) {
            ObjectMapper objectMapper=new ObjectMapper();
            resultObj=objectMapper.readValue(responseStr, JsonNode.class);
            logger.info("HttpUtils.get: url = " + url + ",bodyMap = " + body + ",responseStr = " + validLog(responseStr));
        }
        return resultObj;
    }


    private static String validLog(String logs) {
        List<String> list = new ArrayList<String>();
        list.add("%0a");
        list.add("%0b");
        list.add("%0c");
        list.add("%0d");
        list.add("%7f");
        list.add("%08");
        list.add("%0A");
        list.add("%0D");
        list.add("\r");
        list.add("\n");
        // Normalization runs before the removals so compatibility forms are folded first;
        // percent-encoded control codes in both cases and raw CR and LF are stripped, keeping each
        // response on one log line.
        String normalize = Normalizer.normalize(logs, Normalizer.Form.NFKC);
        for (String str : list) {
            normalize = normalize.replace(str, "");
        }
        return normalize;
    }
}
